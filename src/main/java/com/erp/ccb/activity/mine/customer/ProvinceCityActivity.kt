/*
 * Lets the user pick a region from up to three levels of categories fetched through
 * ProductPresenter, and returns the choice to the caller as a name and a code in the result
 * intent. Loading starts in doTimeTask with one top-level request, followed by one request per
 * top-level entry. The list is refreshed only once every entry has its second-level list. Groups
 * and their children appear in an ExpandableListView fed by ProvinceExpandableListAdapter, which
 * holds this activity's own list and map. A third level, when present, is fetched on demand and
 * offered in a wheel dialog.
 */
package com.erp.ccb.activity.mine.customer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import androidx.collection.SimpleArrayMap
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.finishAndAnimation
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createWheelDialog
import com.belteno.ccb.R

/**
 * Keys for the extras placed in the result intent; the url key below is read from the starting
 * intent instead.
 */
const val BUNDLE_PFA_PRO_PROVINCE_CODE = "provinceCityCode"
const val BUNDLE_PFA_PRO_PROVINCE_NAME = "provinceCityName"
/**
 * Must be present in the starting intent, since onCreate asserts it is non-null; its value is
 * passed to every presenter request.
 */
const val BUNDLE_PFA_PRO_PROVINCE_URL = "provinceCityUrl"

class ProvinceCityActivity: BaseActivity(), ProductView {

    private val productPresenter = ProductPresenter()
    /**
     * Top-level entries, one per group row; the adapter reads this same list instance.
     */
    private val categoryList = arrayListOf<ProCategoryBean>()
    /**
     * Maps a top-level id to its second-level list; its size reaching categoryList.size marks the
     * end of loading.
     */
    private val categoryArray = SimpleArrayMap<String, List<ProCategoryBean>>()
    /**
     * Caches third-level lists by second-level id, so a repeat click opens the wheel without a new
     * request.
     */
    private val childrenArray = SimpleArrayMap<String, List<ProCategoryBean>>()
    private val categoryAdapter = ProvinceExpandableListAdapter(this, categoryList, categoryArray)
    private var url = ""
    /**
     * Set, together with childName and childId, on each child click and read later by returnBack
     * and the wheel dialog.
     */
    private var parentName = ""
    private var childName = ""
    private var childId = ""
    /**
     * Assigned in doTimeTask, which has to run before any proCategorySuccess call that dismisses
     * it.
     */
    private lateinit var dialog: Dialog

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.activity_pro_category)
        toolbarStyle(0, "选择地区", isShowBack = true)
        url = intent.getStringExtra(BUNDLE_PFA_PRO_PROVINCE_URL)!!

        findViewById<ExpandableListView>(R.id.ex_list).setAdapter(categoryAdapter)
        findViewById<ExpandableListView>(R.id.ex_list).setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {
            override fun onGroupExpand(groupPosition: Int) {
                // A group that is not a parent is a final choice, so expanding it returns its name
                // and id at once.
                if (!categoryList[groupPosition].isParent) {
                    val intent = Intent()
                    intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_NAME, categoryList[groupPosition].name)
                    intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_CODE, categoryList[groupPosition].id)
                    setResult(Activity.RESULT_OK, intent)
                    finishAndAnimation(this@ProvinceCityActivity)
                } else {
                    // Collapsing every other group keeps at most one group open.
                    val groupCount = categoryList.size
                    for (i in 0 until groupCount) {
                        if (i != groupPosition) {
                            findViewById<ExpandableListView>(R.id.ex_list).collapseGroup(i)
                        }
                    }
                }
            }

        })
        findViewById<ExpandableListView>(R.id.ex_list).setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                val parentCode = categoryList[groupPosition].id
                val categoryBeans = categoryArray[parentCode]!!
                val childCode = categoryBeans[childPosition].id
                parentName = categoryList[groupPosition].name
                childName = categoryBeans[childPosition].name
                childId = categoryBeans[childPosition].id

                // A leaf child returns the two-level choice; otherwise the cached third level is
                // shown, or it is requested and shown once proCategorySuccess caches it.
                if (!categoryBeans[childPosition].isParent) {
                    returnBack()
                } else if (childrenArray[childCode] != null) {
                    showWheelDialog(childCode)
                } else {
                    productPresenter.proCategory(url, childCode)
                }
                // Returning true marks the click as handled.
                return true
            }

        })
    }

    override fun doTimeTask() {
        productPresenter.attachView(this)
        dialog = createNetworkDialog(this)
        dialog.show()
        // Requests the top level without a parent id; the dialog shown above stays open until
        // every second-level list has arrived.
        productPresenter.proCategory(url, isShowDialog = false)
    }

    // Empty parentId: top level; then one response per group fills categoryArray; later ones are third-level children.
    override fun proCategorySuccess(beanList: List<ProCategoryBean>?, parentId: String) {
        // A null list is ignored and adds nothing to either map.
        if (beanList == null) {
            return
        }
        if (parentId == "") {
            categoryList.addAll(beanList)
            val size = categoryList.size
            for (i in 0 until size) {
                productPresenter.proCategory(url, categoryList[i].id, false)
            }
        } else {
            // Example: with 3 top-level entries, the first 3 responses with distinct ids go to
            // categoryArray, and the third triggers the refresh; any later response is treated as
            // a third-level list.
            if (categoryArray.size() < categoryList.size) {
                categoryArray.put(parentId, beanList)
                if (categoryArray.size() == categoryList.size) {
                    categoryAdapter.notifyDataSetChanged()
                    dialog.dismiss()
                }
            } else {
                childrenArray.put(parentId, beanList)
                showWheelDialog(parentId)
            }
        }
    }

    private fun showWheelDialog(parentCode: String) {
        // Both callers reach this only after childrenArray holds this key, which the assertion
        // relies on.
        val categoryBeans = childrenArray[parentCode]!!
        if (categoryBeans.isNotEmpty()) {
            val sizeChild = categoryBeans.size
            val arrChild = Array(sizeChild){ "" }
            for (j in categoryBeans.indices) {
                arrChild[j] = categoryBeans[j].name
            }
            createWheelDialog(this, arrChild, object : OnWheelClickedListener {
                override fun onItemClicked(wheel: WheelView?, itemIndex: Int) {
                    val intent = Intent()
                    // Example: parentName A, childName B and item C give the name ABC, while the
                    // code is the third-level id alone.
                    intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_NAME, parentName + childName + categoryBeans[itemIndex].name)
                    intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_CODE, categoryBeans[itemIndex].id)
                    setResult(Activity.RESULT_OK, intent)
                    finishAndAnimation(this@ProvinceCityActivity)
                }

            })
        } else {
            // An empty third level falls back to returning the second-level choice.
            returnBack()
        }
    }

    private fun returnBack() {
        val intent = Intent()
        intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_NAME, parentName + childName)
        // childId is the second-level id stored on the last child click.
        intent.putExtra(BUNDLE_PFA_PRO_PROVINCE_CODE, childId)
        setResult(Activity.RESULT_OK, intent)
        finishAndAnimation(this@ProvinceCityActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in doTimeTask.
        productPresenter.detachView()
    }
}
