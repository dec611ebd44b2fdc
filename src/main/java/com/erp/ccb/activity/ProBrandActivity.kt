/*
 * Shows a searchable, paged list of brands and returns the chosen brand's name and id to the
 * calling activity. doTimeTask attaches the view to the presenter, builds the recycler and
 * requests the first unfiltered page. Search, clear and load-more all call the presenter's
 * proBrand, and the results come back in proBrandSuccess. The activity keeps the list that backs
 * the adapter, the last page index and the last submitted keyword: page 1 replaces the rows and
 * later pages append to them.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.ProBrandBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.finishAndAnimation
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.changeTextColor
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pro_brand.*

class ProBrandActivity : BaseActivity(), ProductView {

    // Holds the page number reported by the last response; load-more asks for the next one, so
    // after page 2 it requests page 3.
    private var pageIndex = 0
    // Holds the keyword from the last submitted search, or empty after a clear, so that appended
    // pages use the same filter.
    private var query = ""
    private val productPresenter =
            ProductPresenter()
    // This same instance is handed to the adapter, so it is changed in place and never replaced.
    private val list = arrayListOf<ProBrandBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_brand)
        toolbarStyle(0, "选择品牌")
    }

    override fun doTimeTask() {
        productPresenter.attachView(this)

        initRecycler()

        // Only Enter on ACTION_DOWN searches and consumes the event; the matching ACTION_UP and
        // all other keys return false.
        et_search.editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, i: Int, event: KeyEvent?): Boolean {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        LogUtil_d("EditTextUtil", "OnKeyListener")
                        search()
                        return true
                    }
                }
                return false
            }
        })

        et_search.setClearListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyword is reset before reloading so that later load-more requests are not
                // filtered by the old text.
                query = ""
                productPresenter.proBrand("http://api.shop.example/select/brandList/")
            }
        })

        productPresenter.proBrand("http://api.shop.example/select/brandList/")
    }

    private fun initRecycler() {
        val adapter = object : CommonAdapter<ProBrandBean>(this@ProBrandActivity,
                R.layout.recycler_item_pro_brand, null, list) {
            override fun convert(holder: ViewHolder?, t: ProBrandBean?, position: Int) {
                holder?.setText(R.id.item_code, t?.code)

                // The highlight uses the live text in the search field rather than query, so it
                // can differ from the keyword the rows were loaded with.
                val item_name = holder?.getView(R.id.item_name) as TextView?
                val value = t?.name
                // Highlight the current search keyword inside the brand name
                changeTextColor(
                        item_name!!
                        , value ?: throw NullPointerException()
                        , et_search.getEditText().text.toString().trim()
                )

                // Tapping a row returns the brand name and id as extras with RESULT_OK, then
                // finishes this screen.
                holder?.setItemOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent()
                        intent.putExtra("productBrandName", t?.name)
                        intent.putExtra("productBrandId", t?.id)
                        this@ProBrandActivity.setResult(Activity.RESULT_OK, intent)
                        finishAndAnimation()
                    }

                })
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)

        recycler.recyclerView.addItemDecoration(
                LineLinearLayoutDecoration(16f, 16f)
        )

        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load more reuses the last searched text, so appended pages stay within the same
                // keyword.
                productPresenter.proBrand("http://api.shop.example/select/brandList/"
                        , query, pageIndex + 1, false)
            }
        })
    }

    private fun search() {

        val keyword = et_search.getEditText().text.toString().trim()
        query = keyword

        hideKeyboard(et_search.editText)

        productPresenter.proBrand("http://api.shop.example/select/brandList/", keyword)
    }

    override fun proBrandSuccess(pageDataBean: PageDataBean<ProBrandBean>) {

        pageIndex = pageDataBean.pageIndex

        // Page 1 means a fresh search, a clear or the first load, so the old rows are dropped
        // before the new ones are added.
        if (pageIndex == 1) list.clear()

        // This is read before addAll: with 20 rows and 10 new ones, the inserted range starts at
        // 20 with a count of 10.
        val startPosition = list.size
        val itemCount = pageDataBean.list.size

        list.addAll(pageDataBean.list)

        // Page 1 refreshes the whole list, while later pages report only the inserted range; both
        // pass totalPage and pageIndex to the recycler.
        if (pageIndex == 1) {
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, startPosition, itemCount)
        }
    }

    // This pairs with attachView in doTimeTask.
    override fun onDestroy() {
        super.onDestroy()
        productPresenter.detachView()
    }
}
