/*
 * Handles the reply to removing products from the delivery cart. On success it stores the returned
 * count and broadcasts the list of removed ids. On either a transport failure or a server error it
 * calls the view's deletProFail, so both paths end the same way for the view.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

class DeleteDeliveryProCallback(private val presenter: CartPresenter, private val proIdList: List<String>,
                                private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val totalQty = result.optString("totalQty")
        // The count is stored exactly as returned, with no decimal cutting, unlike the add
        // callbacks that share this key.
        if (totalQty != getSharedPreString("sp_cart_num", "")) {
            putSharedPreString("sp_cart_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        notifyReceivers("delete_pro_delivery", proIdList)
    }

    /**
     * Runs after the base failure handling, and it runs instead of the success broadcasts.
     */
    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.deletProFail()
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        presenter.mvpView.deletProFail()
    }
}
