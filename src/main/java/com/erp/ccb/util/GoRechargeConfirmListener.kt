/*
 * Closes the recharge dialog, then sends the current payment amount as text to the optional
 * callback.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

import java.math.BigDecimal

import kotlin.jvm.internal.Ref

internal class GoRechargeConfirmListener(private val dialog:AlertDialog, private val confirm: InputClickListener?,private val payAmout: Ref.ObjectRef<BigDecimal>) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        // The amount is read from the shared reference at click time, so changes its owner made
        // earlier are seen.
        confirm?.onClick(payAmout.element.toString(), dialog)
    }
}
