/*
 * Dismisses the given dialog on any click; the clicked view is ignored.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class ReturnWheelDismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
