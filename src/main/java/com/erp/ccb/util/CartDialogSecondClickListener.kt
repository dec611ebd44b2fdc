/*
 * Calls the optional listener with the clicked view, then closes the dialog; a null listener only
 * closes it.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class CartDialogSecondClickListener(
    private val listener: View.OnClickListener?,
    private val dialog: AlertDialog
) : View.OnClickListener {


    override fun onClick(v: View?) {
        listener?.onClick(v)
        dialog.dismiss()
    }
}
