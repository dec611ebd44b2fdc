/*
 * Closes the promotion dialog on click and passes no promotion anywhere.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class PreferentialDismissListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
