/*
 * Closes the given dialog on any click and ignores the clicked view.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class CouponsDialogCloseListener(private val dialog: AlertDialog) : View.OnClickListener {



    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
