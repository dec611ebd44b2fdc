/*
 * Pins down the text helpers for money amounts, price ranges, stock labels, keyword highlighting
 * and image URL lists. They run under Robolectric so they get a real application context, real
 * TextViews and real spans. Each helper is tried on normal input and on empty, null or malformed
 * input where it accepts them.
 */
package com.erp.ccb.util

import android.text.Html
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyAndStockTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun formatMoneyShowsTwoDecimalsAfterTheSign() {
        assertEquals("¥12.50", formatMoney(context, "12.5"))
        // 0.005 comes out as 0.01, not as 0.00.
        assertEquals("¥0.01", formatMoney(context, "0.005"))
        assertEquals("¥20000.00", context.formatMoney("20000"))
        // A null context still formats, and the minus sign goes before the currency sign.
        assertEquals("-¥3.00", formatMoney(null, "-3"))
        // Empty and null both count as zero, while non-numeric text is kept as given after the
        // sign.
        assertEquals("¥0.00", formatMoney(context, ""))
        assertEquals("¥0.00", formatMoney(context, null))
        assertEquals("¥abc", formatMoney(context, "abc"))
    }

    @Test
    fun productPriceIsARangeOnlyWhenMinAndMaxDiffer() {
        val tv = TextView(context)
        formatProductPrice(tv, "10", "12.5")
        assertEquals("¥10.00-12.50", tv.text.toString())
        tv.formatProductPrice("8", "8")
        assertEquals("¥8.00", tv.text.toString())
        // With the last flag true, the price text is shown as given instead of being reformatted
        // to two decimals.
        formatProductPrice(tv, "9.9起", null, true)
        assertEquals("¥9.9起", tv.text.toString())
        // the sign, the decimals and "起" are drawn smaller
        val spans = (tv.text as Spanned).getSpans(0, tv.text.length, RelativeSizeSpan::class.java)
        // The count covers only the last call, because each formatProductPrice call replaces the
        // TextView's text and its spans.
        assertEquals(3, spans.size)
    }

    @Test
    fun textChangeSizeWritesNumbersOnly() {
        val tv = TextView(context)
        // Numeric input returns true and writes the formatted amount. Non-numeric text returns
        // false and leaves the view as it was.
        assertTrue(textChangeSize(tv, "15", 0.8f, 0.8f))
        assertEquals("¥15.00", tv.text.toString())
        tv.text = "kept"
        assertFalse(textChangeSize(tv, "免运费"))
        assertEquals("kept", tv.text.toString())
    }

    @Test
    fun stockUnderTheWarningValueIsLow() {
        // empty warning value means 100
        assertEquals("库存:<font color='#FF6600'>紧张</font>", changeDcDistQtyStr("40", "", false))
        assertEquals("库存:<font color='#666666'>充足</font>", changeDcDistQtyStr("150", null, false))
        assertEquals("库存:<font color='#FF6600'>缺货</font>", changeDcDistQtyStr("", "5", false))
        assertEquals("库存:<font color='#666666'>8</font>", changeDcDistQtyStr("8", "5", true))
        // Html.fromHtml drops the font tag, leaving only the label and the word.
        assertEquals("库存:紧张", Html.fromHtml(changeDcDistQtyStr("4", "5", false)).toString())

        val label = TextView(context)
        val qty = TextView(context)
        // With the flag false, the label holds the whole phrase and the quantity view is hidden.
        // With it true, the label is just the prefix and the quantity view shows the number.
        changeDcDistQtyTextColor("4", "5", false, label, qty)
        assertEquals("库存紧张", label.text.toString())
        assertEquals(View.GONE, qty.visibility)
        changeDcDistQtyTextColor("6", "5", true, label, qty)
        assertEquals("库存:", label.text.toString())
        assertEquals("6", qty.text.toString())
        assertEquals(View.VISIBLE, qty.visibility)
    }

    @Test
    fun keywordIsHighlightedWhereverItAppears() {
        val tv = TextView(context)
        // Matching ignores case: MILK finds Milk at 0 and milk at 9, one span each.
        changeTextColor(tv, "Milk and milk tea", "MILK")
        val spans = (tv.text as Spanned).getSpans(0, tv.text.length, android.text.style.ForegroundColorSpan::class.java)
        assertEquals(listOf(0, 9), spans.map { (tv.text as Spanned).getSpanStart(it) }.sorted())
    }

    @Test
    fun imageListsTakeTheLargeAndTheDetailsUrl() {
        // filterUrlList takes each list's first URL. filterMinUrlList takes the second, falling
        // back to the first when that is the only one. Null and empty lists add nothing.
        val imgs = listOf(listOf("a/big.jpg", "a/details.jpg"), null, emptyList(), listOf("b/only.jpg"))
        assertEquals(arrayListOf("a/big.jpg", "b/only.jpg"), filterUrlList(imgs))
        assertEquals(arrayListOf("a/details.jpg", "b/only.jpg"), imgs.filterMinUrlList())
    }
}
