/*
 * Dismisses the given dialog on click and does nothing else.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

class LogoutDismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
