/*
 * Shows a paged list of stores (DeptBean) that the user can search, extend by scrolling, and pick
 * one from. Both presenters are attached in doTimeTask and detached in onDestroy. Their View
 * callbacks write into the shared list and pageIndex, which the adapter and the load-more request
 * read. A full load or a search replaces the list, and load-more appends to it. Tapping an item
 * sends the store id; a successful selection broadcasts a change and moves on to MainActivity.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.business.common.DeptBean
import com.velvevo.business.common.DeptListPresenter
import com.velvevo.business.common.DeptListView
import com.velvevo.erp.ccb.SelectDeptPresenter
import com.velvevo.erp.ccb.SelectDeptView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_store.*

class StoreActivity : BaseActivity(),DeptListView,SelectDeptView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        toolbarStyle(0,"选择门店")
    }

    // Drives the first load, search and load-more, whose results return through deptListSuccess,
    // searchSuccess and loadSuccess.
    private val deptListPresenter = DeptListPresenter()
    val selectDeptPresenter = SelectDeptPresenter()
    // Last page index reported by the server, overwritten by every success callback; load-more
    // asks for the next page, e.g. pageIndex 2 requests "3".
    var pageIndex = 1
    // Backing data shared with the adapter and read again in item clicks.
    val list = ArrayList<DeptBean>()
    override fun doTimeTask() {
        // Attached before any request is made so that responses have a view to call back.
        deptListPresenter.attachView(this)
        selectDeptPresenter.attachView(this)
        initRecycler()
        et_search.editText.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key-down event of ENTER starts a search and consumes it; the key-up
                // event and other keys return false and are passed on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN) {
                    //监听回车
                    LogUtil_d("EditTextUtil","OnKeyListener")
                    search()
                    return true
                }
                return false
            }
        })
        // Clearing the search field reloads the unfiltered list through deptList rather than
        // running a search.
        et_search.setClearListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                deptListPresenter.deptList("http://appapi.store.example/user/subCustomerList/")
            }
        })

        deptListPresenter.deptList("http://appapi.store.example/user/subCustomerList/")
    }

    private fun initRecycler() {
        // convert binds code and name for each row; the click handler reads list at the position
        // captured when the row was bound.
        val adapter = object : CommonAdapter<DeptBean>(this, R.layout.recycler_item_store, null,list) {
            override fun convert(holder: ViewHolder?, t: DeptBean?, position: Int) {
                holder?.setText(R.id.item_code,t?.code)
                holder?.setText(R.id.item_name,t?.name)
                holder?.setItemOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Sends the tapped store's id; success arrives in selectDeptSuccess.
                        selectDeptPresenter.highProfileSelectDept("http://appapi.store.example/user/selectSubCustomer/",list[position].id)
                    }

                })
            }
        }

        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(16f,16f))
        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener{
            override fun onLoadMoreRequested() {
                // Passes the current trimmed search text with the next page number, so paging
                // stays inside the active search filter.
                deptListPresenter.loadMore("http://appapi.store.example/user/subCustomerList/",et_search.editText.text.toString().trim(),(pageIndex+1).toString())
            }

        })
        // Retry after a network failure reloads the unfiltered list, dropping any search text.
        recycler.networkFail.setOnReloadListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                deptListPresenter.deptList("http://appapi.store.example/user/subCustomerList/")
            }
        })
    }

    private fun search() {
        // The trimmed text is sent even when empty, after the keyboard is hidden.
        et_search.editText.text.toString().trim().apply {
            et_search.editText.hideKeyboard()
            deptListPresenter.search("http://appapi.store.example/user/subCustomerList/",this)
        }
    }

    // Replaces the whole list and hands total pages and current page to the recycler widget along
    // with the refresh.
    override fun deptListSuccess(data: PageDataBean<DeptBean>) {
        list.clear()
        list.addAll(data.list)
        pageIndex = data.pageIndex
        recycler.notifyDataSetChanged(data.totalPage, data.pageIndex)
    }

    override fun deptListFailure() {
        recycler.failure(false)
    }

    override fun searchSuccess(data: PageDataBean<DeptBean>) {
        list.clear()
        list.addAll(data.list)
        // The list is still cleared before this check, so a search with no match leaves the view
        // empty with a toast.
        if (data.list.isEmpty()){
            showToast("没有搜索到可以匹配的内容！")
        }
        pageIndex = data.pageIndex
        recycler.notifyDataSetChanged(data.totalPage,pageIndex)
    }

    override fun loadSuccess(data: PageDataBean<DeptBean>) {
        // An empty page changes nothing, not even pageIndex; otherwise rows are appended, e.g. 20
        // shown plus 10 new gives start 20, count 10.
        if (!data.list.isEmpty()){
            val startPositionIndex = list.size
            val itemCount = data.list.size
            list.addAll(data.list)
            pageIndex = data.pageIndex
            recycler.notifyItemRangeInserted(data.totalPage, data.pageIndex,startPositionIndex,itemCount)
        }
    }

    override fun loadFail() {
        recycler.failure(false)
    }

    // Result OK marks a completed pick; the incoming extras, or an empty bundle, are forwarded to
    // MainActivity and this screen finishes.
    override fun selectDeptSuccess() {
        setResult(Activity.RESULT_OK)
        notifyReceivers("change_store")
        val bundle = if (intent.extras != null) intent.extras!! else Bundle()
        jumpNewPageAndFinish(MainActivity::class.java,bundle)
    }

    // Back goes through clickBack to set the cancel result, then the key still reaches the default
    // handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun clickBack() {
        // RESULT_FIRST_USER lets the caller tell a back-out from a successful selection
        // (RESULT_OK).
        setResult(Activity.RESULT_FIRST_USER)
        super.clickBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        deptListPresenter.detachView()
        selectDeptPresenter.detachView()
    }
}
