/*
 * Handles the cancel button of an input dialog. It runs the optional caller listener with a null
 * view, hides the keyboard for the input and then dismisses the dialog.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.velvevo.pub.util.hideKeyboard

class InputCancelClickListener(
    private val cancel: View.OnClickListener?,
    private val dialogInput: EditText,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        cancel?.onClick(null)
        hideKeyboard(dialogInput)
        dialog.dismiss()
    }
}
