/*
 * Shows a searchable product list scoped either to a category or, in brand mode, to a brand plus
 * category, taking its starting scope from the launching intent. All query criteria (keyword, sort
 * order, category, brand, property, service type and stock flag) live in the shared
 * mProductHelper. Each control, whether the search box, clear button, sort popup or filter screen
 * result, writes there and then calls loadProList(true). loadProList reads the helper at call time
 * and sends it to the search presenter, whose success callback sets the watermark and passes the
 * page to parseAllProList. The list toggles between linear and two-column grid layouts, scrolling
 * back to the last recorded first-visible item.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.base.BaseProListActivity
import com.erp.ccb.util.initSortPopupWindow
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_new_pro_list.*

class TypeProListActivity : BaseProListActivity() {

    // Set once from the intent; it decides which extras onCreate reads, which scope the filter
    // screen may edit and which fields isFiltered counts.
    private var isBrand: Boolean = false
    // Raised whenever a criterion changes; onActivityResult reloads only when it is true.
    private var isClickOther: Boolean = false
    // Assigned in onCreate before initListener wires the two sort labels that show it.
    private lateinit var popupWindow: VelveVoPopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pro_list)
        toolbarStyle(4)
        // In brand mode BUNDLE_PRO_IS_ID holds the brand id and two category extras are also read;
        // otherwise the same key holds the category code. Each `!!` throws if its extra is absent.
        isBrand = intent.getBooleanExtra("BUNDLE_PRO_IS_BRAND", false)
        if (isBrand) {
            mProductHelper.productBrandId = intent.getStringExtra("BUNDLE_PRO_IS_ID")!!
            mProductHelper.productCategoryCode = intent.getStringExtra("BUNDLE_PRO_CATEGORY_CODE")!!
            mProductHelper.productCategoryName = intent.getStringExtra("BUNDLE_PRO_CATEGORY_NAME")!!
        } else
            mProductHelper.productCategoryCode = intent.getStringExtra("BUNDLE_PRO_IS_ID")!!

        // The click callback receives a pair of order condition and optional order type plus the
        // entry label; dismissing the popup hides the dimmed content_bg shown when it opened.
        popupWindow = initSortPopupWindow(this@TypeProListActivity, R.layout.popup_window_recyclerview, 2,
                object : PopupWindowClick {
                    override fun click(pair: Pair<String, String?>, name: String, any: Any?) {
                        // The label doubles as the current-sort marker, so picking the entry
                        // already shown sends no request. A null order type is stored as "".
                        if (tv_sort_name.text != name) {
                            tv_sort_name.text = name
                            isClickOther = true
                            mProductHelper.orderCondition = pair.first
                            mProductHelper.orderConditionType = pair.second ?: ""
                            loadProList(true)
                        }
                    }
                }, PopupWindow.OnDismissListener {
            content_bg.visibility = View.GONE
        })
        initListener()
        setFilterState()
    }

    // Always starts in the linear layout before the first load, matching the view ordering that
    // toolbar_recycler_type's listener maps from true.
    override fun doTimeTask() {
        setLinearRecyclerView()
        loadProList(true)
    }

    private fun initListener() {
        // Only the key-down half of an Enter press is handled, and it is consumed even when
        // nothing changed.
        toolbar_search.editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //因为这个方法后面会调用两次，所以要过滤一次
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    val trim = toolbar_search.editText.text.toString().trim()
                    // The comparison uses trimmed text, so typing "  abc " while the stored
                    // condition is "abc" consumes Enter without a new request.
                    if (mProductHelper.productCondition != trim) {
                        mProductHelper.productCondition = trim
                        toolbar_search.editText.hideKeyboard()
                        isClickOther = true
                        loadProList(true)
                    }
                    return@setOnKeyListener true //拦截回车键的后续处理
                }
            }
            return@setOnKeyListener false//不拦截改消息，其它按键输出
        }
        // Clearing always reloads, even when the stored condition was already empty.
        toolbar_search.setClearListener(View.OnClickListener {
            mProductHelper.productCondition = ""
            isClickOther = true
            loadProList(true)
        })
        // Hides the keyboard first, so it closes even when the early return below skips the
        // request.
        search_tv.setOnClickListener {
            toolbar_search.editText.hideKeyboard()
            // Unlike Enter, the button keeps the text untrimmed. An empty box reloads only when it
            // clears a condition that was set.
            val oldCondition = mProductHelper.productCondition
            mProductHelper.productCondition = toolbar_search.editText.text.toString()
            //如果EditText里面没有内容且原条件也为空就不联网请求
            if (mProductHelper.productCondition.isEmpty() && oldCondition.isEmpty()) return@setOnClickListener
            isClickOther = true
            loadProList(true)
        }

        toolbar_recycler_type.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(b: Boolean) {
                // false selects the grid, true the linear list; each call rebuilds the adapter and
                // decoration from scratch.
                if (!b) {
                    setGridRecyclerView()
                } else if (b) {
                    setLinearRecyclerView()
                }
                //保证切换LinearLayoutManager和GridLayoutManager时，都能显示同样的数据
                if (firstVisiblePosition != -1) {
                    recycler.recyclerView.scrollToPosition(firstVisiblePosition)
                }
            }
        })

        tv_sort.setOnClickListener { view ->
            popupWindow.showAsDropDown(view, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        tv_sort_name.setOnClickListener { view ->
            popupWindow.showAsDropDown(view, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        // A category list lets the filter screen edit the brand, and a brand list lets it edit the
        // category, so only that pair is sent alongside the "from" tag. The remaining current
        // criteria go too, so the screen can preselect them; its answer arrives in
        // onActivityResult.
        tv_filtrate.setOnClickListener {
            val bundle = Bundle()
            if (!isBrand) {
                bundle.putString("from", "TypeProListActivity1")
                bundle.putString("productBrandName", mProductHelper.productBrandName)
                bundle.putString("productBrandId", mProductHelper.productBrandId)
            } else {
                bundle.putString("from", "TypeProListActivity2")
                bundle.putString("productCategoryName", mProductHelper.productCategoryName)
                bundle.putString("productCategoryCode", mProductHelper.productCategoryCode)
            }
            bundle.putString("productCondition", mProductHelper.productCondition)
            bundle.putString("productPropertyName", mProductHelper.productPropertyName)
            bundle.putString("productPropertyId", mProductHelper.productPropertyId)
            bundle.putString("productServiceTypeName", mProductHelper.productServiceTypeName)
            bundle.putString("productServiceType", mProductHelper.productServiceType)
            bundle.putString("havingStock", mProductHelper.havingStock)
            jumpNewPageForResult(this@TypeProListActivity, ProFilterActivity::class.java, bundle)
        }

        recycler.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast holds for both layouts because GridLayoutManager extends
                    // LinearLayoutManager; the position is recorded only when scrolling stops.
                    var layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                }
            }
        })
    }

    // Last first-visible adapter position at scroll idle, reused when the layout is toggled.
    private var firstVisiblePosition = -1

    private fun setLinearRecyclerView() {
        // Clears the previous layout's decoration first so spacing does not build up across
        // toggles.
        removeItemDecoration()
        initRecyclerView(recycler, itemDecoration = LineLinearLayoutDecoration(8f, 8f),
                adapter = createAdapter(R.layout.recycler_item_type_pro_list_linear, { holder, item, _ ->
                    holder.showProduct(item, cartPresenter, isPromotion = false,
                            keyword = mProductHelper.productCondition)
                }))
        // Footer backgrounds follow the layout: white under linear rows, transparent under the
        // grid.
        recycler.changeLoadMoreViewBg(R.color.white)
        recycler.changeLoadCompletedViewBg(R.color.white)
    }

    private fun setGridRecyclerView() {
        removeItemDecoration()
        // Two columns, with grid spacing that leaves out the bottom gap.
        initRecyclerView(recycler, GridLayoutManager(this, 2), SpaceGridLayoutDecoration(includeBottom = false),
                adapter = createAdapter(R.layout.recycler_item_type_pro_list_grid, { holder, item, _ ->
                    holder.showProduct(item, cartPresenter, false, false, mProductHelper.productCondition)
                }))
        recycler.changeLoadMoreViewBg(R.color.transparent)
        recycler.changeLoadCompletedViewBg(R.color.transparent)
    }

    private fun removeItemDecoration() {
        // Index 0 is removed only when exactly one decoration is attached; with none or several,
        // nothing is removed.
        if (recycler.recyclerView.itemDecorationCount == 1) {
            recycler.recyclerView.removeItemDecorationAt(0)
        }
    }

    // Snapshots the helper's criteria at call time, so a later change affects only the next
    // request.
    override fun loadProList(isShowDialog: Boolean, pageIndex: Int) {
        val productCondition = mProductHelper.productCondition
        val productCategoryCode = mProductHelper.productCategoryCode
        val productBrandId = mProductHelper.productBrandId
        val productPropertyId = mProductHelper.productPropertyId
        // pageIndex is zero-based here and sent one-based: pageIndex 0 requests page 1.
        productPresenter.proSearch("http://api.shop.example/elastic/search/",
                pageIndex + 1, filter = productCondition, havingStock = mProductHelper.havingStock,
                serviceType = mProductHelper.productServiceType, categoryCode = productCategoryCode,
                brandId = productBrandId, propertyId = productPropertyId,
                orderCondition = mProductHelper.orderCondition,
                orderConditionType = mProductHelper.orderConditionType, isShowDialog = isShowDialog,
                recycler = recycler,
                success = { pageDataBean, _, _
                    ->
                    if (pageDataBean.list != null && pageDataBean.list.size > 0) {
                        // The watermark shows only when the returned page has at least one item; a
                        // null or empty list hides it.
                        water_mark_cl.visibility = View.VISIBLE
                    } else {
                        water_mark_cl.visibility = View.GONE
                    }
                    parseAllProList(pageDataBean)
                })
    }

    // Red text and the selected icon mark an active filter; it is called once at start and after
    // each filter screen result.
    private fun setFilterState() {
        if (isFiltered()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    // Brand mode counts the category code, and category mode counts the brand id. havingStock
    // counts whenever it is not "0": with all strings empty and havingStock "0" the result is
    // false, while havingStock "1" makes it true.
    private fun isFiltered(): Boolean {
        return if (isBrand) {
            (!TextUtils.isEmpty(mProductHelper.productCondition)
                    || !TextUtils.isEmpty(mProductHelper.productPropertyId)
                    || !TextUtils.isEmpty(mProductHelper.productCategoryCode)
                    || !TextUtils.isEmpty(mProductHelper.productServiceType)
                    || mProductHelper.havingStock != "0")
        } else {
            (!TextUtils.isEmpty(mProductHelper.productCondition)
                    || !TextUtils.isEmpty(mProductHelper.productBrandId)
                    || !TextUtils.isEmpty(mProductHelper.productPropertyId)
                    || !TextUtils.isEmpty(mProductHelper.productServiceType)
                    || mProductHelper.havingStock != "0")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returned data is applied whatever the resultCode. Of the category and brand codes
        // only the one the filter screen edits comes back; every other extra is required, and the
        // `!!` throws if one is absent.
        if (data != null) {
            val productCondition = data.getStringExtra("productCondition")!!
            if (isBrand)//如果是在品牌排列里面筛选品类的话
                mProductHelper.productCategoryName = data.getStringExtra("productCategoryName")!!
            // The category code and brand id may be null; a null value leaves the stored value
            // untouched below.
            val productCategoryCode = data.getStringExtra("productCategoryCode")
            if (!isBrand)//如果是在品类排列里面筛选品牌的话
                mProductHelper.productBrandName = data.getStringExtra("productBrandName")!!
            val productBrandId = data.getStringExtra("productBrandId")
            mProductHelper.productPropertyName = data.getStringExtra("productPropertyName")!!
            val productPropertyId = data.getStringExtra("productPropertyId")!!
            val productServiceType = data.getStringExtra("productServiceType")!!
            val havingStock = data.getStringExtra("havingStock")!!

            if (mProductHelper.productCondition != productCondition) {//article number, pro name, keywords
                isClickOther = true
                mProductHelper.productCondition = productCondition
                // Writes the returned keyword back into the search box so the box and the stored
                // condition stay in step.
                toolbar_search.editText.setText(mProductHelper.productCondition)
            }
            if (productCategoryCode != null && mProductHelper.productCategoryCode != productCategoryCode) {
                isClickOther = true
                mProductHelper.productCategoryCode = productCategoryCode
            }
            if (productBrandId != null && mProductHelper.productBrandId != productBrandId) {
                isClickOther = true
                mProductHelper.productBrandId = productBrandId
            }
            if (mProductHelper.productPropertyId != productPropertyId) {
                isClickOther = true
                mProductHelper.productPropertyId = productPropertyId
            }
            if (mProductHelper.productServiceType != productServiceType) {
                isClickOther = true
                mProductHelper.productServiceType = productServiceType
                // The service type name is read only when the type itself changed, and then its
                // extra is required.
                mProductHelper.productServiceTypeName = data.getStringExtra("productServiceTypeName")!!
            }
            if (mProductHelper.havingStock != havingStock) {
                isClickOther = true
                mProductHelper.havingStock = havingStock
            }
            // The filter indicator is refreshed even when nothing changed, while a reload happens
            // only if some criterion was set.
            setFilterState()
            if (isClickOther) {
                loadProList(true)
            }
        }
    }

}
