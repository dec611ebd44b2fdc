/*
 * Shows a searchable, paged list of suppliers and returns the tapped one to the screen that opened
 * it. doTimeTask attaches the presenter, builds the list and requests the first page. The
 * presenter answers through proSupplierSuccess, which either replaces or extends the shared list.
 * pageIndex and query hold the paging and filter state that load-more requests reuse. onDestroy
 * detaches the presenter that doTimeTask attached.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.ProBrandBean
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.erp.ccb.ProPropertyBean
import com.velvevo.erp.ccb.ProSupplier
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.hideKeyboard
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.changeTextColor
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_supplier_list.*

class SupplierListActivity : BaseActivity(), ProductView {

    // Page number last reported by the server. It stays 0 until the first answer arrives, and
    // load-more asks for the page after it.
    private var pageIndex = 0
    // Text of the last submitted search, reused by load-more so later pages keep the same filter;
    // the clear button resets it to empty.
    private var query = ""
    private val productPresenter = ProductPresenter()
    // Backing rows for the adapter. proSupplierSuccess mutates this same instance in place, so the
    // adapter keeps seeing the current rows only as long as it is never reassigned.
    private val list = ArrayList<ProSupplier>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_list)
        toolbarStyle(0,"选择供货单位", null, null, null, true,false,0, null, false,0,false)
    }

    override fun doTimeTask() {
        productPresenter.attachView(this)
        initRecycler()
        et_search.editText.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only Enter is handled, and only on its down event, so one key press triggers one
                // search. Every other key returns false and reaches the text box normally.
                if (keyCode== KeyEvent.KEYCODE_ENTER){
                    if (event!!.action== KeyEvent.ACTION_DOWN){
                        LogUtil_d("EditTextUtil", "OnKeyListener")
                        search()
                        return true
                    }
                }
                return false
            }

        })
        // Clearing the box drops the saved filter and reloads the list without any search text.
        et_search.setClearListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                query = ""
                productPresenter.proSupplier("http://api.example/select/customerSupplierList/")
            }

        })
        productPresenter.proSupplier("http://api.example/select/customerSupplierList/")
    }

    private fun initRecycler() {
        val adapter = object : CommonAdapter<ProSupplier>(this, R.layout.recycler_item_pro_brand ,null , list) {
            override fun convert(holder: ViewHolder?, t: ProSupplier?, position: Int) {
                holder?.setText(R.id.item_code, t?.code)
                // changeTextColor receives the box's live trimmed text, not query, so rows bound
                // after the user edits the box without searching use the edited text.
                val item_name: TextView? = holder?.getView(R.id.item_name) as TextView?
                changeTextColor(item_name!!, t?.name!!, et_search.editText.text.toString().trim())
                // Hands the chosen supplier back to the caller
                holder?.setItemOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent()
                        // The caller reads the choice from the productSupplierName and
                        // productSupplierId extras.
                        intent.putExtra("productSupplierName", t?.name)
                        intent.putExtra("productSupplierId", t?.id)
                        setResult(RESULT_OK , intent)
                        finishAndAnimation(this@SupplierListActivity)
                    }

                })
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(16f,16f))
        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Requests the page after the last one loaded, using the last searched text, so
                // the appended rows match the filter.
                productPresenter.proSupplier("http://api.example/select/customerSupplierList/",query, pageIndex + 1 , false)
            }

        })
    }

    // Stores the trimmed text as query before requesting, so load-more reuses the same filter;
    // this call passes no page number.
    private fun search() {
        val productCode = et_search.editText.text.toString().trim()
        query = productCode
        hideKeyboard(et_search.editText)
        productPresenter.proSupplier("http://api.example/select/customerSupplierList/",productCode)
    }

    override fun proSupplierSuccess(pageDataBean: PageDataBean<ProSupplier>) {
        pageIndex = pageDataBean.pageIndex
        // Page 1 means a fresh search or reload, so earlier rows are dropped before the new ones
        // are added.
        if (pageIndex == 1) {
            list.clear()
        }
        // Example: with 20 rows shown and page 2 bringing 15, oldSize is 20 and newSize is 15, so
        // positions 20 to 34 are reported as inserted.
        var oldSize = list.size
        var newSize = pageDataBean.list.size
        list.addAll(pageDataBean.list)
        if (pageIndex == 1) {
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, oldSize, newSize)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        productPresenter.detachView()
    }
}
