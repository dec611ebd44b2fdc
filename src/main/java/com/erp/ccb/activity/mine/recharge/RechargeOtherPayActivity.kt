/*
 * Shows a payment QR code so another person can pay a recharge, and polls the payment status until
 * it changes. initData reads the payment id, QR image URL, pay type and amount from the intent,
 * then sets the labels and loads the image. doTimeTask attaches the presenter and starts a Timer
 * that asks for the status every 3 seconds. Both presenter callbacks stop the timer: a success
 * callback with a non-"0" status moves on to RechargeCallbackActivity, and an error shows a
 * dialog. onDestroy stops the timer before it detaches the presenter.
 */
package com.erp.ccb.activity.mine.recharge

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.rechargeMoney
import com.belteno.ccb.R
import java.util.Timer
import java.util.TimerTask

/**
 * 他人代付：展示付款二维码并轮询支付状态
 */
class RechargeOtherPayActivity : BaseActivity(), RechargeView {
    /**
     * Non-null only while polling. clearTimer sets it back to null, and each tick checks it, so a
     * tick already queued on the UI thread does nothing once polling has stopped.
     */
    var timer: Timer? = null
    val rechargePresenter: RechargePresenter = RechargePresenter()
    private var payType: String = ""
    private var payAmount: String = ""
    private var payName: String = ""
    private var qrCodeImgUrl: String = ""
    var paymentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_other)
        toolbarStyle(0, "他人代付", null, null, null, true, false, 0, null, false, 0, false)
        initData()
    }

    private fun initData() {
        // Every extra is read with !!, so a caller that leaves one out crashes here.
        // RechargeSelectActivity writes all four under these same keys.
        paymentId = intent.getStringExtra(BUNDLE_PAY_PAYMENT_ID)!!
        qrCodeImgUrl = intent.getStringExtra(BUNDLE_PAY_OTHER_QR)!!
        payType = intent.getStringExtra(BUNDLE_PAY_OTHER_TYPE)!!
        payAmount = intent.getStringExtra(BUNDLE_PAY_OTHER_AMOUNT)!!
        // Only "1" gets the WeChat label. Any other value, including an empty one, gets the Alipay
        // label and blue text.
        if ("1" == payType) {
            payName = "微信"
        } else {
            payName = "支付宝"
            findViewById<TextView>(R.id.recharge_other_pay_content).setTextColor(resources.getColor(R.color.blue))
        }
        val rechargeMoneyTV = findViewById<TextView>(R.id.recharge_money_tv)
        rechargeMoneyTV.text = "￥" + payAmount
        val rechargeOtherPayContent = findViewById<TextView>(R.id.recharge_other_pay_content)
        rechargeOtherPayContent.text = payName

        val rechargeOtherPayOptions1 = findViewById<TextView>(R.id.recharge_other_pay_options1)
        // Each hint gets a red bold asterisk in front of the string resource.
        rechargeOtherPayOptions1.text = Html.fromHtml("<strong><font size=\"3\" color=\"red\">*</font></strong><font>" +
                getString(R.string.recharge_other_pay_options1) + "</font>")
        val rechargeOtherPayOptions2 = findViewById<TextView>(R.id.recharge_other_pay_options2)
        rechargeOtherPayOptions2.text = Html.fromHtml("<strong><font size=\"3\" color=\"red\">*</font></strong><font>" +
                getString(R.string.recharge_other_pay_options2) + "</font>")
        val rechargeOtherPayTime = findViewById<TextView>(R.id.recharge_other_pay_time)
        rechargeOtherPayTime.text = Html.fromHtml("<font>请在</font><font size=\"3\" color=\"red\">5分钟</font><font>内完成支付</font>")
        PUBLIC_IMAGE_LOADER
                .showImage(this, this.findViewById(R.id.recharge_qr_img), qrCodeImgUrl)
    }

    override fun doTimeTask() {
        rechargePresenter.attachView(this)
        timer = Timer()
        // The first check runs after 1 ms and then every 3000 ms. The request itself is posted to
        // the UI thread rather than run on the timer thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                try {
                    this@RechargeOtherPayActivity.runOnUiThread {
                        // Repeats the null check because this Runnable can run after clearTimer
                        // has already cancelled the timer.
                        if (null != timer) {
                            rechargePresenter.rechageCheckPayStatus("https://api.example/transfer/payStatus/", paymentId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 1, 3000)
    }

    override fun rechargeCheckPayStatusSuccess(payStatus: String, orderId: String, payAmount: String) {
        // Status "0" means not paid yet, so polling goes on. Any other status ends polling and
        // leaves the screen.
        if ("0" == payStatus) {
            return
        }
        clearTimer()
        // Stores the amount reported by the server in the shared rechargeMoney before this screen
        // finishes.
        rechargeMoney = payAmount
        jumpNewPageAndFinish(this@RechargeOtherPayActivity, RechargeCallbackActivity::class.java)
    }

    override fun rechargeCheckPayStatusError(errorMsg: String) {
        // Polling stops on the first error, so the dialog is not raised again on every 3-second
        // tick.
        clearTimer()
        createMsgDialog(this@RechargeOtherPayActivity, "温馨提示", errorMsg, false)
    }

    private fun clearTimer() {
        if (null != timer) {
            // cancel stops future ticks and purge drops the cancelled task. Nulling the field
            // makes later ticks and repeated clearTimer calls no-ops.
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }

    override fun onDestroy() {
        // The timer stops before the presenter detaches, so no new status request starts against a
        // detached view.
        clearTimer()
        super.onDestroy()
        rechargePresenter.detachView()
    }

}
