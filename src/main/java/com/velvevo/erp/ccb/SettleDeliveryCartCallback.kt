/*
 * After a settle succeeds, it broadcasts the settled product ids under delete_pro_delivery and
 * lowers the stored cart count. It then passes the returned orderId to the view's
 * settleDeliveryCartSuccess.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

/**
 * Only activity is passed to the base class, so the base's own default decides showDialog.
 */
internal class SettleDeliveryCartCallback (
    private val presenter: CartPresenter,
    private val proIdList: List<String>,
    activity: Activity
):NetworkCallbackImpl(activity = activity){
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        notifyReceivers("delete_pro_delivery", proIdList)
        val cartNum = getSharedPreString("sp_cart_num", "")
        // The count drops by the number of ids; for example, a stored "8" with 3 ids becomes "5".
        // An empty stored value is left alone and no add_cart_num is sent.
        if (cartNum.isNotEmpty()) {
            putSharedPreString("sp_cart_num", (cartNum.toInt() - proIdList.size).toString())
            notifyReceivers("add_cart_num")
        }
        val orderId = result.optString("orderId")
        presenter.mvpView.settleDeliveryCartSuccess(orderId)
    }
}
