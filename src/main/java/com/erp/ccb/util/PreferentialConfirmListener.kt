/*
 * Applies a chosen promotion: dismiss is requested first, and then the callback receives the
 * promotion bound at construction.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velvevo.erp.ccb.PromotionBean

internal class PreferentialConfirmListener(
    private val dialog: AlertDialog,
    private val callback: (PromotionBean) -> Unit,
    private val promotion: PromotionBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        callback(promotion)
    }

}
