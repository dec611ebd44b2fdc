package com.belteno.ccb

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.erp.ccb.activity.Product2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 17 and 21 of issue 17: mall product detail with add to cart, the favourite toggle. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest : JobTest() {

    private val ctx get() = server.state().ctx("u2", "s1")

    /** The mall product detail as gotoProduct2Activity opens it from a tile. */
    private fun detail(productId: String): Product2Activity {
        next(login())
        return open(Product2Activity::class.java, Intent(app, Product2Activity::class.java).putExtra("productId", productId))
    }

    @Test
    fun mallProductDetailAddToCart() {
        val pro = detail("p2")
        assertEquals("清泉可乐 330ml", pro.findViewById<TextView>(R.id.pro_name).text.toString().trim())
        assertEquals("¥45.60", pro.findViewById<TextView>(R.id.pro_price).text.toString())
        assertEquals("330ml*24", pro.findViewById<TextView>(R.id.pro_spec).text.toString())
        // add to cart: the quantity dialog; p2 must be ordered 2 at least
        click(pro, R.id.pro_add)
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.dialog_input)
        input.setText("1")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        assertTrue(ctx.list("cart").none { it.get("productId").asString == "p2" })
        input.setText("3")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        val line = ctx.list("cart").single { it.get("productId").asString == "p2" }
        assertEquals(3, line.get("orderQty").asBigDecimal.toInt())
        assertEquals("3", pro.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals(View.VISIBLE, pro.findViewById<View>(R.id.pro_cart_num).visibility)
    }

    @Test
    fun favourites() {
        val pro = detail("p1")
        click(pro, R.id.pro_collection)
        assertEquals("已收藏", pro.findViewById<TextView>(R.id.pro_col_text).text.toString())
        assertEquals(listOf("p1"), ctx.list("favourites").map { it.get("productId").asString })
        click(pro, R.id.pro_collection)
        assertEquals("收藏", pro.findViewById<TextView>(R.id.pro_col_text).text.toString())
        assertTrue(ctx.list("favourites").isEmpty())
    }
}
