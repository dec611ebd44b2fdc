/*
 * Runs the optional cancel listener with a null view, then dismisses the option dialog; a null
 * listener only dismisses.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class OrderOptionCancelListener(
    private val cancel: View.OnClickListener?,
    private val optionDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        cancel?.onClick(null)
        optionDialog.dismiss()
    }

}
