/*
 * Lowers the number in the input by one, never below zero, and moves the cursor to the end.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

/**
 * 输入框对话框减号响应
 */
internal class InputDialogDecrementListener(private val dialogInput: EditText) : View.OnClickListener {


    override fun onClick(v: View?) {
        if (dialogInput.text.isEmpty()) {
            return
        }
        // An empty field does nothing; for example 0 becomes -1 here and is clamped back to 0.
        var number = dialogInput.text.toString().toInt() - 1
        if (number < 0) {
            number = 0
        }
        dialogInput.setText(number.toString())
        dialogInput.setSelection(number.toString().length)
    }
}
