/*
 * Passes the promotion id held at click time to the optional callback, then dismisses, so the id
 * reflects the last write to the shared holder.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class PromotionConfirmListener(
    private val confirm: InputClickListener?,
    private val promotionId: Ref.ObjectRef<String>,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        confirm?.onClick(promotionId.element)
        dialog.dismiss()
    }

}
