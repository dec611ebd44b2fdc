/*
 * Lets the user pay a transferred total from an account balance, an online WeChat or Alipay
 * payment, or a WeChat or Alipay mini program, and then waits for the outcome. The total, the
 * balance and the order kind arrive as intent extras. The presenter's risk-control reply then
 * decides which payment rows appear and which row starts selected. Row listeners keep the shared
 * type and payAmout in step with the commit button, and the commit tap dispatches by type. A
 * NOTIFY_RECHARGE_MEMBER broadcast starts a Handler loop that asks for the payment status every
 * three seconds, once an online payment has set paymentId, until the payment succeeds, fails or
 * runs out of time.
 */
package com.erp.ccb.activity.mine.order

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.gotoPaySuccessActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.PayUtils
import com.erp.ccb.util.checkSingleSelect
import com.erp.ccb.util.checkWechatAndAliSingleSelect
import com.erp.ccb.util.createPayWaitDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.startZhiFubaoMinApp
import com.erp.ccb.util.toWXMiniAppPay
import com.belteno.ccb.R

import java.math.BigDecimal
import java.util.Date
import java.util.Timer

class PayTypeSelectActivity : BaseActivity(), RechargeView {

    /**
     * Presenter used for every request on this screen; it is attached to this view only in
     * doTimeTask.
     */
    private val rechargePresenter = RechargePresenter()

    /**
     * Limit as a decimal string. When the total exceeds it, the balance row is forced on and
     * locked. It is replaced by the server value when one is returned, and reset to 20000
     * otherwise.
     */
    var maxRechargeAmount = "20000"
    /**
     * Risk-control flags from the server; true shows the matching payment row. Xm controls the
     * WeChat mini program row (type "3") and AlipayMicro controls the Alipay mini program row
     * (type "4"). rechargeRiskControlSuccess overwrites them before initRechargeType reads them.
     */
    private var riskControlSatusAlipay = true
    private var riskControlSatusWx = true
    private var riskControlSatusXm = true
    private var riskControlSatusAlipayMicro = true
    private var isMinAppAlipay = false
    /**
     * Total and balance are kept as decimal strings from the intent and parsed into BigDecimal
     * when the risk-control reply arrives. The total is also the amount shown on the success page
     * after polling.
     */
    private var taotalPayAmount = "0"
    private var availableBalance = "0"
    /**
     * Order kind from the intent. "3" and "4" are the only values for which a balance payment
     * sends a request; other values are passed on to the gateways and to the success page.
     */
    private var payOrderType = ""
    /**
     * Set from the online-recharge reply; while it is empty the polling loop sends nothing and
     * stops.
     */
    private var paymentId = ""

    /**
     * Drives the status-polling loop with message 0; created in initHandler.
     */
    private lateinit var mHandler: Handler
    /**
     * Checked on every tick; stopHandler clears it so a tick that still runs becomes a no-op.
     */
    private var mHandlerWork = false
    /**
     * Wait dialog shown while polling and dismissed by resetDialog.
     */
    private lateinit var payDialog: Dialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData, because initData looks up views in it.
        setContentView(R.layout.activity_order_cash)
        initData()
        initListeners()
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.cart_back).setOnClickListener {
            clickBack()
        }
    }


    private fun initData() {
        val recharge_time_tv = findViewById<TextView>(R.id.recharge_time_tv)
        recharge_time_tv.visibility = View.GONE

        changeTransparent()
        // All three extras are required; a missing one throws here because of the non-null
        // assertion.
        taotalPayAmount = intent.getStringExtra("transferAmount")!!
        availableBalance = intent.getStringExtra("availableBalance")!!
        payOrderType = intent.getStringExtra("payOrderType")!!

        val recharge_total = findViewById<TextView>(R.id.recharge_total)

        recharge_total.formatProductPrice(taotalPayAmount)


        // Both lateinit fields are created here, so receive and onDestroy, which use them, find
        // them initialized.
        initHandler()
        payDialog = createPayWaitDialog(this)
    }

    private fun initHandler() {
        // The no-argument constructor binds the handler to the current thread's Looper, which is
        // the main thread during onCreate, so ticks, presenter calls and finish() all run there.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) { //倒计时
                    // A stopped loop, a finishing screen or a missing paymentId ends the loop here
                    // without rescheduling, so no further tick is queued.
                    if (!mHandlerWork) return
                    if (isFinishing) return
                    if (paymentId.isEmpty()) return
                    // The status request goes out on every tick, including the last one just
                    // before the screen closes. Its reply arrives in rechargeCheckPayStatusSuccess
                    // or rechargeCheckPayStatusError.
                    rechargePresenter.rechageCheckPayStatus("https://api.shop.example/transfer/payStatus/", paymentId)
                    // Worked count: starting at 60 and dropping by 3 per tick, the counter reads
                    // 60, 57, …, 3, 0. That sends 21 requests about 3 s apart, and the tick at 0
                    // gives up with a toast.
                    if (mMsgCountDown <= 0) {
                        mHandlerWork = false
                        finish()
                        showToast("支付失败，请稍后试！")
                    } else {
                        mMsgCountDown -= 3
                        mHandler.sendEmptyMessageDelayed(0, 3000)
                    }
                }

            }
        }


    }


    /**
     * Reset to 60 each time a polling run starts, so every run on the same screen gets the full
     * count.
     */
    private var mMsgCountDown = 60

    private fun checkOrderTime(endTime: Date, currentTime: Date): Boolean {
        return endTime.after(currentTime)
    }


    private var timer: Timer? = null

    /**
     * Attaches this activity as the presenter's view and asks for the risk-control flags; the
     * reply in rechargeRiskControlSuccess builds the payment rows.
     */
    override fun doTimeTask() {
        super.doTimeTask()
        rechargePresenter.attachView(this)
        rechargePresenter.rechageriskControl("https://api.shop.example/transfer/riskControlStatus/")
    }

    override fun rechargeRiskControlSuccess(rechargeBean: RechargeBean) {
        riskControlSatusWx = rechargeBean.riskControlSatusWx
        riskControlSatusAlipay = rechargeBean.riskControlSatusAlipay
        riskControlSatusXm = rechargeBean.riskControlSatusXm
        riskControlSatusAlipayMicro = rechargeBean.riskControlSatusAlipayMicro
        // A null or empty limit falls back to 20000, so the later toFloat() never sees an empty
        // string.
        if (rechargeBean.maxRechargeAmount.isNullOrEmpty()) {
            maxRechargeAmount = "20000"
        } else {
            maxRechargeAmount = rechargeBean.maxRechargeAmount!!
        }
        // BigDecimal throws on a string that is not a decimal number; both strings come straight
        // from the intent extras.
        val decimal = BigDecimal(availableBalance)
        val decimal1 = BigDecimal(taotalPayAmount)
        // riskControlSatusAlipayMicro is not among the arguments, so initRechargeType reads that
        // field directly.
        initRechargeType(this, decimal, decimal1, maxRechargeAmount, riskControlSatusWx, riskControlSatusAlipay, riskControlSatusXm)

    }


    /**
     * The parameters shadow the same-named fields. type and payAmout are locals captured by every
     * listener below, so a tap on any row changes what the commit button later sends.
     * availableMoreTaotalPay fixes each listener's mode: when the balance covers the total, the
     * rows act as one exclusive choice; otherwise the balance combines with one channel.
     */
    fun initRechargeType(activity: Activity, availableBalance: BigDecimal, taotalPayAmount: BigDecimal, maxRechargeAmount: String = "20000", riskControlSatusWx: Boolean, riskControlSatusAlipay: Boolean, riskControlSatusXm: Boolean = true) {

        var payAmout = BigDecimal("0")
        var type = ""
        var availableMoreTaotalPay = false
        // Each flag only shows or hides its row; select states are set further down.
        if (riskControlSatusXm) {//判断是否开启此功能
            findViewById<ConstraintLayout>(R.id.rl_recharge_wechat_xm).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.rl_recharge_wechat_xm).visibility = View.GONE
        }

        if (riskControlSatusWx) {
            findViewById<ConstraintLayout>(R.id.rl_recharge_wechat).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.rl_recharge_wechat).visibility = View.GONE
        }
        if (riskControlSatusAlipayMicro) {
            isMinAppAlipay = true
            findViewById<ConstraintLayout>(R.id.rl_recharge_ali_mini).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.rl_recharge_ali_mini).visibility = View.GONE
        }

        if (riskControlSatusAlipay) {
            findViewById<ConstraintLayout>(R.id.rl_recharge_ali).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.rl_recharge_ali).visibility = View.GONE
        }

        // With no positive balance, the balance row is unchecked, disabled and greyed out, leaving
        // only the channel rows.
        if (availableBalance.toString().toFloat() <= 0) {
            findViewById<VelveVoImageState>(R.id.recharge_amount_select).setNoCheckedDrawable(R.mipmap.pay_un_select)
            findViewById<VelveVoImageState>(R.id.recharge_amount_select).setCheck(false)
            findViewById<VelveVoImageState>(R.id.recharge_amount_select).isEnabled = false
            findViewById<ImageView>(R.id.recharge_amount_img).setImageResource(R.mipmap.amount_pay_default)
            findViewById<TextView>(R.id.recharge_amount).setTextColor(activity.resources.getColor(R.color.tv_text_9))
            findViewById<TextView>(R.id.recharge_amount_tv).setTextColor(activity.resources.getColor(R.color.tv_text_9))
            findViewById<TextView>(R.id.recharge_use_tv).setTextColor(activity.resources.getColor(R.color.tv_text_9))
            findViewById<TextView>(R.id.recharge_amount).setTextColor(activity.resources.getColor(R.color.tv_text_9))
        }

        // The balance covers the total (compared as Float): type "0" is preselected, paying the
        // full total, and the button shows no amount.
        if (availableBalance.toString().toFloat() >= taotalPayAmount.toString().toFloat()) {
            availableMoreTaotalPay = true
            // Forced balance-only case: the total exceeds the limit, or all four channel flags are
            // off. For example, with balance 500, total 300 and limit 200, the balance is checked
            // and locked, and every channel is unchecked and disabled.
            if (taotalPayAmount.toString().toFloat() > maxRechargeAmount.toFloat() || (!riskControlSatusWx && !riskControlSatusAlipay && !riskControlSatusXm && !riskControlSatusAlipayMicro)) {//大于最大充值金额
                findViewById<VelveVoImageState>(R.id.recharge_amount_select).setCheck(true)
                findViewById<VelveVoImageState>(R.id.recharge_amount_select).isEnabled = false
                //余额抵用，屏蔽其他支付方式
                findViewById<VelveVoImageState>(R.id.recharge_wechat_select).setCheck(false)
                findViewById<VelveVoImageState>(R.id.recharge_wechat_select).isEnabled = false
                findViewById<ImageView>(R.id.recharge_wechat_img).setImageResource(R.mipmap.weixin_pay_default)
                findViewById<TextView>(R.id.recharge_wechat).setTextColor(activity.resources.getColor(R.color.tv_text_9))

                //余额抵用，屏蔽其他支付方式
                findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select).setCheck(false)
                findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select).isEnabled = false
                findViewById<ImageView>(R.id.recharge_wechat_xm_img).setImageResource(R.mipmap.weixin_pay_default)
                findViewById<TextView>(R.id.recharge_wechat_xm).setTextColor(activity.resources.getColor(R.color.tv_text_9))

                //余额抵用，屏蔽其他支付方式
                findViewById<VelveVoImageState>(R.id.recharge_ali_select).setCheck(false)
                findViewById<VelveVoImageState>(R.id.recharge_ali_select).isEnabled = false
                findViewById<ImageView>(R.id.recharge_ali_img).setImageResource(R.mipmap.zhifubao_pay_default)
                findViewById<TextView>(R.id.recharge_ali).setTextColor(activity.resources.getColor(R.color.tv_text_9))

                //余额抵用，屏蔽其他支付方式
                findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select).setCheck(false)
                findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select).isEnabled = false
                findViewById<ImageView>(R.id.recharge_ali_mini_img).setImageResource(R.mipmap.zhifubao_pay_default)
                findViewById<TextView>(R.id.recharge_ali_mini).setTextColor(activity.resources.getColor(R.color.tv_text_9))

            }
            // type "0" is set even when not forced, although this branch sets the balance row's
            // check state only in the forced case.
            payAmout = taotalPayAmount
            type = "0"

            findViewById<Button>(R.id.recharge_commit).text = "确认支付"
        } else {
            // The balance falls short of the total, so the first enabled channel is preselected in
            // the order WeChat (1), WeChat mini program (3), Alipay (2). If none of those three is
            // on, the Alipay mini program row (4) is chosen.
            availableMoreTaotalPay = false
            if (riskControlSatusWx) {//微信  判断是否开启此功能
                type = "1"
                findViewById<VelveVoImageState>(R.id.recharge_wechat_select).setCheck(true)
            } else if (riskControlSatusXm) {//微信  判断是否开启此功能
                type = "3"
                findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select).setCheck(true)
            } else if (riskControlSatusAlipay) {//支付宝
                type = "2"
                findViewById<VelveVoImageState>(R.id.recharge_ali_select).setCheck(true)
            } else {
                type = "4"
                findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select).setCheck(true)
            }

            // Over the limit, the balance row is checked and disabled so the user cannot uncheck
            // it, while the channel rows stay selectable.
            if (taotalPayAmount.toString().toFloat() > maxRechargeAmount.toFloat()) {//大于最大充值金额
                findViewById<VelveVoImageState>(R.id.recharge_amount_select).setCheck(true)
                findViewById<VelveVoImageState>(R.id.recharge_amount_select).isEnabled = false
            }
            // The starting amount deducts the balance: balance 30 and total 100 give 70 on the
            // button. A zero or negative balance yields the total or more.
            payAmout = taotalPayAmount.subtract(availableBalance)

            findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
        }
        findViewById<TextView>(R.id.recharge_amount).text = formatMoney(activity, availableBalance.toString())

        // it is the row's new check state. In covering mode the balance becomes the only selection
        // and the button shows 0.00, while payAmout stays the total and is sent with type "0". In
        // short mode, toggling the balance only moves payAmout between total minus balance and the
        // total, and type stays on the chosen channel.
        findViewById<VelveVoImageState>(R.id.recharge_amount_select).setListener {
            if (availableMoreTaotalPay) {
                type = "0"
                checkSingleSelect(findViewById(R.id.recharge_amount_select), findViewById(R.id.recharge_amount_select), findViewById(R.id.recharge_wechat_select), findViewById(R.id.recharge_wechat_xm_select), findViewById(R.id.recharge_ali_select),findViewById(R.id.recharge_ali_mini_select))
                payAmout = taotalPayAmount
                findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, "0.00")
            } else {
                payAmout = if (it) {//余额勾选了
                    taotalPayAmount.subtract(availableBalance)
                } else {
                    taotalPayAmount
                }

                findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
            }
        }

        // Channel rows share one pattern. In covering mode, checkSingleSelect gets this row first
        // and then all five rows, and the full total is charged. In short mode, the amount follows
        // the balance row's current check, and checkWechatAndAliSingleSelect gets this row and the
        // four channel rows only. The balance row is left out of that call, so it can stay
        // combined with the channel.
        findViewById<VelveVoImageState>(R.id.recharge_wechat_select).setListener {
            if (availableMoreTaotalPay) {
                type = "1"
                checkSingleSelect(findViewById(R.id.recharge_wechat_select), findViewById(R.id.recharge_amount_select), findViewById(R.id.recharge_wechat_select), findViewById(R.id.recharge_wechat_xm_select), findViewById(R.id.recharge_ali_select),findViewById(R.id.recharge_ali_mini_select))
                payAmout = taotalPayAmount
                findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
            } else {
                type = "1"
                payAmout = if (findViewById<VelveVoImageState>(R.id.recharge_amount_select).isIsCheck()) {//余额勾选了
                    taotalPayAmount.subtract(availableBalance)
                } else {
                    taotalPayAmount
                }

                checkWechatAndAliSingleSelect(findViewById<VelveVoImageState>(R.id.recharge_wechat_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select), findViewById<VelveVoImageState>(R.id.recharge_ali_select), findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select))
                findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
            }
        }

        // Same pattern as the WeChat row, with type "3", which recharge sends to the WeChat mini
        // program.
        findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select).setListener {
            if (availableMoreTaotalPay) {
                type = "3"
                checkSingleSelect(findViewById(R.id.recharge_wechat_xm_select), findViewById(R.id.recharge_amount_select), findViewById(R.id.recharge_wechat_select), findViewById(R.id.recharge_wechat_xm_select), findViewById(R.id.recharge_ali_select),findViewById(R.id.recharge_ali_mini_select))
                payAmout = taotalPayAmount

                findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
            } else {
                type = "3"
                payAmout = if (findViewById<VelveVoImageState>(R.id.recharge_amount_select).isIsCheck()) {//余额勾选了
                    taotalPayAmount.subtract(availableBalance)
                } else {
                    taotalPayAmount
                }

                checkWechatAndAliSingleSelect(findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select), findViewById<VelveVoImageState>(R.id.recharge_ali_select), findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select))

                findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
            }
        }

        // Same pattern with type "2"; showPayText writes the same label that the WeChat listeners
        // build inline.
        findViewById<VelveVoImageState>(R.id.recharge_ali_select).setListener {
            if (availableMoreTaotalPay) {
                type = "2"
                checkSingleSelect(findViewById(R.id.recharge_ali_select), findViewById(R.id.recharge_amount_select), findViewById(R.id.recharge_wechat_select), findViewById(R.id.recharge_wechat_xm_select), findViewById(R.id.recharge_ali_select),findViewById(R.id.recharge_ali_mini_select))

                payAmout = taotalPayAmount
                showPayText(activity, payAmout, findViewById(R.id.recharge_commit))
            } else {
                type = "2"
                payAmout = if (findViewById<VelveVoImageState>(R.id.recharge_amount_select).isIsCheck()) {//余额勾选了
                    taotalPayAmount.subtract(availableBalance);
                } else {
                    taotalPayAmount;
                }

                checkWechatAndAliSingleSelect(findViewById<VelveVoImageState>(R.id.recharge_ali_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select), findViewById<VelveVoImageState>(R.id.recharge_ali_select), findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select))
                showPayText(activity, payAmout, findViewById(R.id.recharge_commit))

            }
        }

        // Same pattern with type "4", which recharge sends to the Alipay mini program.
        findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select).setListener {
            if (availableMoreTaotalPay) {
                type = "4"
                checkSingleSelect(findViewById(R.id.recharge_ali_mini_select), findViewById(R.id.recharge_amount_select), findViewById(R.id.recharge_wechat_select), findViewById(R.id.recharge_wechat_xm_select), findViewById(R.id.recharge_ali_select),findViewById(R.id.recharge_ali_mini_select))

                payAmout = taotalPayAmount
                showPayText(activity, payAmout, findViewById(R.id.recharge_commit))
            } else {
                type = "4"
                payAmout = if (findViewById<VelveVoImageState>(R.id.recharge_amount_select).isIsCheck()) {//余额勾选了
                    taotalPayAmount.subtract(availableBalance);
                } else {
                    taotalPayAmount;
                }

                checkWechatAndAliSingleSelect(findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_select), findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select), findViewById<VelveVoImageState>(R.id.recharge_ali_select), findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select))
                showPayText(activity, payAmout, findViewById(R.id.recharge_commit))

            }
        }

        // Sends the type and the amount held at the moment of the tap.
        findViewById<Button>(R.id.recharge_commit).setOnClickListener {
            recharge(type, payAmout.toString())
        }
    }


    /**
     * Kept so that rechargeOnlineSuccess, which receives only the reply, knows whether to start
     * Alipay or WeChat.
     */
    private var payType = ""
    private fun recharge(payType: String, recharge: String) {
        this.payType = payType
        // A balance payment sends a request only for order kinds "3" and "4"; for any other kind
        // the tap has no effect.
        if ("0" == payType) {//余额支付
            if (payOrderType == "3") {
                rechargeMember(recharge)
            } else if (payOrderType == "4") {
                rechargeNextMember(recharge)
            }
        } else if ("3" == payType) {//微信小程序支付

            // The mini program paths store "2" under SP_WX_ZFB_PAY_TYPE, as rechargeOnlineSuccess
            // does, but set no paymentId, so a later polling loop sends nothing for them.
            putSharedPreString("SP_WX_ZFB_PAY_TYPE", "2")
            toWXMiniAppPay("2", recharge, payOrderType)
        } else if ("4" == payType) {//支付宝小程序支付
            putSharedPreString("SP_WX_ZFB_PAY_TYPE", "2")
            startZhiFubaoMinApp(this, recharge, "2", payOrderType)
        } else {//线上支付
            // The remaining types, "1" or "2" from the rows above, go to the online-recharge
            // endpoint; the reply comes back in rechargeOnlineSuccess.
            rechargePresenter.rechageOnLine("https://api.shop.example/transfer/onlineRecharge/", payType, recharge, payOrderType = payOrderType)
        }

    }

    /**
     * On success, both member calls open the success page with kind "3", broadcast two refresh
     * notices and close this screen.
     */
    private fun rechargeMember(payAmount: String) {
        // A failed open call stops any polling that is running. The renew call below passes no
        // failure callback.
        rechargePresenter.rechageMember("https://api.shop.example/plusmember/open/update",true,success = {
            gotoPaySuccessActivity(this, "3", "",payAmount)
            notifyReceivers("NOTIFY_MEMBER_VERIFY")
            notifyReceivers("balance_account")
            finish()
        },failure = {
              stopHandler()
        })

    }



    private fun rechargeNextMember(payAmount: String) {
        // Same success handling as rechargeMember, used for order kind "4".
        rechargePresenter.rechageNextMember("https://api.shop.example/plusmember/renew/update",true,success = {
            gotoPaySuccessActivity(this, "3", "",payAmount)
            notifyReceivers("NOTIFY_MEMBER_VERIFY")
            notifyReceivers("balance_account")
            finish()
        })

    }

    /**
     * paymentId is stored first, so a poll started by a later NOTIFY_RECHARGE_MEMBER broadcast has
     * an id to query. Then the SDK flow for the type chosen at commit is launched.
     */
    override fun rechargeOnlineSuccess(rechargeBean: RechargeBean) {
        putSharedPreString("SP_WX_ZFB_PAY_TYPE", "2")
        paymentId = rechargeBean.paymentId
        if ("2" == payType) {//支付宝支付
            PayUtils(this).aliPay(rechargeBean.orderStr)
        } else if ("1" == payType) {//微信支付
            PayUtils(this).wXPayPay(rechargeBean)
            putSharedPreString("SP_WX_PAY_APP_ID", rechargeBean.appId)

        }
    }

    override fun rechargeCheckPayStatusSuccess(payStatus: String, mOrderId: String, payAmount: String) {
        // "0" means not yet paid, so this returns and the loop keeps running for the next tick.
        // Any other status counts as paid.
        if ("0" == payStatus) {// 0未支付
            return
        }
        // Stopping first keeps queued ticks from sending more requests or ending in the failure
        // toast after a success.
        stopHandler()
        resetDialog()
        notifyReceivers("NOTIFY_MEMBER_VERIFY")
        notifyReceivers("balance_account")
        // Member orders ("3" or "4") are reported as kind "3", and other kinds pass through; the
        // amount shown is the original total.
        gotoPaySuccessActivity(this, if (payOrderType == "3" || payOrderType == "4") {
            "3"
        } else {
            payOrderType
        }, "",taotalPayAmount)
        finish()
    }

    /**
     * A failed status check ends polling at once, without waiting for the next tick to retry.
     */
    override fun rechargeCheckPayStatusError(errorMsg: String) {
        stopHandler()
        resetDialog()
        createMsgDialog("温馨提示", errorMsg, false)
    }

    /**
     * NOTIFY_RECHARGE_MEMBER with tag "xm" is taken as paid and goes straight to the success path
     * with status "3", without a status request. Any other tag starts or restarts the poll.
     */
    override fun receive(type: String, list: List<String>?, tag: String, index: Int, any: Any?) {
        super.receive(type, list, tag, index, any)
        when (type) {
            "NOTIFY_RECHARGE_MEMBER" -> {
                if (tag.isNotEmpty() && tag == "xm"){
                    rechargeCheckPayStatusSuccess("3", "","")
                }else{
                    // removeMessages before sending keeps a repeated broadcast from running two
                    // loops at once, and the counter reset gives the new run its full time.
                    mHandlerWork = true
                    mMsgCountDown = 60
                    mHandler.removeMessages(0)
                    payDialog.show()
                    mHandler.sendEmptyMessage(0)
                }
            }
        }
    }


    /**
     * Writes the confirm label with the formatted amount to the button looked up as
     * recharge_commit.
     */
    fun showPayText(activity: Activity, payAmout: BigDecimal, commit: Button) {
        findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, payAmout.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog and clears the loop, so no tick runs against the destroyed screen.
        resetDialog()
        stopHandler()
    }

    private fun resetDialog() {
        // Dismisses only a showing dialog, so both the status callbacks and onDestroy can call
        // this.
        if (payDialog.isShowing) payDialog.dismiss()
    }


    /**
     * removeMessages drops a queued tick, and clearing the flag makes any tick that still runs
     * return at its first guard.
     */
    private fun stopHandler() {
        mHandlerWork = false
        mHandler.removeMessages(0)
    }




}
