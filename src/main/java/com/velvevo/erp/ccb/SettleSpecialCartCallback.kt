/*
 * After a successful special-cart settlement, broadcasts removal of the settled product ids for
 * dcId. It then passes the response's orderId to the view, or "" when the response has none.
 */
package com.velvevo.erp.ccb

import android.app.Activity

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString

import org.json.JSONObject

class SettleSpecialCartCallback(private val presenter: CartPresenter, private val proIdList: List<String>, private val dcId: String, activity: Activity)
    : NetworkCallbackImpl(activity = activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val nums = "sp_cart_sc_num".getSharedPreString("")
        NOTIFY_DELETE_PRO_SPECIAL.notifyReceivers(proIdList, dcId = dcId)
        // Only a stored count changes: "5" with two ids becomes "3", with no floor at zero.
        // NOTIFY_ADD_CART_NUM is sent only in this case.
        if (!nums.isNullOrEmpty()) {
            "sp_cart_sc_num".putSharedPreString((nums.toInt() - proIdList.size).toString())
            NOTIFY_ADD_CART_NUM.notifyReceivers()
        }
        presenter.mvpView.settleSpecialCartSuccess(result.optString("orderId"))
    }
}
