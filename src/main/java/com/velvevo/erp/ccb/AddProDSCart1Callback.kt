/*
 * Handles the reply to adding a direct-send product from an optional input dialog. On success it
 * can link the returned cart id to a promotion, then broadcasts the product under its supplier. It
 * updates the separate direct-send cart count and closes the dialog if there is one. On a server
 * error it keeps a visible dialog open for another try.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.erp.ccb.base.promotionCartIdMap
import org.json.JSONObject

class AddProDSCart1Callback(private val presenter: CartPresenter, private val promotionId: String?,
                            private val productId: String, private val supplierId: String, private val orderQty: String,
                            private val dialog: Dialog?, private val editText: EditText,
                            private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        // The returned cart id is recorded against the promotion only when the id is present and
        // promotionId is non-empty; otherwise the shared map is not touched.
        if (!result.isNull("id")) {
            if (!promotionId.isNullOrEmpty()) {
                val id = result.optString("id")
                promotionCartIdMap[id] = promotionId
            }
        }
        // The receiver key joins the product and supplier ids with no separator, so "P1" and "S9"
        // give "P1S9".
        notifyReceivers("add_pro_direct_send", listOf(productId + supplierId), orderQty, dcId = supplierId)//直送购物车+1
        //通知刷新购物车数量
        val totalQty = result.optString("totalQty")
        if (totalQty != getSharedPreString("sp_cart_ds_num", "")) {
            putSharedPreString("sp_cart_ds_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        // With a null dialog the keyboard is not touched either, even though editText is always
        // passed in.
        if (dialog != null) {
            hideKeyboard(editText)
            dialog.dismiss()
        }
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        if (dialog != null) {
            if (dialog!!.isShowing)
                presenter.selectAllAndshowKeyboard(editText, dialog)//显示软键盘
        }
    }
}
