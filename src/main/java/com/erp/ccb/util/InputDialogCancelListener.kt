/*
 * Runs the optional cancel handler with a null view, hides the keyboard from the input, then
 * dismisses the dialog.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.velvevo.pub.util.hideKeyboard

/**
 * 对话框取消按钮响应
 */
internal class InputDialogCancelListener(
    private val cancel: View.OnClickListener?,
    private val dialogInput: EditText,
    private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        cancel?.onClick(null)
        dialogInput.hideKeyboard()
        dialog.dismiss()
    }


}
