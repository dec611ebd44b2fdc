/*
 * Passes the typed text, the dialog and the input to the optional callback and leaves the dialog
 * open for it to close.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

/**
 * 输入框对话框确认响应
 */
internal class InputDialogConfirmListener(private val dialogInput: EditText, private val confirm: InputClickListener?, private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        var addNum = dialogInput.text.toString()
        // Only an empty field becomes "0"; spaces or other text pass through unchanged.
        if (addNum.isEmpty()) {
            addNum = "0"
        }
        confirm?.onClick(addNum, dialog, dialogInput)
    }
}
