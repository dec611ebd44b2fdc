/*
 * Hides the keyboard, hands the raw text and dialog to the optional callback, then closes the
 * dialog, so the callback runs while it is still shown.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.velvevo.pub.util.hideKeyboard

/**
 * 输入框对话框确认按钮响应
 */
internal class InputDialogOkListener(private val dialogInput: EditText, private val confirm: InputClickListener?, private val dialog: AlertDialog) : View.OnClickListener {


    override fun onClick(v: View?) {
        dialogInput.hideKeyboard()
        confirm?.onClick(dialogInput.text.toString(),dialog)
        dialog.dismiss()
    }
}
