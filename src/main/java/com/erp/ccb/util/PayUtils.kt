package com.erp.ccb.util

import android.app.Activity
import android.content.Intent
import com.alipay.sdk.app.PayTask
import com.erp.ccb.activity.mine.recharge.RechargeCallbackActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.belteno.ccb.R

/**
 * 在线支付：支付宝用订单串，微信用下单返回的预支付信息。
 * Which page hears about the result is chosen by SP_WX_ZFB_PAY_TYPE, written by the caller before
 * paying ("0" recharge, "1" order, "3" page payment, others membership).
 */
class PayUtils(private val mContext: Activity) {

    /**
     * Pays orderStr in Alipay off the main thread. resultStatus "9000" (paid) tells the page to
     * check the payment with the backend; anything else shows that it failed.
     */
    fun aliPay(orderStr: String) {
        Thread {
            val result = PayTask(mContext).payV2(orderStr, true)
            mContext.runOnUiThread { payResult("9000" == result["resultStatus"]) }
        }.start()
    }

    /**
     * Hands the prepay order of rechargeBean to WeChat Pay; WeChat answers the app itself. When
     * WeChat cannot take the request (not installed) it shows that the payment failed.
     */
    fun wXPayPay(rechargeBean: RechargeBean) {
        val api = WXAPIFactory.createWXAPI(mContext, rechargeBean.appId)
        api.registerApp(rechargeBean.appId)
        val req = PayReq()
        req.appId = rechargeBean.appId
        req.partnerId = rechargeBean.partnerId
        req.prepayId = rechargeBean.prepayId
        req.packageValue = rechargeBean.packageValue
        req.nonceStr = rechargeBean.nonceStr
        req.timeStamp = rechargeBean.timeStamp
        req.sign = rechargeBean.sign
        if (!api.sendReq(req)) payResult(false)
    }

    private fun payResult(paid: Boolean) {
        val type = getSharedPreString("SP_WX_ZFB_PAY_TYPE", "")
        if (!paid) {
            showToast(if ("0" == type) "充值失败" else "支付失败")
            return
        }
        when (type) {
            "0" -> {
                mContext.startActivity(Intent(mContext, RechargeCallbackActivity::class.java))
                mContext.overridePendingTransition(R.anim.activity_top_in, R.anim.activity_bottom_out)
            }
            "1" -> notifyReceivers("NOTIFY_RECHARGE_REBACK_ORDER_DETAIL", null, "isShow")
            "3" -> notifyReceivers("NOTIFY_RECHARGE_JD_PAY", null, "")
            else -> notifyReceivers("NOTIFY_RECHARGE_MEMBER", null, "")
        }
    }
}
