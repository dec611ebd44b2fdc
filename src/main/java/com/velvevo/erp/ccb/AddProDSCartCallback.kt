/*
 * Dialog-free version of the direct-send add handling. A returned id is mapped to the promotion
 * when one is given. The product is broadcast under add_pro_direct_send, keyed by the product id
 * joined with the supplier id. The direct-send count is stored as returned, and add_cart_num is
 * broadcast only when that count changed.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.erp.ccb.base.promotionCartIdMap
import org.json.JSONObject

class AddProDSCartCallback(private val presenter: CartPresenter, private val promotionId: String?,
                           private val productId: String, private val supplierId: String, private val orderQty: String,
                           private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        if (!result.isNull("id")) {
            if (!promotionId.isNullOrEmpty()) {
                val id = result.optString("id")
                // This writes into a shared top-level map, so a repeated cart id replaces the
                // promotion recorded earlier.
                promotionCartIdMap[id] = promotionId
            }
        }
        notifyReceivers("add_pro_direct_send", listOf(productId + supplierId), orderQty, dcId = supplierId)//直送购物车+1
        //通知刷新购物车数量
        val totalQty = result.optString("totalQty")
        // Any value that differs is stored, including an empty string when totalQty is missing.
        if (totalQty != getSharedPreString("sp_cart_ds_num", "")) {
            putSharedPreString("sp_cart_ds_num", totalQty)
            notifyReceivers("add_cart_num")
        }
    }
}
