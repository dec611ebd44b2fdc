/*
 * Dismisses the dialog, then reports an empty string and the dialog to the optional callback.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class HomeDialogCancelListener(private val dialog: AlertDialog,private val confirm: InputClickListener?) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        confirm?.onClick("", dialog)
    }
}
