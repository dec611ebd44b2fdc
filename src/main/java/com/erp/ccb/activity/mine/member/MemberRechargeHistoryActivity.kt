/*
 * Shows the member purchase records in a swipe-to-refresh list with load-more. onCreate sets the
 * layout and toolbar, then initData attaches this view to the presenter and binds each MemberBean
 * row to its name, creation time and formatted amount. Pull-to-refresh and load-more both route to
 * loadList. loadList takes the presenter's result, swaps it into the shared list in place and asks
 * the recycler to redraw.
 */
package com.erp.ccb.activity.mine.member

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.MemberBean
import com.velvevo.erp.ccb.MemberPresenter
import com.velvevo.erp.ccb.MemberView
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_member_recharge_history.*

/**
 * 会员购买记录列表
 */
class MemberRechargeHistoryActivity : BaseActivity(), MemberView {

    private val memberPresenter = MemberPresenter()

    // Backing rows handed to the adapter. They are filled only by the loadList callback.
    var list = arrayListOf<MemberBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_recharge_history)
        toolbarStyle(0, "购买记录")
        initData()
    }

    private fun initData() {
        // Attaching before the first loadList call gives the presenter a view to report to.
        memberPresenter.attachView(this)
        val adapter = object : CommonAdapter<MemberBean>(this, R.layout.recycler_item_member_recharge_history, null, list) {
            override fun convert(viewHolder: ViewHolder?, item: MemberBean?, position: Int) {
                viewHolder!!.setText(R.id.item_name, item!!.name)
                viewHolder.setText(R.id.item_date, "购买日期：${item.createTime}")
                viewHolder.setText(R.id.item_value, formatMoney(item.amount))
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The callback replaces the whole list rather than appending to it, so load-more
                // re-fetches the records without a dialog.
                loadList(false)
            }
        })
        recycler.changeLoadMoreViewBg(R.color.transparent)
        recycler.isEnabled = true
        recycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadList(false)
            }
        })

        // The first load keeps the default isShowDialog = true. Refresh and load-more pass false.
        loadList()

    }

    private fun loadList(isShowDialog: Boolean = true) {
        memberPresenter.rechargeMemberHistory("http://api.shop.example/plusmember/buyhistory/select", isShowDialog = isShowDialog) {
            // Clear then addAll keeps the same list instance the adapter holds. An empty result
            // leaves no rows.
            this.list.clear()
            this.list.addAll(it)
            recycler.notifyDataSetChanged()
        }
    }

}
