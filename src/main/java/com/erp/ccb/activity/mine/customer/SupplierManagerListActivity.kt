/*
 * Shows a searchable, paged list of sub-customer (store) entries and opens add, edit and address
 * pages from it. CustomerPresenter fetches the entries through customerSubList, and pages come
 * back to customerSubListSuccess, which fills the shared list that the adapter built in doTimeTask
 * draws. pageIndex holds the last page received, and isClickOther marks that the next loadList
 * must restart from page 1. The presenter is attached in doTimeTask and detached in onDestroy.
 */
package com.erp.ccb.activity.mine.customer

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CustomerBean
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.mine.address.AddressListActivity
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_customer_list.*

class SupplierManagerListActivity : BaseActivity(), CustomerView{
    private val customerPresenter = CustomerPresenter()
    // When true, the next loadList resets pageIndex to 0 so page 1 is requested, then clears
    // itself.
    private var isClickOther = false
    // Last page number returned by the server; loadList requests pageIndex + 1, so after page 2
    // has arrived, load-more asks for page 3.
    private var pageIndex = 0
    // Backing list handed to the adapter; customerSubListSuccess changes it in place rather than
    // replacing it.
    private var list = ArrayList<CustomerBean>()
    // Read only by the state icon toggle, which switches the image.
    private var isShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_list)
        toolbarStyle(7, "门店管理")
        initToolBarRlColor()
        initData()
        initListeners()

    }

    private fun initData() {

        filter_search.editText.hint = "门店名称/手机号"

    }

    private fun initListeners() {
        // 关键字 搜索
        filter_search.editText.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // Only ACTION_DOWN searches, so one Enter press gives one request; returning
                    // true consumes it.
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        LogUtil_d("EditTextUtil", "OnKeyListener")
                        search()
                        return@setOnKeyListener true
                    }
                }
            }
            // Other keys return false so ordinary typing still reaches the field.
            return@setOnKeyListener false
        }
        // Calls the presenter with the URL alone, bypassing loadList, so pageIndex and
        // isClickOther are left unchanged.
        filter_search.setClearListener(View.OnClickListener {
            customerPresenter.customerSubList(
                "https://appapi.ccb.example/customerManager/sublist/"
            )
        })
        filter_search_tv.setOnClickListener {
            hideKeyboard(filter_search.editText)
            // An empty field only hides the keyboard; no request is sent.
            if (filter_search.editText.text.toString().isEmpty()) {
                return@setOnClickListener
            }
            // Typed text is a new query, so paging restarts at page 1.
            isClickOther = true
            loadList()
        }
        toolbar_right_img.setOnClickListener(View.OnClickListener {
            constraintLayout.visibility = View.VISIBLE
        })
        et_search_iv.setOnClickListener(View.OnClickListener {
            constraintLayout.visibility = View.GONE
            // Closing the search panel empties the field before reloading with the URL alone.
            filter_search.editText.setText("")
            customerPresenter.customerSubList(
                "https://appapi.ccb.example/customerManager/sublist/"
            )
        })
        toolbar_text.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            // Empty id and status open the add page for a new entry; item clicks pass the entry's
            // own values instead.
            bundle.putString("id","")
            bundle.putString("status","")
            jumpNewPage(this,SupplierAddActivity::class.java,bundle)
        })
        customer_state_iv.setOnClickListener(View.OnClickListener {
            if (isShow){
                isShow = false
                customer_state_iv.setImageResource(R.mipmap.customer_user_state_close)
            }else{
                isShow = true
                customer_state_iv.setImageResource(R.mipmap.customer_user_state_open)
            }
        })
    }

    private fun search() {
        // The key is trimmed here, while loadList sends the field text untrimmed.
        var searchKey = filter_search.editText.text.toString().trim()
        hideKeyboard(filter_search.editText)
        customerPresenter.customerSubList("https://appapi.ccb.example/customerManager/sublist/", searchKey)
    }

    override fun doTimeTask() {
        customerPresenter.attachView(this)
        // Binds rows from the shared list, so the later notify calls in customerSubListSuccess
        // refresh what the list now holds.
        val customerAdapter = object : CommonAdapter<CustomerBean>(this, R.layout.recycler_item_customer_sub_list, null, list) {
            override fun convert(holder: ViewHolder?, customerBean: CustomerBean?, position: Int) {
                val customer_address_rl = holder?.getView(R.id.customer_address_rl) as RelativeLayout?
                val customerStatus = holder?.getView(R.id.customer_status) as TextView?
                holder!!.setText(R.id.customer_sub_user,customerBean?.subCustomerName)
                holder.setText(R.id.customer_username,customerBean?.subCustomerContactName)
                holder.setText(R.id.customer_telphone,customerBean?.subCustomerMobilePhone)
                // Status "0" shows the status label, hides the address row and uses
                // customer_sub_bg; any other value, null included, shows the address row with
                // customer_sub_bg1.
                if ("0" ==(customerBean?.status)){
                    customerStatus?.visibility = View.VISIBLE
                    customer_address_rl?.visibility = View.GONE
                    holder.setBackgroundRes(R.id.customer_contact_cl,R.mipmap.customer_sub_bg)
                }else{
                    customerStatus?.visibility = View.GONE
                    customer_address_rl?.visibility = View.VISIBLE
                    holder.setBackgroundRes(R.id.customer_contact_cl,R.mipmap.customer_sub_bg1)

                }
                holder.setOnClickListener(R.id.customer_address_rl,View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("subCustomerId",customerBean?.id)
                    bundle.putString("receiveAddressId","ADDRESS_ITEM_IS_NOT_CLICK")
                    // Opens the address list for this entry's id, passing a fixed receiveAddressId
                    // marker string.
                    jumpNewPageForResult(this@SupplierManagerListActivity, AddressListActivity::class.java,bundle)
                })
                holder.setItemOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("id",customerBean?.id)
                    bundle.putString("status",customerBean?.status)
                    jumpNewPage(this@SupplierManagerListActivity,SupplierAddActivity::class.java,bundle)
                })
            }
        }

        // 设置列表
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        // Load-more requests the page after pageIndex without a progress dialog.
        recycler.setAdapter(customerAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadList(false)
        })
        recycler.changeLoadMoreViewBg(R.color.white)
        // Retry keeps pageIndex, so it asks again for the page after the last one received.
        recycler.networkFail.setOnReloadListener(View.OnClickListener {
            loadList()
        })
        // 下拉刷新
        recycler.isEnabled = true
        recycler.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // 下拉刷新，从第一页重新加载
            isClickOther = true
            loadList(false)
        })
        // First load: pageIndex is 0, so page 1 is requested with a dialog.
        loadList()
    }

    private fun loadList(isShowDialog: Boolean= true) {
        if (isClickOther) {
            pageIndex = 0
            isClickOther = false
        }
        // Arguments are the raw search text, page pageIndex + 1, a fixed 0 and the dialog flag.
        customerPresenter.customerSubList(
            "https://appapi.ccb.example/customerManager/sublist/",
            filter_search.editText.text.toString(),
            pageIndex + 1,
            0,
            isShowDialog
        )
    }

    override fun customerSubListSuccess(pageDataBean: PageDataBean<CustomerBean>) {
        // The page number comes from the response, not from what was requested.
        pageIndex = pageDataBean.pageIndex
        // Page 1 replaces the list, so refresh and new searches never append to old rows.
        if (pageIndex == 1) {
            list.clear()
        }
        // Example: 10 rows shown and page 2 brings 10 more, giving an insertion at position 10
        // with count 10.
        val positionStart = list.size
        val itemCount = pageDataBean.list.size
        list.addAll(pageDataBean.list)

        // Page 1 redraws everything; later pages insert only the new range, and both pass
        // totalPage with pageIndex.
        if (pageIndex == 1) {
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, positionStart, itemCount)
        }
    }

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        // Only "NOTIFY_CUSTOMER_SUPPLIER_ADD" triggers a reload from page 1; other types reach
        // super only.
        when(type){
            "NOTIFY_CUSTOMER_SUPPLIER_ADD"->{
                isClickOther = true
                loadList()
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter attached in doTimeTask.
        customerPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only delegates to super; results from AddressListActivity are not read here.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
