/*
 * Hands the shared type code and pay amount, both as strings, to an optional callback, then
 * dismisses the dialog.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class RechargeConfirmClickListener(private val confirm: InputClickListener?,
                                   private val type: Ref.ObjectRef<Any?>,
                                   private val payAmout: Ref.ObjectRef<Any?>,
                                   private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both casts throw unless a pay option listener already stored a String and a BigDecimal;
        // a null confirm only skips the callback.
        confirm?.onClick(type.element as String, (payAmout.element as BigDecimal).toString())
        dialog.dismiss()
    }
}
