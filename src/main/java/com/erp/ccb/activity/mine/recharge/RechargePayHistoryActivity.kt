/*
 * Lists recharge records page by page, filtered by a date range, operator name, pay type and pay
 * status. The two date TextViews hold the range as yyyy.MM.dd and are read again on every load.
 * The other three filters come back from RechargeFilterActivity through onActivityResult. Any
 * change to the query sets isClickOther, which makes loadList restart from page 1.
 * rechargeListSuccess then replaces or extends the shared list and picks a full refresh or a range
 * insert. The adapter built in doTimeTask turns each record's chargeType, payStatus and payType
 * codes into labels, a badge colour and an icon, and opens a detail screen on tap.
 */
package com.erp.ccb.activity.mine.recharge

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.parseDateString
import com.velvevo.pub.util.parseDateToString
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

/**
 * Key that RechargePayInfoActivity uses to read the pay type. Its value equals the literal
 * "payType" key this screen puts in the row-tap bundle.
 */
const val PAY_TYPE = "payType"

class RechargePayHistoryActivity : BaseActivity(),
    RechargeView {

    /**
     * 是否点击其他按钮或者范围筛选
     */
    private var isClickOther = false

    /**
     * 当前加载的页数
     */
    private var pageIndex = 0
    /**
     * 操作类型
     */
    private var payType = ""
    /**
     * 操作人姓名
     */
    private var createEmpName = ""
    /**
     * 支付状态
     */
    private var payStatus = ""

    /**
     * Attached in doTimeTask and detached in onDestroy. Its list callback arrives in
     * rechargeListSuccess.
     */
    private val rechargePresenter = RechargePresenter()

    /**
     * Backing list for the adapter. Only rechargeListSuccess changes it: it clears the list on
     * page 1 and appends on later pages.
     */
    private val list = ArrayList<RechargeBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_pay_history)
        toolbarStyle(1, "充值记录", "筛选")
        initDate()
        initListeners()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            // Sends the current filters so the filter screen can show them. The keys, including
            // the spelling "creatUserName", must match the ones onActivityResult reads back.
            val bundle = Bundle()
            bundle.putString("creatUserName", createEmpName)
            bundle.putString("payType", payType)
            bundle.putString("payStatus", payStatus)
            jumpNewPageForResult(
                this@RechargePayHistoryActivity,
                RechargeFilterActivity::class.java,
                bundle,
                1
            )
        }
    }

    private fun initDate() {
        // The end date defaults to today and the start date to getLastThreeMonths, both as
        // yyyy.MM.dd. loadList converts both to yyyy-MM-dd before sending them.
        findViewById<TextView>(R.id.account_time_end).text = getCurrentDate("yyyy.MM.dd")
        findViewById<TextView>(R.id.account_time_end).setOnClickListener {
            // The picker is given the current start and end text. Its callback reloads only when
            // the chosen text differs from what is shown, so picking the same day again sends no
            // request.
            createDatePickerDialog(
                this@RechargePayHistoryActivity,
                "结束日期", true, getCurrentDate(), true,
                findViewById<TextView>(R.id.account_time_start).text.toString(),
                findViewById<TextView>(R.id.account_time_end).text.toString(),
                clickListener = object : InputClickListener {
                    override fun onClick(msg: String, dialog: Dialog) {
                        if (findViewById<TextView>(R.id.account_time_end).text != msg) {
                            findViewById<TextView>(R.id.account_time_end).text = msg
                            // A new end date changes the query, so the flag makes loadList go back
                            // to page 1.
                            isClickOther = true
                            loadList()
                        }
                    }
                })
        }


        // Same pattern as the end date, but the start picker receives the end text as its first
        // bound.
        findViewById<TextView>(R.id.account_time_start).text = getLastThreeMonths("yyyy.MM.dd")
        findViewById<TextView>(R.id.account_time_start).setOnClickListener {
            createDatePickerDialog(this@RechargePayHistoryActivity, "开始日期", true,
                findViewById<TextView>(R.id.account_time_end).text.toString(),
                date = findViewById<TextView>(R.id.account_time_start).text.toString(),
                clickListener = object : InputClickListener {
                    override fun onClick(msg: String, dialog: Dialog) {
                        if (findViewById<TextView>(R.id.account_time_start).text != msg) {
                            findViewById<TextView>(R.id.account_time_start).text = msg
                            // As with the end date, a changed start restarts paging from page 1.
                            isClickOther = true
                            loadList()
                        }
                    }
                })
        }
    }

    override fun doTimeTask() {
        rechargePresenter.attachView(this)
        // The adapter shares the list field, so changes made in rechargeListSuccess reach it once
        // the recycler view is notified.
        val recordAdapter = object : CommonAdapter<RechargeBean>(
            this@RechargePayHistoryActivity,
            R.layout.recycler_item_recharge_history, null, list
        ) {
            override fun convert(holder: ViewHolder?, t: RechargeBean?, position: Int) {

                // t is assumed non-null; every later access uses t!! or smart-casts after it.
                holder?.setText(
                    R.id.recharge_transfer_amount,
                    formatMoney(
                        this@RechargePayHistoryActivity,
                        t!!.chargeAmount
                    )
                )

                //时间
                holder?.setText(R.id.recharge_create_time, t!!.createTime)
                // This second setText on the same view replaces the raw createTime set just above.
                // The input must be yyyy-MM-dd HH:mm:ss and is shown as MM-dd HH:mm.
                holder?.setText(
                    R.id.recharge_create_time, parseDateToString(
                        parseDate(t!!.createTime, "yyyy-MM-dd HH:mm:ss"),
                        "MM-dd HH:mm"
                    )
                )

                //充值人
                holder?.setText(R.id.recharge_create_username, t!!.createUserName)

                val billType =
                    holder!!.getView(R.id.recharge_status) as TextView
                val moneyIv =
                    holder.getView(R.id.recharge_money_iv) as ImageView

                // Declared without a value. Each branch of the when below assigns it exactly once,
                // which the compiler checks before its use at the badge.
                val chargeTypeStr: String
                // Branches: "1"/"2" scan or app recharge, "3" offline transfer, "5"/"6" the other
                // online kinds, and anything else is online banking.
                when (t!!.chargeType) {
                    "1", "2" -> {// 扫码充值、app充值
                        // Payment state here has two values only: "0" gets a red unpaid badge, and
                        // any other value a green paid badge.
                        if ("0".equals(t.payStatus)) {
                            billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_red)
                            chargeTypeStr = "未支付"
                        } else {
                            billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_green)
                            chargeTypeStr = "已支付"
                        }

                        if ("1".equals(t.chargeType)) {
                            holder?.setText(R.id.recharge_charge_type, "扫码充值")
                        } else if ("2".equals(t.chargeType)) {
                            holder?.setText(R.id.recharge_charge_type, "app充值")
                        }

                        // payType "1" and "6" both show WeChat, "2" shows Alipay, and "3" a
                        // debit-card offline transfer. Any other value is labelled credit card.
                        if ("1".equals(t.payType) || "6".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "微信支付")
                            holder?.setText(R.id.recharge_bill_type, "微信充值：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_weixin)
                        } else if ("2".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "支付宝支付")
                            holder?.setText(R.id.recharge_bill_type, "支付宝充值：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_zhifubao)
                        } else if ("3".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "借记卡")
                            holder?.setText(R.id.recharge_bill_type, "线下转账：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_xianxia)
                        } else {
                            holder?.setText(R.id.recharge_approve_time, "信用卡")
                            holder?.setText(R.id.recharge_bill_type, "线下转账：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_xianxia)
                        }

                        holder?.setText(R.id.recharge_create_time_tv, "充值时间：")
                        holder?.setText(R.id.recharge_approve_time_tv, "支付方式：")
                    }
                    "3" -> {// 线下转账
                        // Offline transfers have five badge states. "0" is voided (gray), "1"
                        // unconfirmed (red), "2" returned (gray), "3" processed (green), and any
                        // other value confirmed (green).
                        when (t.payStatus) {
                            "0" -> {
                                billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_gray)
                                chargeTypeStr = "已作废"
                            }
                            "1" -> {
                                billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_red)
                                chargeTypeStr = "未确认"
                            }
                            "2" -> {
                                billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_gray)
                                chargeTypeStr = "已退回"
                            }
                            "3" -> {
                                billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_green)
                                chargeTypeStr = "已处理"
                            }
                            else -> {
                                billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_green)
                                chargeTypeStr = "已确认"
                            }
                        }
                        holder?.setText(R.id.recharge_bill_type, "线下转账：")
                        moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_xianxia)
                        holder?.setText(R.id.recharge_charge_type, "线下转账")

                        holder?.setText(R.id.recharge_create_time_tv, "提交时间：")
                        holder?.setText(R.id.recharge_approve_time_tv, "确认时间：")
                        // For offline transfers the second time slot shows approveTime,
                        // reformatted the same way as createTime.
                        holder?.setText(
                            R.id.recharge_approve_time, parseDateToString(
                                parseDate(t.approveTime, "yyyy-MM-dd HH:mm:ss"),
                                "MM-dd HH:mm"
                            )
                        )
                    }
                    "5", "6" -> {
                        if ("0".equals(t.payStatus)) {
                            billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_red)
                            chargeTypeStr = "未支付"
                        } else {
                            billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_green)
                            chargeTypeStr = "已支付"
                        }

                        // In this branch chargeType is "5" or "6". "5" gets the mini-program label
                        // and "6" falls through to the paid-by-others label.
                        if ("1".equals(t.chargeType)) {
                            holder?.setText(R.id.recharge_charge_type, "扫码充值")
                        } else if ("2".equals(t.chargeType)) {
                            holder?.setText(R.id.recharge_charge_type, "app充值")
                        } else if ("5".equals(t.chargeType)) {
                            holder?.setText(R.id.recharge_charge_type, "小程序充值")
                        } else {
                            holder?.setText(R.id.recharge_charge_type, "他人代付")
                        }

                        if ("1".equals(t.payType) || "6".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "微信支付")
                            holder?.setText(R.id.recharge_bill_type, "微信充值：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_weixin)
                        } else if ("2".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "支付宝支付")
                            holder?.setText(R.id.recharge_bill_type, "支付宝充值：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_zhifubao)
                        } else if ("3".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "借记卡")
                            holder?.setText(R.id.recharge_bill_type, "线下转账：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_xianxia)
                        } else {
                            holder?.setText(R.id.recharge_approve_time, "信用卡")
                            holder?.setText(R.id.recharge_bill_type, "线下转账：")
                            moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_xianxia)
                        }

                        holder?.setText(R.id.recharge_create_time_tv, "充值时间：")
                        holder?.setText(R.id.recharge_approve_time_tv, "支付方式：")
                    }
                    else -> {  //网银充值
                        holder?.setText(R.id.recharge_create_time_tv, "支付时间：")
                        holder?.setText(R.id.recharge_approve_time_tv, "支付方式：")
                        holder?.setText(R.id.recharge_bill_type, "网银充值：")
                        moneyIv.setImageResource(com.belteno.ccb.R.mipmap.recharge_history_wangyin)
                        holder?.setText(R.id.recharge_charge_type, "网银充值")

                        if ("3".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "储蓄卡")
                        } else if ("4".equals(t.payType)) {
                            holder?.setText(R.id.recharge_approve_time, "信用卡")
                        }

                        if ("0".equals(t.payStatus)) {
                            billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_red)
                            chargeTypeStr = "未支付"
                        } else {
                            billType.setBackgroundResource(com.belteno.ccb.R.drawable.shape_recharge_green)
                            chargeTypeStr = "已支付"
                        }
                    }
                }

                // Every branch has assigned chargeTypeStr by this point, so each row gets a badge
                // text.
                billType.text = chargeTypeStr

                // Offline transfers open RechargeApplyActivity, with editing allowed only when
                // payStatus is "1". Every other record opens RechargePayInfoActivity with its id
                // and payType.
                holder?.setOnClickListener(R.id.recharge_layout, View.OnClickListener {
                    //跳转到充值详情页面
                    if ("3".equals(t.chargeType)) {//3线下转账
                        val bundle = Bundle()
                        bundle.putString("from", "RechargeHistoryActivity")
                        //1-未确认
                        bundle.putBoolean("IS_SHOW_EDIT", t.payStatus.equals("1"))
                        bundle.putString("RECHARGE_ID", t.id)
                        jumpNewPageForResult(
                            this@RechargePayHistoryActivity,
                            RechargeApplyActivity::class.java,
                            bundle
                        )
                    } else {
                        val bundle = Bundle()
                        bundle.putString("RECHARGE_ID", t.id)
                        bundle.putString("payType", t.payType)
                        jumpNewPageForResult(
                            this@RechargePayHistoryActivity,
                            RechargePayInfoActivity::class.java,
                            bundle
                        )
                    }
                })
            }
        }

        // A span count of 1 makes the grid a single-column list.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.setLayoutManager(
            GridLayoutManager(
                this@RechargePayHistoryActivity,
                1
            )
        )

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(
            SpaceGridLayoutDecoration(
                top = false, bottom = false, right = false
            )
        )

        // Load-more fetches the next page without a progress dialog. isClickOther is false here,
        // so pageIndex is kept.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(recordAdapter,
            object : LoadMoreWrapper.OnLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadList(false)
                }
            })

        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.white)

        // Reload after a network failure repeats the same page request with a dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(View.OnClickListener {
            loadList()
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
        // Pull-to-refresh sets the flag so the request goes back to page 1, and shows no dialog
        // because the swipe indicator is already visible.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            isClickOther = true
            loadList(false)
        })

        // First load, sent once the presenter and adapter are ready.
        loadList()
    }

    /**
     * pageIndex holds the last loaded page, so the request asks for pageIndex + 1. For example,
     * after page 2 loads, load-more asks for page 3. With isClickOther set, pageIndex is reset to
     * 0 and page 1 is requested.
     */
    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) pageIndex = 0

        rechargePresenter.rechageHistoryList(
            "http://api.example/transfer/chargeList/",
            payType, payStatus, createEmpName, (pageIndex + 1),
            begDate = findViewById<TextView>(R.id.account_time_start).text.toString()
                .parseDateString("yyyy-MM-dd"),
            endDate = findViewById<TextView>(R.id.account_time_end).text.toString()
                .parseDateString("yyyy-MM-dd"), isShowDialog = isShowDialog
        )
    }

    /**
     * pageIndex is taken from the server's reply, not from the request. presetCount is read before
     * any clearing so the insert range starts at the old end of the list.
     */
    override fun rechargeListSuccess(pageDataBean: PageDataBean<RechargeBean>) {
        pageIndex = pageDataBean.pageIndex
        val presetCount = list.size
        val refreshCount: Int = pageDataBean.list.size

        // Clearing the flag here means the next load-more continues paging instead of starting
        // over.
        isClickOther = false
        // Page 1 replaces the list and later pages append. For example, with 20 rows loaded, a
        // page 2 of 10 gives presetCount 20 and refreshCount 10 for the range insert.
        if (pageDataBean.pageIndex == 1) {
            list.clear()
        }
        list.addAll(pageDataBean.list)

        // Page 1 gets a full refresh. Later pages notify only the inserted range, and both calls
        // pass totalPage and pageIndex to the recycler view.
        if (pageIndex == 1) {
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(
                pageDataBean.totalPage, pageDataBean.pageIndex
            )
        } else {
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(
                pageDataBean.totalPage, pageDataBean.pageIndex, presetCount, refreshCount
            )
        }
    }

    /**
     * Detaches the presenter so list callbacks stop reaching this destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        rechargePresenter.detachView()
    }


    /**
     * Any result that carries data is treated as a filter result, whatever the request or result
     * code. All three extras are read with !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val createEmpNameFilter = data.getStringExtra("creatUserName")!!
            val payTypeFilter = data.getStringExtra("payType")!!
            val payStatusFilter = data.getStringExtra("payStatus")!!
            if (createEmpName != createEmpNameFilter) {
                isClickOther = true
                createEmpName = createEmpNameFilter
            }
            if (payType != payTypeFilter) {
                isClickOther = true
                payType = payTypeFilter
            }
            if (payStatus != payStatusFilter) {
                isClickOther = true
                payStatus = payStatusFilter
            }
            // Reloads only if at least one filter changed. The flag also makes loadList request
            // page 1.
            if (isClickOther) {
                loadList(true)
            }
        }
    }
}
