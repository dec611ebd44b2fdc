/*
 * Exposes methods to JavaScript in a WebView: the page can close the hosting activity or start a
 * recharge. recharge passes a non-empty amount to the presenter along with the stored userId and
 * subCustomerId. The presenter callback records the pay type, starts the wXPayPay flow and stores
 * the returned appId. mContext is cast to Activity, so it must be one.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.putSharedPreString
import com.erp.ccb.util.PayUtils

class JSInterface(val mContext: Context, val rechargePresenter: RechargePresenter, val webview: WebView) {
    @JavascriptInterface
    fun recharge(amount: String) {//充值
        // An empty amount from the page is ignored and no request is made.
        if (amount.isNotEmpty()) {
            rechargeForwx(amount)
        }
    }

    @JavascriptInterface
    fun backClick() {
        (mContext as Activity).finish()
    }

    /**
     * 微信充值
     */
    private fun rechargeForwx(amount: String) {
        // Stored ids default to empty strings when nothing has been saved under those keys.
        rechargePresenter.rechageJdOnLine(
                "http://api.example/oc/delivery/account/app/onlinerecharge/", amount,
                getSharedPreString("userId", ""),
                getSharedPreString("subCustomerId", ""),
                {
                    // The pay-type flag is written before the payment starts, while the appId is
                    // stored only after wXPayPay has been called with the presenter's result.
                    putSharedPreString("SP_WX_ZFB_PAY_TYPE", "3")
                    val payUtils = PayUtils(mContext as Activity)
                    payUtils.wXPayPay(it)
                    putSharedPreString("SP_WX_PAY_APP_ID", it.appId)

                })
    }


}
