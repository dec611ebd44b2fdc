/*
 * Closes the date dialog, then passes an empty string and the dialog to the cancel callback, which
 * must not be null.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * 日期选择器，取消按钮响应
 */
internal class DatePickerCancelListener(
    private val dialog: AlertDialog,
    private val cancelListener: InputClickListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        cancelListener!!.onClick("", dialog)
    }
}
