/*
 * Checks the two EditText watchers: DecimalInputTextWatcher, which limits integer and decimal
 * digits, and BankCardTextWatcher, which groups digits by four.
 */
package com.erp.ccb.view

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputWatcherTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun quantityKeepsTheProductsDecimalPlaces() {
        // as the cart input dialog binds it: 6 integer digits, qtyDecimalPlace decimals
        val et = EditText(context)
        et.addTextChangedListener(DecimalInputTextWatcher(et, 6, 2))
        et.setText("1.2345")
        assertEquals("1.23", et.text.toString())
        // A leading dot gets a 0 before it, and an integer part longer than 6 digits keeps its
        // first six.
        et.setText(".5")
        assertEquals("0.5", et.text.toString())
        et.setText("12345678")
        assertEquals("123456", et.text.toString())

        val whole = EditText(context)
        // With 0 decimals, the dot and everything after it are dropped.
        whole.addTextChangedListener(DecimalInputTextWatcher(whole, 6, 0))
        whole.setText("3.5")
        assertEquals("3", whole.text.toString())
    }

    @Test
    fun bankCardNumbersAreGroupedByFour() {
        val et = EditText(context)
        // Binding twice still groups only once, so a repeated bind adds no second set of spaces.
        BankCardTextWatcher.bind(et, 24)
        BankCardTextWatcher.bind(et, 24)
        et.setText("6222021234567890123")
        // The 19 digits become four groups of four and a last group of three.
        assertEquals("6222 0212 3456 7890 123", et.text.toString())
    }
}
