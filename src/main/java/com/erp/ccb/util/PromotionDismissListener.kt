/*
 * Closes the promotion dialog on click without reading the selected id.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class PromotionDismissListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
