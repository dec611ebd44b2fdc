/*
 * Handles Enter in the input like a confirm press, passing the raw text, the dialog and the input
 * itself to the optional callback; the dialog stays open.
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
class InputDialogEnterKeyListenerWithInput constructor(private val dialogInput: EditText,
                                                       private val confirm: InputClickListener?,
                                                       private val dialog: AlertDialog) : View.OnKeyListener{

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Acts on key down only, so the matching key up is ignored and the callback fires once per
        // press.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN) {
            LogUtil_d("EditTextUtil", "OnKeyListener")
            dialogInput.hideKeyboard()
            confirm?.onClick(dialogInput.text.toString(), dialog,dialogInput)

            // Consuming Enter stops further handling, while false lets all other keys through.
            return true
        }
        return false
    }
}
