package com.erp.ccb.view

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Shows a bank card number in groups of four digits ("6222 0212 3456 7890"), at most maxLength
 * characters spaces included.
 */
class BankCardTextWatcher private constructor(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        val grouped = text.replace(" ", "").chunked(4).joinToString(" ")
        if (grouped != text) {
            editText.removeTextChangedListener(this)
            s.replace(0, s.length, grouped)
            if (editText.isFocused) editText.setSelection(editText.text.length)
            editText.addTextChangedListener(this)
        }
    }

    companion object {
        /**
         * Binds the grouping to editText (nothing for null), once per view however often a list
         * row rebinds it.
         */
        @JvmStatic
        fun bind(editText: EditText?, maxLength: Int) {
            if (editText == null) return
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            if (bound.containsKey(editText)) return
            val watcher = BankCardTextWatcher(editText)
            bound[editText] = WeakReference(watcher)
            editText.addTextChangedListener(watcher)
            watcher.afterTextChanged(editText.text)
        }

        private val bound = WeakHashMap<EditText, WeakReference<BankCardTextWatcher>>()
    }
}
