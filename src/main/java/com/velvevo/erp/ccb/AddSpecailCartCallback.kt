/*
 * Handles the reply to adding a product to the special cart. It stores that cart's own count under
 * sp_cart_sc_num, cutting decimals to an integer, and broadcasts add_cart_num only when the count
 * changed. It then broadcasts the product under add_pro_special.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

class AddSpecailCartCallback(private val presenter: CartPresenter, private val productId: String, private val cellId: String,
                             private val orderQty: String, private val dcId: String,
                             private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val totalQty = result.optString("totalQty")
        if (totalQty != getSharedPreString("sp_cart_sc_num", "")) {
            var totalQty: String? = totalQty
            if (totalQty!!.contains(".")) {
                //有小数时转换成int
                totalQty = totalQty.toFloat().toInt().toString()
            }
            putSharedPreString("sp_cart_sc_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        // The key is the product id joined directly with cellId, for example "P1" and "C2" give
        // "P1C2", and dcId is passed through unchanged.
        notifyReceivers("add_pro_special", listOf(productId + cellId), orderQty, dcId = dcId)
    }
}
