/*
 * Handles the reply to adding a product for a purchase period from an input dialog. On success it
 * updates the shared delivery cart count, then sends two broadcasts. The first, under
 * add_pro_delivery, carries the server's order total. The second, under add_pro_period, carries
 * the quantity that was entered. It then hides the keyboard and closes the dialog. On a server
 * error it keeps the dialog, if it is still showing, so the user can try again.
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

class AddPeriodCart1Callback(private val presenter: CartPresenter, private val num: Ref.ObjectRef<*>, private val productId: String,
                             private val periodId: String, private val editText: EditText, private val dialog: Dialog,
                             private val isShowDialog: Boolean, showProgress: Boolean, activity: Activity) : NetworkCallbackImpl(showProgress, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val totalQty = result.optString("totalQty")
        // This uses the same sp_cart_num key as the delivery callbacks, so period additions change
        // the same stored count.
        if (totalQty != getSharedPreString("sp_cart_num", "")) {
            var totalQty: String? = totalQty
            if (totalQty!!.contains(".")) {
                //有小数时转换成int
                totalQty = totalQty.toFloat().toInt().toString()
            }
            putSharedPreString("sp_cart_num", totalQty)
            notifyReceivers("add_cart_num")
        }
        //优先使用返回的totalOrderQty，没有时用原订货数
        val orderQty = if (!result.isNull("totalOrderQty")) result.optString("totalOrderQty") else num.element as String
        val id = if (!result.isNull("id")) result.optString("id") else ""
        // The Product gets an empty first argument, then the returned id, the entered quantity,
        // the period id and the product id.
        notifyReceivers("add_pro_delivery", listOf(productId), orderQty, dcId = Product("", id, num.element as String, periodId, productId))
        //期次采购也通知一下
        notifyReceivers("add_pro_period", listOf(productId), num.element as String, dcId = periodId)
        hideKeyboard(editText)
        dialog.dismiss()
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        // Nothing happens when the dialog was already dismissed.
        if (dialog.isShowing)
            presenter.selectAllAndshowKeyboard(editText, dialog)//显示软键盘
    }
}
