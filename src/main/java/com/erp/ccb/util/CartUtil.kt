package com.erp.ccb.util

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.velvevo.pub.util.getSharedPreString

/**
 * The cart badge: the mall, direct-send and special cart counts kept in the preferences added
 * up. "0" when the carts are empty (an empty or non-numeric count counts as 0), "99+" above 99.
 */
fun getCartNum(): String {
    val total = listOf("sp_cart_num", "sp_cart_ds_num", "sp_cart_sc_num")
        .sumOf { getSharedPreString(it, "").trim().toBigDecimalOrNull()?.toInt() ?: 0 }
    return when {
        total <= 0 -> "0"
        total > 99 -> "99+"
        else -> total.toString()
    }
}

/**
 * True when the quantity entered (num) is the quantity already in the cart (curNum), compared as
 * numbers, so "3" equals "3.00" and an empty text is 0: the dialog is then closed and nothing
 * needs sending.
 */
fun checkCartNumIsReturn(num: String, curNum: String, dialog: Dialog, editText: EditText): Boolean {
    val entered = num.trim().ifEmpty { "0" }.toBigDecimalOrNull() ?: return false
    val current = curNum.trim().ifEmpty { "0" }.toBigDecimalOrNull() ?: return false
    if (entered.compareTo(current) != 0) return false
    (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(editText.windowToken, 0)
    dialog.dismiss()
    return true
}

@JvmName("checkCartNumIsReturnOf")
fun String.checkCartNumIsReturn(curNum: String, dialog: Dialog, editText: EditText): Boolean =
    checkCartNumIsReturn(this, curNum, dialog, editText)

/**
 * Puts the focus back in the dialog's input with its text selected and the soft keyboard up, so
 * a wrong quantity can be typed over at once.
 */
fun selectAllAndshowKeyboard(editText: EditText, dialog: Dialog) {
    editText.isFocusable = true
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    editText.selectAll()
    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("selectAllAndshowKeyboardOf")
fun EditText.selectAllAndshowKeyboard(dialog: Dialog) = selectAllAndshowKeyboard(this, dialog)
