/*
 * Treats an Enter key press in the input as confirmation: it hides the keyboard and sends the raw
 * text and dialog to the optional callback without closing the dialog.
 */
package com.erp.ccb.util

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard

/**
 * 键盘监听
 */
class InputDialogEnterKeyListener constructor(private val dialogInput: EditText,
                                              private val confirm:InputClickListener?,
                                              private val dialog: AlertDialog) : View.OnKeyListener{

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down half of Enter acts, so one press triggers once; the event must be
        // non-null here.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN) {
            LogUtil_d("EditTextUtil", "OnKeyListener")
            dialogInput.hideKeyboard()
            confirm?.onClick(dialogInput.text.toString(), dialog)

            // Returning true consumes Enter, while other keys return false and reach the view's
            // default handling.
            return true
        }
        return false
    }
}
