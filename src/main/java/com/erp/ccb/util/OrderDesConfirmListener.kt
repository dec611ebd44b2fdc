/*
 * Submits typed text from a dialog: the keyboard is hidden first, the callback then gets the
 * field's current text and the dialog, and the dialog is closed last.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velvevo.pub.util.hideKeyboard

internal class OrderDesConfirmListener(
    private val dialogInput: TextView,
    private val confirm: InputClickListener?,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        hideKeyboard(dialogInput)
        // dialogInput must be an EditText, or this cast throws ClassCastException.
        confirm?.onClick((dialogInput as EditText).text.toString(), dialog)
        dialog.dismiss()
    }

}
