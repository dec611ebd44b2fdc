/*
 * Pays for an order from the account balance, from an online recharge, or from both, and tracks
 * the order's deadline. onCreate reads the order extras, builds the polling handler and the wait
 * dialog. doTimeTask attaches the presenters, loads which pay options are enabled and starts a
 * per-second countdown from server time. The commit button sends the chosen payType to recharge;
 * the online paths end in polling through mHandler, which checks the payment id or the order
 * status every 3 seconds for up to 60 seconds. Timeouts, failures and the back key lead to dialogs
 * offering the order list, the wallet or a re-order.
 */
package com.erp.ccb.activity.mine.order

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageFromLeft
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.AccountActivity
import com.erp.ccb.activity.mine.gotoPaySuccessActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailActivity
import com.erp.ccb.activity.mine.direct.DirectOrderDetailActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.PayUtils
import com.erp.ccb.util.checkSingleSelect
import com.erp.ccb.util.checkWechatAndAliSingleSelect
import com.erp.ccb.util.createMsgDialog1
import com.erp.ccb.util.createPayWaitDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getNextSeconds
import com.erp.ccb.util.getSecondsForSecond
import com.erp.ccb.util.startZhiFubaoMinApp
import com.erp.ccb.util.toWXMiniAppPay
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_cash.*
import java.math.BigDecimal
import java.util.Date
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Keys for the extras this page needs. initData reads the same values as literals
 * ("transferAmount", "orderId" and so on), so a key changed here must also change there. Every
 * extra must be present, because initData unwraps each with !!.
 */
const val BUNDLE_ORDER_ID = "orderId"
const val BUNDLE_ORDER_AMOUNT = "transferAmount"
const val BUNDLE_ORDER_MATURITYTIME = "maturityTime"
const val BUNDLE_ORDER_PAY_TYPE = "payOrderType"
const val BUNDLE_ORDER_BALANCE = "availableBalance"

/**
 * 订单-充值
 */
class OrderCashActivity: BaseActivity(), RechargeView, DeliveryOrderView {
    /**
     * Internal so OrderCashTimerTask can cancel it. Null until doTimeTask starts it, and null
     * again after resetTime.
     */
    internal var timer: Timer? = null
    /**
     * Internal so OrderCashReNewCommitOrderCallback can request settlement through it.
     */
    internal val rechargePresenter = RechargePresenter()
    private var isMinAppAlipay = false
    private val deliveryOrderPresenter = DeliveryOrderPresenter()
    /**
     * Largest total allowed through online payment. It is replaced by the risk-control response
     * and falls back to "20000" when that value is null or empty.
     */
    var maxRechargeAmount = "20000"
    /**
     * Each flag shows one online pay option. All start true and are overwritten in
     * rechargeRiskControlSuccess before initRechargeType lays the options out.
     */
    private var riskControlSatusAlipay = true
    private var riskControlSatusWx = true
    private var riskControlSatusXm = true
    private var riskControlSatusAlipayMicro = true
    private var orderId = ""
    /**
     * Amounts kept as received from the intent. rechargeRiskControlSuccess turns them into
     * BigDecimal, which throws NumberFormatException if either is not a number.
     */
    private var taotalPayAmount = "0"
    private var availableBalance = "0"
    /**
     * "1" selects the delivery endpoints and screens; any other value selects the supplier or
     * direct ones.
     */
    internal var payOrderType = ""
    private var endTimeStr = ""
    /**
     * Empty until rechargeOnlineSuccess stores one. While it is empty, polling re-reads the order
     * list; once set, polling asks for the payment status instead.
     */
    private var paymentId = ""
    /**
     * Seconds of polling left. It is reset to 60 when polling starts and lowered by 3 on each
     * tick.
     */
    private var mMsgCountDown = 60
    /**
     * Last type sent through recharge. rechargeOnlineSuccess reads it to pick the payment call.
     */
    private var payType = ""
    /**
     * Built by initHandler during initData. Polling, stopHandler and onDestroy all use it, so they
     * need initData to have run first.
     */
    private lateinit var mHandler: Handler
    /**
     * Guard for poll messages: a tick that arrives after this turns false does nothing.
     */
    private var mHandlerWork = false
    /**
     * Order deadline parsed from the maturityTime extra. The countdown task and clickBack both
     * read it with !!.
     */
    internal var endTime: Date? = null
    /**
     * Set by showTimeOutDialog. reFreshPayView checks isInitialized before dismissing it, since it
     * is unset until a timeout has occurred.
     */
    internal lateinit var timeOutDialog: Dialog
    /**
     * Wait dialog shown while polling runs; resetDialog dismisses it.
     */
    private  lateinit var payDialog:Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_cash)
        initData()
        initListeners()
    }

    private fun initListeners() {
        cart_back.setOnClickListener {
            clickBack()
        }
    }

    private fun initData() {
        changeTransparent()
        taotalPayAmount = intent.getStringExtra("transferAmount")!!
        orderId = intent.getStringExtra("orderId")!!
        availableBalance = intent.getStringExtra("availableBalance")!!
        payOrderType = intent.getStringExtra("payOrderType")!!
        endTimeStr = intent.getStringExtra("maturityTime")!!
        // Shows the order total. The amount actually paid online is set later, in
        // initRechargeType.
        formatProductPrice(recharge_total, taotalPayAmount)

        // Uses the same pattern as the server time in doTimeTask, so both dates are compared the
        // same way.
        endTime = parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss")
        initHandler()
        payDialog = createPayWaitDialog(this)
    }

    private fun initHandler() {
        // Handler() binds to the looper of the thread that creates it, here the thread running
        // onCreate. That lets handleMessage touch views.
        mHandler = object: Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when(msg.what){
                    0->{
                        if (!mHandlerWork) {
                            return
                        }
                        // A finishing page stops polling here; the chain ends because no next
                        // message is posted.
                        if (isFinishing) {
                            return
                        }
                        // Polling queries the paymentId from rechargeOnlineSuccess. The mini-program
                        // paths have none, so the order itself is queried; a paid or closed order
                        // ends the polling. The request is still sent on the final tick, just
                        // before the page finishes.
                        if(paymentId.isEmpty()) {
                            deliveryOrderPresenter.orderList("https://api.shop.example/order/list/", id = orderId, orderStatus = "-1", isShowDialog = false,
                                    success = {
                                        if (it.list.isNotEmpty() && it.list[0].status in listOf(1, 3, 17, 24)) {
                                            // Polling is stopped before reFreshPayView is called;
                                            // for these four statuses reFreshPayView does not
                                            // restart it.
                                            resetDialog()
                                            stopHandler()
                                            reFreshPayView(it)
                                        }
                                    }, failure = {})
                        } else {
                            // The answer arrives in rechargeCheckPayStatusSuccess or in
                            // rechargeCheckPayStatusError.
                            rechargePresenter.rechageCheckPayStatus("https://api.shop.example/transfer/payStatus/", paymentId)
                        }
                        // Trace: the first tick runs with 60, then 57, 54 … 3 and 0, three seconds
                        // apart. That is 21 requests, and the tick at 0, about 60 s after the
                        // start, closes the page.
                        if (mMsgCountDown <= 0) {
                            mHandlerWork = false
                            finish()
                            showToast("充值中，请稍后重新结算！")
                        } else {
                            mMsgCountDown -= 3
                            mHandler.sendEmptyMessageDelayed(0, (3 * 1000).toLong())
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the deadline is strictly later; an equal time counts as expired.
     */
    private fun checkOrderTime(endTime: Date, currentTime: Date): Boolean {
        return endTime.after(currentTime)
    }

    /**
     * Presenters are attached here rather than in onCreate, so their callbacks reach this page
     * only after this has run. The risk-control request and the current-time request are
     * independent, and either may answer first.
     */
    override
    fun doTimeTask() {
        super.doTimeTask()
        rechargePresenter.attachView(this)
        deliveryOrderPresenter.attachView(this)
        rechargePresenter.rechageriskControl("https://api.shop.example/transfer/riskControlStatus/")
        // The countdown starts from server time only when the deadline is still ahead of it.
        // Otherwise no timer is created, and the timeout path in OrderCashTimerTask never runs.
        rechargePresenter.getCurrentTime("https://api.shop.example/product/currentTime/", {
            if (checkOrderTime(endTime!!, parseDate(it, "yyyy-MM-dd HH:mm:ss"))) {
                timer = Timer()
                initTimer(parseDate(it, "yyyy-MM-dd HH:mm:ss"))
            }
        },{
            timer = Timer()
            initTimer(Date())
        })
    }

    private fun initTimer(currentTimeD: Date){
        // The start time is held in a Ref so the task can advance it between runs. The first run
        // comes after 1 ms, then one every 1000 ms.
        timer?.schedule(OrderCashTimerTask(this, Ref.ObjectRef<Date>().apply { element = currentTimeD }), 1, 1000)
    }


    /**
     * Called by the timer task at the deadline. Before announcing a timeout it reads the order
     * again. Status 1 or 3 counts as paid and goes to the success page. Any other status, an empty
     * list or a failed request shows the timeout dialog.
     */
    internal fun showTimeOut() {
        deliveryOrderPresenter.orderList("https://api.shop.example/order/list/", id = orderId, orderStatus = "-1",
                success = {
                    if(it.list.isNotEmpty() && it.list.size > 0){
                        if (it.list[0].status == 1 || it.list[0].status == 3){
                            // Asks registered screens to refresh. Success paths here always send
                            // type 2; clickBack sends type 1 when payment is given up.
                            notifyReceivers("change_order_list", type = 2)
                            notifyReceivers("balance_account")
                            gotoPaySuccessActivity(this, payOrderType, orderId, taotalPayAmount)
                            finish()
                            return@orderList
                        }
                    }
                    showTimeOutDialog()
                }, failure = {
            showTimeOutDialog()
        })
    }

    /**
     * Kept in timeOutDialog so a later reFreshPayView can close it. It is not cancelable: confirm
     * opens the order list, and cancel starts a re-order.
     */
    private fun showTimeOutDialog() {
        timeOutDialog = createMsgDialog1(this,"温馨提示", "您的订单已超时自动关闭了！", click2Content = "确定", click1Content = "重新下单", confirm = View.OnClickListener {
            jumpNewPageFromLeft(this, OrderListActivity::class.java)
            finish()
        }, cancel = View.OnClickListener {
            reNewCommitOrder()
        })
        timeOutDialog.setCancelable(false)
    }

    /**
     * Re-orders on the delivery or supplier endpoint chosen by payOrderType. On success,
     * OrderCashReNewCommitOrderCallback receives the new cart ids and continues to settlement.
     */
    private fun reNewCommitOrder() {
        val url = if(payOrderType == "1") "https://api.shop.example/order/reorder/" else "https://api.shop.example/order/supplier/reorder"
        rechargePresenter.rechargeOrderAgain(url, orderId, success = OrderCashReNewCommitOrderCallback(this))
    }

    /**
     * Opens the matching confirm-order screen and finishes this page. Only the "1" branch passes
     * jsonString, as orderInfo. Keys such as seletIds and suppilerId are looked up by name, so
     * keep their spelling.
     */
    internal fun jumpOrderDetailActivity(cartIds: String, jsonString: String) {
        val bundle = Bundle()
        if (payOrderType == "1") {
            bundle.putString("from", "DeliveryCartFragment")
            bundle.putString("orderStatus", "")
            bundle.putString("seletIds", cartIds)
            bundle.putString("proIds", "")
            bundle.putString("orderInfo", jsonString)
            bundle.putString("title", "确认订单")
            jumpNewPageAndFinish(this, DeliveryOrderDetailActivity::class.java, bundle)

        } else {
            bundle.putString("from", "DirectSendCartFragment")
            bundle.putString("seletIds", cartIds)
            bundle.putString("proIds", "")
            bundle.putString("suppilerId", "")
            bundle.putString("promotionList", "")
            bundle.putString("title", "确认订单")
            jumpNewPageAndFinish(this, DirectOrderDetailActivity::class.java, bundle)
        }
    }

    /**
     * Stores the flags, then lays out the options with the string amounts converted to BigDecimal.
     */
    override fun rechargeRiskControlSuccess(rechargeBean: RechargeBean){
        riskControlSatusWx = rechargeBean.riskControlSatusWx
        riskControlSatusAlipay = rechargeBean.riskControlSatusAlipay
        riskControlSatusXm = rechargeBean.riskControlSatusXm
        riskControlSatusAlipayMicro = rechargeBean.riskControlSatusAlipayMicro
        maxRechargeAmount =if(rechargeBean.maxRechargeAmount.isNullOrEmpty()) "20000"  else rechargeBean.maxRechargeAmount
        initRechargeType(this, BigDecimal(availableBalance), BigDecimal(taotalPayAmount), maxRechargeAmount,riskControlSatusWx,riskControlSatusAlipay,riskControlSatusXm,riskControlSatusAlipayMicro)
    }

    /**
     * Sets option visibility, the default choice, the amount shown and every selection listener.
     * payType and payAmout here are locals shared by the listeners below; the field payType
     * changes only when the commit button calls recharge.
     */
    fun initRechargeType( activity:Activity, availableBalance:BigDecimal, taotalPayAmount:BigDecimal,maxRechargeAmount:String="20000",riskControlSatusWx:Boolean,riskControlSatusAlipay:Boolean,riskControlSatusXm:Boolean,riskControlSatusAlipayMicro:Boolean ) {
        var payAmout= BigDecimal("0")
        if (riskControlSatusXm) {
            rl_recharge_wechat_xm.visibility = View.VISIBLE
        } else {
            rl_recharge_wechat_xm.visibility = View.GONE
        }

        if (riskControlSatusWx) {
            rl_recharge_wechat.visibility = View.VISIBLE
        } else {
            rl_recharge_wechat.visibility = View.GONE
        }

        if (riskControlSatusAlipayMicro) {
            isMinAppAlipay = true
            rl_recharge_ali_mini.visibility = View.VISIBLE
        } else {
            rl_recharge_ali_mini.visibility = View.GONE
        }

        if (riskControlSatusAlipay) {
            rl_recharge_ali.visibility = View.VISIBLE
        } else {
            rl_recharge_ali.visibility = View.GONE
        }

        // A balance of zero or less disables the balance option and greys it out.
        if ("$availableBalance".toFloat() <= 0) {
            recharge_amount_select.setNoCheckedDrawable(R.mipmap.pay_un_select)
            recharge_amount_select.isCheck = false
            recharge_amount_select.isEnabled = false
            recharge_amount_img.setImageResource(R.mipmap.amount_pay_default)
            recharge_amount.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
            recharge_amount_tv.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
            recharge_use_tv.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
            recharge_amount.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
        }

        var payType = ""
        var availableMoreTaotalPay = false
        // The balance covers the total, so the order is paid from balance with payType "0".
        // payAmout holds the total, but the button shows 0.00 because nothing is paid online.
        if ("$availableBalance".toFloat() >= "$taotalPayAmount".toFloat()) {
            availableMoreTaotalPay = true
            // If the total is above maxRechargeAmount, or every online option is off, balance is
            // forced on and all online options are disabled and greyed out.
            if ("$taotalPayAmount".toFloat() > maxRechargeAmount.toFloat() ||
                    (!riskControlSatusWx && !riskControlSatusAlipay && !riskControlSatusXm && !riskControlSatusAlipayMicro)) {
                recharge_amount_select.isCheck = true
                recharge_amount_select.isEnabled = false
                recharge_wechat_select.isCheck = false
                recharge_wechat_select.isEnabled = false
                recharge_wechat_img.setImageResource(R.mipmap.weixin_pay_default)
                recharge_wechat.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
                recharge_wechat_xm_select.isCheck = false
                recharge_wechat_xm_select.isEnabled = false
                recharge_wechat_xm_img.setImageResource(R.mipmap.weixin_pay_default)
                recharge_wechat_xm.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
                recharge_ali_select.isCheck = false
                recharge_ali_select.isEnabled = false
                recharge_ali_img.setImageResource(R.mipmap.zhifubao_pay_default)
                recharge_ali.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
                recharge_ali_mini_select.isCheck = false
                recharge_ali_mini_select.isEnabled = false
                recharge_ali_mini_img.setImageResource(R.mipmap.zhifubao_pay_default)
                recharge_ali_mini.setTextColor(activity.getResources().getColor(R.color.tv_text_9))
            }
            payType = "0"
            payAmout = taotalPayAmount
            recharge_commit.setText("确认支付" + formatMoney(activity, "0.00"))
        } else {
            // The balance falls short, so one online option is preselected in the order "1", "3",
            // "2", then "4", and the button shows total minus balance. Example: total 150.00,
            // balance 50.00 and the Wx flag on give payType "1" and 100.00.
            availableMoreTaotalPay = false
            if (riskControlSatusWx) {
                payType = "1"
                recharge_wechat_select.isCheck = (true)
            } else if (riskControlSatusXm) {
                payType = "3"
                recharge_wechat_xm_select.isCheck = (true)
            } else if (riskControlSatusAlipay) {
                payType = "2"
                recharge_ali_select.isCheck = (true)
            } else {
                payType = "4"
                recharge_ali_mini_select.isCheck = (true)
            }
            // Above maxRechargeAmount the balance stays checked and disabled, so the user cannot
            // uncheck it to raise the online amount to the full total.
            if ("$taotalPayAmount".toFloat() > maxRechargeAmount.toFloat()) {
                recharge_amount_select.isCheck = true
                recharge_amount_select.isEnabled = false
            }
            payAmout = taotalPayAmount.subtract(availableBalance)
            recharge_commit.setText("确认支付" + formatMoney(activity, "$payAmout"))
        }
        recharge_amount.setText(formatMoney(activity, "$availableBalance"))
        // The balance toggle hands its decision about type and amount to
        // OrderCashRechargeTypeListener.
        recharge_amount_select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: Boolean) {
                // The listener works on shared holders; the picked type and amount are copied back.
                val type = Ref.ObjectRef<String>().apply { element = payType }
                val amount = Ref.ObjectRef<BigDecimal>().apply { element = payAmout }
                OrderCashRechargeTypeListener(this@OrderCashActivity, Ref.BooleanRef().apply { element = availableMoreTaotalPay },
                        type, amount, taotalPayAmount, activity, availableBalance).onCheckedChanged(p0)
                payType = type.element
                payAmout = amount.element
            }

        })
        // When balance covers the total, picking this option makes it the only choice and pays the
        // full total online. When balance falls short, only the online options become exclusive,
        // and the amount depends on the balance box: 150 − 50 = 100 with balance checked, 150
        // without.
        recharge_wechat_select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: Boolean) {
                if (availableMoreTaotalPay) {
                    payType = "1"
                    checkSingleSelect(recharge_wechat_select, recharge_amount_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    payAmout = taotalPayAmount
                    recharge_commit.setText("确认支付" + formatMoney(activity, "$payAmout"))
                } else {
                    payType = "1"
                    payAmout = if (recharge_amount_select.isIsCheck) taotalPayAmount.subtract(availableBalance) else taotalPayAmount
                    checkWechatAndAliSingleSelect(recharge_wechat_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    recharge_commit.setText("确认支付" + formatMoney(activity, "$payAmout"))
                }
            }

        })
        // Same rules as the option above, with payType "3".
        recharge_wechat_xm_select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: Boolean) {
                if (availableMoreTaotalPay) {
                    payType = "3"
                    checkSingleSelect(recharge_wechat_xm_select, recharge_amount_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    payAmout = taotalPayAmount
                    recharge_commit.setText("确认支付" + formatMoney(activity, "$payAmout"))
                } else {
                    payType = "3"
                    payAmout = if (recharge_amount_select.isIsCheck) taotalPayAmount.subtract(availableBalance) else taotalPayAmount
                    checkWechatAndAliSingleSelect(recharge_wechat_xm_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    recharge_commit.setText("确认支付" + formatMoney(activity, "$payAmout"))
                }
            }

        })
        // Same rules, with payType "2"; the button text goes through showPayText.
        recharge_ali_select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: Boolean) {
                if (availableMoreTaotalPay) {
                    payType = "2"
                    checkSingleSelect(recharge_ali_select, recharge_amount_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    payAmout = taotalPayAmount
                    showPayText(activity, payAmout, recharge_commit)
                } else {
                    payType = "2"
                    payAmout = if (recharge_amount_select.isIsCheck) taotalPayAmount.subtract(availableBalance) else taotalPayAmount
                    checkWechatAndAliSingleSelect(recharge_ali_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    showPayText(activity, payAmout, recharge_commit)
                }
            }

        })
        // Same rules, with payType "4".
        recharge_ali_mini_select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: Boolean) {
                if (availableMoreTaotalPay) {
                    payType = "4"
                    checkSingleSelect(recharge_ali_mini_select, recharge_amount_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    payAmout = taotalPayAmount
                    showPayText(activity, payAmout, recharge_commit)
                } else {
                    payType = "4"
                    payAmout = if (recharge_amount_select.isIsCheck) taotalPayAmount.subtract(availableBalance) else taotalPayAmount
                    checkWechatAndAliSingleSelect(recharge_ali_mini_select, recharge_wechat_select, recharge_wechat_xm_select, recharge_ali_select, recharge_ali_mini_select)
                    showPayText(activity, payAmout, recharge_commit)
                }
            }

        })
        // Sends whatever type and amount the listeners set last; the amount goes as a BigDecimal
        // string.
        recharge_commit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                recharge(payType,payAmout.toString())
            }

        })
    }

    /**
     * Stores the type for rechargeOnlineSuccess, then branches. "0" pays the order from balance.
     * "3" and "4" hand off to the mini programs with the order id. Any other type ("1" or "2" from
     * the listeners) requests an online recharge, whose answer arrives in rechargeOnlineSuccess.
     */
    private fun recharge(payType: String, payAmout: String) {
        this.payType = payType

        when {
            "0" == payType -> {
                val url = if(payOrderType == "1") "https://api.shop.example/order/send/" else "https://api.shop.example/order/supplier/send/"
                rechargePresenter.rechargeOrder(url, orderId,{
                    notifyReceivers("change_order_list", type = 2)
                    notifyReceivers("balance_account")
                    gotoPaySuccessActivity(this, payOrderType, orderId, taotalPayAmount)
                    finish()
                })
            }
            "3" == payType -> {//微信小程序支付
                // The same flag is stored on the "4" path and in rechargeOnlineSuccess.
                putSharedPreString("SP_WX_ZFB_PAY_TYPE","1")
                toWXMiniAppPay("3",payAmout,payOrderType,orderId)
            }
            "4" == payType -> {//支付宝小程序支付
                putSharedPreString("SP_WX_ZFB_PAY_TYPE","1")
                startZhiFubaoMinApp(this,payAmout,"3",payOrderType,orderId)
            }
            else -> rechargePresenter.rechageOnLine("https://api.shop.example/transfer/onlineRecharge/", payType, payAmout, payOrderType = payOrderType, orderId = orderId)
        }
    }

    /**
     * Saving paymentId switches later polling to the payment-status check. Type "2" passes
     * orderStr to PayUtils.aliPay; type "1" passes the whole bean to wXPayPay and stores its
     * appId.
     */
    override fun rechargeOnlineSuccess(rechargeBean: RechargeBean) {
        putSharedPreString("SP_WX_ZFB_PAY_TYPE","1")
        paymentId = rechargeBean.paymentId
        if ("2" == payType) {
            PayUtils(this@OrderCashActivity).aliPay(rechargeBean.orderStr)
        } else if ("1" == payType) {
            PayUtils(this@OrderCashActivity).wXPayPay(rechargeBean)
            putSharedPreString("SP_WX_PAY_APP_ID", rechargeBean.appId)
        }
    }

    /**
     * A status of "0" leaves the poll running for the next tick. Any other status is treated as
     * paid: polling stops, the wait dialog closes, the lists refresh and the success page opens.
     */
    override fun rechargeCheckPayStatusSuccess(payStatus: String, mOrderId: String, payAmount: String) {
        if ("0" == payStatus) {
            return
        }
        stopHandler()
        resetDialog()
        notifyReceivers("change_order_list", type = 2)
        notifyReceivers("balance_account")
        gotoPaySuccessActivity(this, payOrderType, orderId, taotalPayAmount)
        finish()
    }

    /**
     * An error ends polling at once and shows errorMsg in a dialog; the page stays open.
     */
    override fun rechargeCheckPayStatusError(errorMsg: String) {
        stopHandler()
        resetDialog()
        createMsgDialog(this, "温馨提示", errorMsg, false)
    }


    /**
     * The return notification starts a fresh order check; other types are left to the base class.
     */
    override fun receive(type: String, values: List<String>?, stringValue: String, intValue: Int, `object`: Any?) {
        super.receive(type, values, stringValue, intValue, `object`)
        when (type) {
            "NOTIFY_RECHARGE_REBACK_ORDER_DETAIL" -> {
                checkOrderPay()
            }
        }
    }

    /**
     * On success the order list goes to reFreshPayView. A failed request is handled as a closed
     * order and shows the re-order dialog.
     */
    private fun checkOrderPay() {
        deliveryOrderPresenter.orderList("https://api.shop.example/order/list/", id = orderId, orderStatus = "-1",
                success = {
                    reFreshPayView(it)
                }, failure = {
            showReOrderDialog()
        })

    }

    /**
     * Receives the order list after a return notification or from polling. First the countdown is
     * cancelled and any timeout dialog closed. Then status 1 or 3 leads to the success page, 17 or
     * 24 to the re-order dialog, and any other status starts polling anew for 60 s with the wait
     * dialog. An empty list changes nothing after those first two steps.
     */
    private fun reFreshPayView(it: PageDataBean<OrderListBean>) {
        resetTime()
        if (this::timeOutDialog.isInitialized && timeOutDialog.isShowing) {
            timeOutDialog.dismiss()
        }

        if(it.list.isNotEmpty() && it.list.size > 0) {
            when{
                it.list[0].status == 1 || it.list[0].status == 3 ->{
                    notifyReceivers("change_order_list", type = 2)
                    notifyReceivers("balance_account")
                    gotoPaySuccessActivity(this, payOrderType, orderId, taotalPayAmount)
                    finish()
                }
                it.list[0].status == 17 || it.list[0].status == 24 ->{
                    showReOrderDialog()
                }
                else -> {
                    recharge_time_tv.setText("订单支付中")
                    mHandlerWork = true
                    mMsgCountDown = 60
                    // Queued ticks are removed first, so calling this again does not start a
                    // second poll chain next to the first.
                    mHandler.removeMessages(0)
                    payDialog.show()
                    mHandler.sendEmptyMessage(0)
                }
            }
        }

    }

    /**
     * Not cancelable: confirm opens AccountActivity and finishes this page, and cancel starts a
     * re-order.
     */
    private fun showReOrderDialog() {
        recharge_time_tv.setText("订单超时自动关闭")
        createMsgDialog1(this,"温馨提示", "您的支付时间过长，订单已超时自动关闭了，您支付的钱已充值到您的钱包中。", click2Content = "钱包", click1Content = "重新下单", confirm = View.OnClickListener {
            jumpNewPageAndFinish(this, AccountActivity::class.java)
        }, cancel = View.OnClickListener {
            reNewCommitOrder()
        }).setCancelable(false)
    }

    fun showPayText(activity: Activity, payAmout: BigDecimal, commit: Button) {
        recharge_commit.setText("确认支付" + formatMoney(activity, payAmout.toString()))
    }

    /**
     * The back key opens the leave dialog through clickBack and returns false instead of reaching
     * super.onKeyDown.
     */
    override
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                clickBack()
                return false
            }
            else -> {
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Time left uses the device clock: the seconds from getNextSeconds(now) to endTime, so 15
     * minutes left gives 900, split into hours, minutes and seconds for the message. Confirm gives
     * up payment: lists get type 1, the order list opens and this page finishes. Cancel keeps the
     * page open.
     */
    override fun clickBack() {
        val currentTime = getNextSeconds(Date()).time
        val leaveTime = (endTime!!.time - currentTime) / 1000
        createMsgDialog1(this,"温馨提示", "您的订单" + getHoursForSecond(leaveTime) + ":" + getMinutesForSecond(leaveTime) +
                ":" + getSecondsForSecond(leaveTime) + "内未支付将被关闭，请尽快完成支付。", click2Content = "放弃支付", click1Content = "继续支付", confirm = View.OnClickListener {
            notifyReceivers("change_order_list", type = 1)
            jumpNewPageFromLeft(this, OrderListActivity::class.java)
            finish()
        }, cancel = View.OnClickListener {
            // 继续支付：停留在当前页面
        })
    }

    /**
     * Cancels the countdown, closes the wait dialog and drops queued poll ticks, so none of them
     * starts new work on a destroyed page.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetTime()
        resetDialog()
        stopHandler()
    }

    /**
     * Cancel and purge drop pending runs; setting timer to null makes later calls here do nothing.
     */
    internal fun resetTime(){
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    internal fun resetDialog(){
        if (payDialog != null && payDialog.isShowing) {
            payDialog.dismiss()
        }
    }

    /**
     * Clearing the flag also turns a tick that is already being handled into a no-op;
     * removeMessages drops the one still queued.
     */
    internal fun stopHandler(){
        mHandlerWork = false
        mHandler.removeMessages(0)
    }
}
