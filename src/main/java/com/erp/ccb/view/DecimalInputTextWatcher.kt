package com.erp.ccb.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a number typed into editText within maxIntegerLength digits before the point and
 * decimalPlaces after it; extra digits are dropped as they are typed, and a leading point becomes
 * "0.". With decimalPlaces 0 no point is kept.
 */
class DecimalInputTextWatcher(
    private val editText: EditText,
    private val maxIntegerLength: Int,
    private val decimalPlaces: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        val fixed = fix(text)
        if (fixed != text) {
            editText.removeTextChangedListener(this)
            s.replace(0, s.length, fixed)
            editText.setSelection(fixed.length)
            editText.addTextChangedListener(this)
        }
    }

    private fun fix(text: String): String {
        var value = if (text.startsWith(".")) "0$text" else text
        val dot = value.indexOf('.')
        if (dot < 0) return value.take(maxIntegerLength)
        if (decimalPlaces <= 0) return value.substring(0, dot).take(maxIntegerLength)
        val integer = value.substring(0, dot).take(maxIntegerLength)
        val decimal = value.substring(dot + 1).replace(".", "").take(decimalPlaces)
        value = "$integer.$decimal"
        return value
    }
}
