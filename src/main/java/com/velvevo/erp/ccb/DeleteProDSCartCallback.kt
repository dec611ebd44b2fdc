/*
 * Handles the reply to removing products from the direct-send cart. It stores the returned count
 * under sp_cart_ds_num, broadcasting add_cart_num when it changed, then broadcasts the removed ids
 * together with the supplier id. Errors are left to the base callback.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

class DeleteProDSCartCallback(private val presenter: CartPresenter, private val proIdList: List<String>,
                              private val supplierId: String,
                              private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val totalQty = result.optString("totalQty")
        if (totalQty != getSharedPreString("sp_cart_ds_num", "")) {
            putSharedPreString("sp_cart_ds_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        // The ids are broadcast in the same form as received; whether they match the joined
        // product and supplier keys used when adding depends on the caller.
        notifyReceivers("delete_pro_direct_send", proIdList, dcId = supplierId)
    }

}
