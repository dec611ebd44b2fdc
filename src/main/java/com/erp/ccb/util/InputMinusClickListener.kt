/*
 * Lowers the quantity in a dialog input and never goes below zero. Products with no decimal places
 * step by whole numbers; the others use BigDecimal with defaultCount and format.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import com.velvevo.erp.ccb.ProductBean

import java.math.BigDecimal

class InputMinusClickListener(
    private val dialogInput: EditText,
    private val product: ProductBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialogInput.text.isEmpty()) return
        val num = if (product.qtyDecimalPlace == "0") {
            // The text must parse as an Int. For example, "3" becomes "2", and "0" gives -1, which
            // is clamped to "0".
            val result = dialogInput.text.toString().toInt() - 1
            if (result < 0) "0" else result.toString()
        } else {
            val result = BigDecimal(dialogInput.text.toString())
                .subtract(defaultCount)
                .let {
                    if (it.compareTo(zero) == -1) zero else it
                }
            format.format(result)
        }
        dialogInput.setText(num)
        // Putting the cursor at the end lets typing continue after the new value.
        dialogInput.setSelection(dialogInput.text.toString().length)
    }
}
