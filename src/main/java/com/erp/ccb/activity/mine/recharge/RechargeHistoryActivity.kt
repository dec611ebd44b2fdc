/*
 * Shows a paged list of recharge records filtered by a start and end date. onCreate fills the two
 * date fields and wires a picker to each of them. doTimeTask attaches the presenter, builds the
 * row adapter and starts the first load. loadList asks RechargePresenter for page pageIndex + 1
 * within the shown range. The presenter answers through rechargeListSuccess, which stores the
 * returned page index and either replaces or appends rows in the shared list. Changing either date
 * sets isClickOther, so the next request starts again from page one.
 */
package com.erp.ccb.activity.mine.recharge

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.getLastThreeMonths
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.parseDateString
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_recharge_history.*

class RechargeHistoryActivity : BaseActivity(), RechargeView {

    // Set when a date changes. loadList clears it and resets paging, so the next request asks for
    // page 1 instead of the page after the current one.
    var isClickOther = false
    // Holds the last page index reported by a response and starts at 0, so the first request asks
    // for page 1.
    private var pageIndex = 0
    private val rechargePresenter = RechargePresenter()
    // The backing list is shared with the adapter and changed only in rechargeListSuccess, which
    // notifies the recycler after each change.
    private val list = ArrayList<RechargeBean>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_history)
        toolbarStyle(0, "历史记录")
        initDate()
    }

    // Sets the default range to three months before today through today. Each picker gets the
    // other field's current text along with its own.
    private fun initDate(){
        account_time_end.text = getCurrentDate("yyyy.MM.dd")
        account_time_end.setOnClickListener {
            createDatePickerDialog(this@RechargeHistoryActivity, "结束日期", true,
                    getCurrentDate(), true, account_time_start.text.toString(),
                    account_time_end.text.toString(),
                    clickListener = object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            // Picking the date already shown does nothing, so no duplicate reload
                            // is sent.
                            if (account_time_end.text != msg){
                                account_time_end.text = msg
                                isClickOther = true
                                loadList()
                            }
                        }
                    })
        }
        account_time_start.text = getLastThreeMonths("yyyy.MM.dd")
        account_time_start.setOnClickListener {
            createDatePickerDialog(this@RechargeHistoryActivity, "开始日期", true,
                    account_time_end.text.toString(), false, null, account_time_start.text.toString(),
                    clickListener = object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            if (account_time_start.text != msg){
                                account_time_start.text = msg
                                isClickOther = true
                                loadList()
                            }
                        }
                    })
        }
    }

    // The view is attached before the loadList call at the end sends the first request through the
    // presenter.
    override fun doTimeTask() {
        rechargePresenter.attachView(this)
        val adapter = object :CommonAdapter<RechargeBean>(this@RechargeHistoryActivity,
                R.layout.recycler_item_recharge, null, list){
            override fun convert(holder: ViewHolder?, t: RechargeBean?, position: Int) {
                // Rows assume a non-null bean, so t!! throws if the adapter passes null.
                holder?.setText(R.id.recharge_transfer_amount, formatMoney(this@RechargeHistoryActivity, t!!.transferAmount))
                holder?.setText(R.id.recharge_create_time, t!!.createTime)
                holder?.setText(R.id.recharge_create_username, t!!.createUserName)
                holder?.setText(R.id.recharge_approve_time, t!!.approveTime)
                val tvStatus = holder!!.getView<TextView>(R.id.recharge_status)
                // The status code picks the label and background: 0 and 2 are gray, 1 is red, and
                // 3 is green. Any other code, for example 5, gets the green default label.
                when (t!!.status) {
                    0 -> {
                        tvStatus.setBackgroundResource(R.drawable.shape_recharge_gray)
                        tvStatus.text = "已作废"
                    }
                    1 -> {
                        tvStatus.setBackgroundResource(R.drawable.shape_recharge_red)
                        tvStatus.text = "未确认"
                    }
                    2 -> {
                        tvStatus.setBackgroundResource(R.drawable.shape_recharge_gray)
                        tvStatus.text = "已退回"
                    }
                    3 -> {
                        tvStatus.setBackgroundResource(R.drawable.shape_recharge_green)
                        tvStatus.text = "已处理"
                    }
                    else -> {
                        tvStatus.setBackgroundResource(R.drawable.shape_recharge_green)
                        tvStatus.text = "已确认"
                    }
                }
                holder.setOnClickListener(R.id.recharge_into, object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        val bundle = Bundle()
                        bundle.putString("from", ACTIVITY_RECHARGE_HISTORY)
                        // Only status 1 records open RechargeApplyActivity with editing enabled.
                        // The record id is passed so the detail screen can identify it.
                        bundle.putBoolean("IS_SHOW_EDIT", t!!.status == 1)
                        bundle.putString("RECHARGE_ID", t.id)
                        jumpNewPageForResult(this@RechargeHistoryActivity,
                                RechargeApplyActivity::class.java, bundle)
                    }
                })
            }
        }
        recycler.recyclerView.layoutManager = GridLayoutManager(this@RechargeHistoryActivity, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f))
        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            // Paging requests pass false and skip the loading dialog, while reloads and date
            // changes use the default true.
            override fun onLoadMoreRequested() = loadList(false)
        })
        recycler.changeLoadMoreViewBg(R.color.white)
        recycler.networkFail.setOnReloadListener{ loadList() }
        loadList()
    }

    // Both dates are read from the fields when the call is made. They are shown dotted but passed
    // through parseDateString with a dash pattern.
    private fun loadList(isShowDialog : Boolean = true){
        // A changed date range restarts paging from the first page once
        if (isClickOther) {
            pageIndex = 0
            isClickOther = false
        }
        rechargePresenter.rechageList("http://appapi.example/transfer/bankList/", pageIndex + 1, 0,
                account_time_start.text.toString().parseDateString("yyyy-MM-dd"),
                account_time_end.text.toString().parseDateString("yyyy-MM-dd"), isShowDialog)
    }

    override fun rechargeListSuccess(pageDataBean: PageDataBean<RechargeBean>) {
        // With 20 rows shown, a page-2 response of 10 rows gives positionStart 20 and itemCount 10
        // for the insert. A page-1 response clears the list first, so a new date range replaces
        // the old rows.
        pageIndex = pageDataBean.pageIndex
        if (pageIndex == 1 ) list.clear()
        val positionStart = list.size
        val itemCount = pageDataBean.list.size
        list.addAll(pageDataBean.list)
        if (pageIndex == 1)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        else
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, positionStart, itemCount)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view attached in doTimeTask.
        rechargePresenter.detachView()
    }
}
