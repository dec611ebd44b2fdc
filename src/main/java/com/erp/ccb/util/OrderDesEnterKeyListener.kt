/*
 * Lets the Enter key submit the dialog's text. Only the key-down event hides the keyboard and
 * passes the EditText's text to the callback, and the dialog is left open.
 */
package com.erp.ccb.util

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard

class OrderDesEnterKeyListener(
    private val dialogInput: TextView,
    private val confirm: InputClickListener?,
    private val dialog: AlertDialog
) : View.OnKeyListener {
    override fun onKey(
        v: View?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // Any other key returns false, so the view handles it normally.
        if (keyCode != KeyEvent.KEYCODE_ENTER)
            return false
        // The key-up of the same press falls through to false, so the callback runs once per
        // press; event must not be null here.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            LogUtil_d("EditTextUtil", "OnKeyListener")
            hideKeyboard(dialogInput)
            confirm?.onClick((dialogInput as EditText).text.toString(), dialog)
            // Returning true marks the key-down as consumed.
            return true
        }
        return false
    }

}
