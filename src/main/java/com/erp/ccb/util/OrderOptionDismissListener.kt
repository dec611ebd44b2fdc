/*
 * Dismisses the option dialog on click without notifying any callback.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class OrderOptionDismissListener(
    private val optionDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        optionDialog.dismiss()
    }

}
