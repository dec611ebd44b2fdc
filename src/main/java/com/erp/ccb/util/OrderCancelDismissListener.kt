/*
 * Closes the given dialog on click, with no callback and no other side effect.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class OrderCancelDismissListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
