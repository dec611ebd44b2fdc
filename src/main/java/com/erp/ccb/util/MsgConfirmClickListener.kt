/*
 * Calls the optional confirm listener with a null view before closing the message dialog.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

class MsgConfirmClickListener(
    private val listener: View.OnClickListener?,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onClick(null)
        dialog.dismiss()
    }
}
