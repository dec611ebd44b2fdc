/*
 * Routes the payment method chosen for a PLUS purchase or renewal: balance ("0") calls
 * rechargeMember or rechargeNextMember, and other methods map rechargeType "1" to order type "3",
 * anything else to "4", then start a mini-program payment ("3" or "4") or an online recharge.
 */
package com.erp.ccb.activity.mine.member

import com.velvevo.pub.util.putSharedPreString
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.startZhiFubaoMinApp
import com.erp.ccb.util.toWXMiniAppPay

/**
 * 支付回调
 */
class PayTypeClickListener(
        private val activity: MemberPlusSelectActivity
) : InputClickListener {

    override fun onClick(payType: String, transferAmount: String) {
        // Set first so rechargeOnlineSuccess can later choose Alipay or WeChat from it.
        activity.payType = payType
        if ("0" == payType) { //余额
            if (activity.rechargeType == "1") {
                activity.rechargeMember(transferAmount)
            } else {
                activity.rechargeNextMember(transferAmount)
            }
        } else { //其他
            val rechargeUsegeType = if (activity.rechargeType == "1") "3" else  "4"
            if ("3" == payType) { //小程序微信支付
                putSharedPreString("SP_WX_ZFB_PAY_TYPE", "1")
                toWXMiniAppPay("3", transferAmount,rechargeUsegeType)
            } else if ("4" == payType) { //小程序ali支付
                putSharedPreString("SP_WX_ZFB_PAY_TYPE", "1")
                startZhiFubaoMinApp(activity, transferAmount, "3",rechargeUsegeType)
            } else {
                activity.rechargePresenter.rechageOnLine("https://api.mall.example/transfer/onlineRecharge/", payType, transferAmount, payOrderType = rechargeUsegeType)//线上
            }
        }

    }

}
