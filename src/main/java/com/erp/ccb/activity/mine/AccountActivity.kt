/*
 * Shows the account's balance and available amount with a paged, date-filtered list of balance
 * changes, and opens a recharge screen from the toolbar. onCreate fills in the date range, and
 * doTimeTask attaches the presenter, builds the adapter and loads the first page. Each load asks
 * the presenter for page pageIndex + 1, and the answer comes back through accountDetailSuccess or
 * accountDetailFail. The list, pageIndex and isClickOther are shared by the adapter, the date
 * pickers and those callbacks.
 */
package com.erp.ccb.activity.mine

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.AccountBean
import com.velvevo.erp.ccb.UserCenterPresenter
import com.velvevo.erp.ccb.UserCenterView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.getLastThreeMonths
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.parseDateString
import com.erp.ccb.activity.mine.recharge.RechargeSelectActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_account.*

/**
 * 资金--账户（充值，消费）列表
 */
class AccountActivity : BaseActivity(), UserCenterView {
    private val userCenterPresenter = UserCenterPresenter()
    // Last page number the server returned, not the next page to fetch; after page 1 arrives it is
    // 1, so load-more asks for page 2.
    private var pageIndex: Int = 0
    internal val list = ArrayList<AccountBean>()
    // Set when a date changes so the next load restarts at page 1; cleared only on success, so a
    // failed date reload keeps it.
    internal var isClickOther = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        toolbarStyle(0, "资金账户", "充值")
        initDate()
    }

    override fun doTimeTask() {
        initTitle()
        userCenterPresenter.attachView(this)
        // Binds the same list that accountDetailSuccess fills, so the rows change whenever that
        // list changes.
        val adapter = object : CommonAdapter<AccountBean>(this, R.layout.recycler_item_account, null, list) {
            override fun convert(holder: ViewHolder?, t: AccountBean?, position: Int) {
                holder?.setText(R.id.detail_title, t!!.categoryName)
                holder?.setText(R.id.detail_time, t!!.createTime)
                holder?.setText(R.id.detail_amount_1, formatMoney(t!!.balance))
                // Direction 1 shows the incoming amount with "+" in green; any other value shows
                // the outgoing amount with "-" in red.
                if (t!!.direction == 1) {
                    holder?.setText(R.id.detail_amount, "+" + formatMoney(t.changeAmountIn))
                    holder?.setTextColorRes(R.id.detail_amount, R.color.customer_green)
                } else {
                    holder?.setText(R.id.detail_amount, "-" + formatMoney(t.changeAmountOut.toString()))
                    holder?.setTextColorRes(R.id.detail_amount, R.color.colorRed)
                }
                // isClick on the bean decides whether the extra detail block is shown, so the
                // expanded state survives rebinding.
                if (t.isClick) {
                    holder?.setVisible(R.id.detail_info, true)
                    holder?.setText(R.id.detail_operator, t.createEmpName)
                    holder?.setText(R.id.detail_order, t.code)
                    holder?.setText(R.id.detail_time_1, t.bizTime)
                    holder?.setText(R.id.detail_desprition, t.description)
                } else {
                    holder?.setVisible(R.id.detail_info, false)
                }
                holder?.setOnClickListener(R.id.detail_item, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tapping an open row closes it; tapping a closed one closes every row
                        // first, so at most one row is open at a time.
                        if (t.isClick) {
                            t.isClick = false
                            recycler.updateData()
                        } else {
                            for (item: AccountBean in list) {
                                item.isClick = false
                            }
                            t.isClick = true
                            // Only the last row is scrolled, so its newly opened details come into
                            // view.
                            if (position == list.size - 1) {
                                recycler.recyclerView.smoothScrollToPosition(position)
                            }
                            recycler.updateData()
                        }
                    }
                })
            }

        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f))
        // Load-more fetches the next page without the loading dialog.
        recycler.setAdapter(adapter) { loadList(isShowDialog = false) }
        recycler.changeLoadMoreViewBg(R.color.white)
        // Retry after a network failure uses the default and shows the dialog.
        recycler.networkFail.setOnReloadListener {
            loadList()
        }
        loadList()
    }

    private fun initTitle() {
        toolbar_text.setOnClickListener {
            jumpNewPageForResult(RechargeSelectActivity::class.java)
        }
    }

    private fun initDate() {
        account_time_end.text = getCurrentDate("yyyy.MM.dd")  //截止日期
        account_time_end.setOnClickListener {
            // The current end date and start date are passed in as the picker's limits and initial
            // value.
            createDatePickerDialog(this, "结束日期", true, getCurrentDate(), true, account_time_start.text.toString(), account_time_end.text.toString(), null,
                    object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            // Picking the same date again does nothing, so there is no extra
                            // request.
                            if (account_time_end.text != msg) {
                                account_time_end.text = msg
                                isClickOther = true
                                //日期选择不同，重新查详情
                                loadList()
                            }
                        }
                    })
        }

        // The start date defaults to three months before today, and the end date defaults to
        // today.
        account_time_start.text = getLastThreeMonths("yyyy.MM.dd")
        account_time_start.setOnClickListener {
            createDatePickerDialog(this, "开始日期", true, account_time_end.text.toString(), false, null, account_time_start.text.toString(), null,
                    object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            if (account_time_start.text != msg) {
                                account_time_start.text = msg
                                isClickOther = true
                                //日期选择不同，重新查详情
                                loadList()
                            }
                        }
                    })
        }
    }

    /**
     * 查余额和流水
     */
    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            // Setting pageIndex to 0 makes the request below ask for page 1.
            pageIndex = 0  //切换日期则重置分页，重新加载详情
        }
        // The dates are shown as yyyy.MM.dd and sent as yyyy-MM-dd.
        userCenterPresenter.accountDetail("https://api.shop.example/user/balance/", pageIndex + 1, 0, parseDateString(account_time_start.text.toString(), "yyyy-MM-dd"), parseDateString(account_time_end.text.toString(), "yyyy-MM-dd"), isShowDialog)
    }

    override fun accountDetailSuccess(pageDataBean: PageDataBean<AccountBean>, balance: String, availableBalance: String) {
        isClickOther = false
        account_balance.text = formatMoney(balance)
        account_amount.text = formatMoney(availableBalance)
        // The page number is taken from the response, not from the request.
        pageIndex = pageDataBean.pageIndex
        // Page 1 replaces the whole list. A later page is appended: with 20 rows and 15 new ones,
        // the insert starts at 20 with a count of 15.
        if (pageIndex == 1) {
            list.clear()
            list.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            val position = list.size
            list.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, position, pageDataBean.list.size)
        }
    }

    override fun accountDetailFail() {
        // isClickOther is still set here if the failed load came from a date change, because only
        // success clears it.
        recycler.failure(isClickOther)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in doTimeTask.
        userCenterPresenter.detachView()
    }
}
