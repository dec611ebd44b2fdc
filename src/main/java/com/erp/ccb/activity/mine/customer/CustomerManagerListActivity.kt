/*
 * Shows a paged, searchable list of staff in the user's own unit and opens CustomerManagerActivity
 * to add or edit an entry. doTimeTask attaches CustomerPresenter, builds the adapter over the
 * shared list, wires load-more, pull-to-refresh and reload, and then starts the first load. Each
 * loadList asks for page pageIndex + 1 with the current query. Results come back through
 * customerManagerListSuccess, which replaces the list on page 1 and appends on later pages.
 * Setting isClickOther before a load makes it restart from page 1.
 */
package com.erp.ccb.activity.mine.customer

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CustomerBean
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_customer_manager_list.*

class CustomerManagerListActivity : BaseActivity(), CustomerView {
    // When true, the next loadList resets pageIndex so page 1 is requested. Each successful result
    // clears it again.
    private var isClickOther = false
    private val customerPresenter = CustomerPresenter()
    private val list = ArrayList<CustomerBean>()
    // Page index last reported by the server. It starts at 0, so the first loadList requests page
    // 1.
    private var pageIndex = 0
    // Keyword reused by every loadList, so refresh and load-more stay within the same search. An
    // empty value means no filter.
    private var query = ""
    override fun customerManagerListSuccess(pageDataBean: PageDataBean<CustomerBean>) {
        // For example, a reply for page 1 clears and refills the list, while a reply for page 3
        // appends after the existing items.
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        if (pageIndex == 1) {
            list.clear()
        }
        // This is taken before addAll so the inserted range starts right after the old items. For
        // example, 20 existing plus 10 new notifies positions 20 to 29.
        val positionStart = list.size
        val itemCount = pageDataBean.list.size
        list.addAll(pageDataBean.list)
        if (pageIndex == 1) {
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, positionStart, itemCount)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_manager_list)
        toolbarStyle(7, "本单位人员管理", "新增")
        initToolBarRlColor()
        initData()
        initListeners()

    }

    private fun initData() {

        filter_search.editText.hint = "本单位人员姓名/手机号"
        // The add action is shown only when the stored "admin" preference is "1". A missing
        // preference reads as "" and hides it.
        if ("1" == getSharedPreString("admin", "")) {
            toolbar_text.visibility = View.VISIBLE
        } else {
            toolbar_text.visibility = View.GONE
        }

    }

    private fun initListeners() {

        toolbar_right_img.setOnClickListener {
            constraintLayout.visibility = View.VISIBLE
        }
        //取消显示搜索框
        et_search_iv.setOnClickListener {
            constraintLayout.visibility = View.GONE
            filter_search.editText.setText("")
            // Clearing query here stops later refresh or load-more calls from reusing the old
            // keyword.
            query = ""
            customerPresenter.customerUserList("http://appapi.ccb.example/user/list/")
        }

        filter_search_tv.setOnClickListener {
            hideKeyboard(filter_search.editText)
            // Empty input sends no request.
            if (filter_search.editText.text.toString().isEmpty()) {
                return@setOnClickListener
            }
            // Forces the search results to start from page 1.
            isClickOther = true
            search()
        }

        filter_search.editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Acting only on ACTION_DOWN makes one Enter press search once. Returning true
                // consumes the key.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    search()
                    return@setOnKeyListener true
                }
            }
            false
        }

        filter_search.setClearListener {
            query = ""
            customerPresenter.customerUserList("http://appapi.ccb.example/user/list/")
        }

        toolbar_text.setOnClickListener {
            val bundle = Bundle()
            // Empty id and admin extras open the detail page for a new entry.
            bundle.putString(BUNDLE_CUSTOMER_ID, "")
            bundle.putString(BUNDLE_CUSTOMER_ADMIN, "")
            jumpNewPage(this, CustomerManagerActivity::class.java, bundle)
        }
    }

    private fun search() {
        val keyword = filter_search.editText.text.toString().trim()
        // The trimmed keyword is kept so later paging uses it.
        query = keyword
        hideKeyboard(filter_search.editText)
        customerPresenter.customerUserList("http://appapi.ccb.example/user/list/", keyword)
    }

    override fun doTimeTask() {
        // Attached before any request so results reach this view.
        customerPresenter.attachView(this)

        // The adapter reads this activity's list directly, which is why the success callback
        // changes it in place and then notifies.
        val orderAdapter = object : CommonAdapter<CustomerBean>(this, R.layout.recycler_item_customer_manager_list, null, list) {
            override fun convert(holder: ViewHolder, customerBean: CustomerBean?, position: Int) {
                holder.setText(R.id.customer_username, customerBean?.name)
                holder.setText(R.id.customer_telphone, customerBean?.mobilePhone)
                // A useStatus of "0" shows green "in use". Any other value, including null, shows
                // gray "disabled".
                if (customerBean?.useStatus == "0") {
                    holder.setBackgroundRes(R.id.customer_status_rl, R.drawable.shape_corner12_half_left_efffde)
                    holder.setTextColorRes(R.id.customer_status, R.color.color_7ed321)
                    holder.setText(R.id.customer_status, "在用")
                } else {
                    holder.setBackgroundRes(R.id.customer_status_rl, R.drawable.shape_corner12_half_left_gray)
                    holder.setTextColorRes(R.id.customer_status, R.color.tv_text_6)
                    holder.setText(R.id.customer_status, "停用")
                }
                // The listener is set on each bind so it captures that row's customerBean.
                holder.setItemOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString(BUNDLE_CUSTOMER_ID, customerBean?.id)
                    bundle.putString(BUNDLE_CUSTOMER_ADMIN, customerBean?.admin)
                    jumpNewPage(this@CustomerManagerListActivity, CustomerManagerActivity::class.java, bundle)
                })
            }
        }
        // A one-column grid behaves as a vertical list.
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f,false,false,false,false))
        // Load-more fetches the next page without a loading dialog.
        recycler.setAdapter(orderAdapter,LoadMoreWrapper.OnLoadMoreListener { loadList(false) })
        recycler.changeLoadMoreViewBg(R.color.white)

        recycler.networkFail.setOnReloadListener { loadList() }
        recycler.isEnabled = true
        recycler.setOnRefreshListener {
            // Pull-to-refresh restarts from page 1.
            isClickOther = true
            loadList(false) }
        loadList()
    }

    private fun loadList(isShowDialog: Boolean = true) {
        // For example, a reset after pageIndex 3 requests page 1 instead of page 4.
        if (isClickOther) {
            pageIndex = 0
        }
        customerPresenter.customerUserList("http://appapi.ccb.example/user/list/",query, pageIndex + 1, isShowDialog = isShowDialog)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter's link to this activity.
        customerPresenter.detachView()
    }
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        // A "NOTIFY_CUSTOMER_MANAGER" message reloads from page 1 with a dialog. Other types are
        // handled only by super.
        when (type) {
            "NOTIFY_CUSTOMER_MANAGER" -> { //刷新列表
                isClickOther = true
                loadList()
            }
        }
    }
}
