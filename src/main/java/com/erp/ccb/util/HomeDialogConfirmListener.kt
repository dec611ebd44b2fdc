/*
 * Dismisses the dialog, then sends the "DIALOG_CONFIRM" marker string and the dialog to the
 * optional callback.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class HomeDialogConfirmListener(private val dialog: AlertDialog,private val confirm: InputClickListener?) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        confirm?.onClick("DIALOG_CONFIRM", dialog)
    }
}
