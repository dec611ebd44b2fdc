/*
 * Same success handling as the dialog-based delivery callback, but with no dialog or keyboard. It
 * stores the delivery cart count from totalQty, cutting any decimals to an integer. It broadcasts
 * add_cart_num only when that count changed, then always broadcasts add_pro_delivery for the
 * product. Errors are left entirely to the base callback.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class AddDeliveryCartCallback(private val presenter: CartPresenter, private val productId: String, private val num: Ref.ObjectRef<*>,
                              private val productSetId: String,
                              private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val totalQty = result.optString("totalQty")
        if (totalQty != getSharedPreString("sp_cart_num", "")) {
            var totalQty: String? = totalQty
            if (totalQty!!.contains(".")) {
                //有小数时转换成int
                totalQty = totalQty.toFloat().toInt().toString()
            }
            putSharedPreString("sp_cart_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        // A missing or null id is passed on as an empty string inside the Product.
        val id = if (!result.isNull("id")) result.optString("id") else ""
        // The quantity is num.element and must be a String for the cast to succeed.
        notifyReceivers("add_pro_delivery", listOf(productId), num.element as String, dcId = Product(productSetId, id, productId = productId))
    }
}
