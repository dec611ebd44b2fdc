/*
 * Raises the quantity in a dialog input by one step. Blank input counts as zero. Whole-number
 * products add 1, and decimal products add defaultCount through BigDecimal and are rendered with
 * format.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import com.velvevo.erp.ccb.ProductBean

import java.math.BigDecimal

class InputPlusClickListener(
    private val product: ProductBean,
    private val dialogInput: EditText
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val newNumStr =
            if (product.qtyDecimalPlace == "0") "${(if (dialogInput.text.toString()
                    .trim().isNotEmpty()
            ) dialogInput.text.toString()
                .toInt() else 0) + 1}" else format.format(
                BigDecimal(
                    if (dialogInput.text.toString()
                            .trim().isNotEmpty()
                    ) dialogInput.text.toString() else "0"
                ).add(
                    defaultCount
                )
            )
        dialogInput.setText(newNumStr)
        // Moves the cursor to the end of the new text.
        dialogInput.setSelection(dialogInput.text.toString().length)
    }
}
