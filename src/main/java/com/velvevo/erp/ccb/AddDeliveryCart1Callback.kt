/*
 * Handles the server reply to adding a product to the delivery cart from an input dialog. On
 * success it updates the stored delivery cart count and broadcasts the change, broadcasts the
 * added product, then hides the keyboard and closes the dialog. On a server error it leaves the
 * dialog open so the quantity can be entered again.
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
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class AddDeliveryCart1Callback(private val presenter: CartPresenter, private val productId: String, private val num: Ref.ObjectRef<*>,
                               private val productSetId: String, private val editText: EditText, private val dialog: Dialog,
                               private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        // optString gives an empty string when totalQty is absent. The raw reply is compared
        // before the decimal step, so a reply of "3.0" against a stored "3" counts as changed and
        // is written and broadcast again.
        val totalQty = result.optString("totalQty")
        if (totalQty != getSharedPreString("sp_cart_num", "")) {
            var totalQty: String? = totalQty
            // Decimals are cut off, not rounded: "2.7" becomes 2.7f, then 2, then "2".
            if (totalQty!!.contains(".")) {
                //有小数时转换成int
                totalQty = totalQty.toFloat().toInt().toString()
            }
            putSharedPreString("sp_cart_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        // isNull is true both for a missing id and for an explicit JSON null, and either case
        // gives an empty id.
        val id = if (!result.isNull("id")) result.optString("id") else ""
        // num.element must hold a String, or the cast throws before the keyboard is hidden and the
        // dialog is dismissed.
        notifyReceivers("add_pro_delivery", listOf(productId), num.element as String, dcId = Product(productSetId, id, productId = productId))
        hideKeyboard(editText)
        dialog.dismiss()
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        // Does nothing if the dialog has already been dismissed.
        if (dialog.isShowing)
            presenter.selectAllAndshowKeyboard(editText, dialog)//显示软键盘
    }
}
