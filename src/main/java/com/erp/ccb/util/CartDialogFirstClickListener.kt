/*
 * Runs the optional wrapped click handler first, then dismisses the dialog, so the handler sees it
 * still open.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class CartDialogFirstClickListener(
    private val listener: View.OnClickListener?,
    private val dialog: AlertDialog
) : View.OnClickListener {


    override fun onClick(v: View?) {
        listener?.onClick(v)
        dialog.dismiss()
    }
}
