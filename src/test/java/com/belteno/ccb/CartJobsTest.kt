package com.belteno.ccb

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.erp.ccb.activity.MainActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CartJobsTest : JobTest() {

    private fun cart(name: String = "cart") = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list(name).toList() } }

    private fun putInCart(productId: String, qty: String, name: String = "cart") = server.state().let { s ->
        synchronized(s) {
            val p = s.find("products", productId)
            s.ctx("u2", "s1").list(name).add(JsonObject().apply {
                addProperty("id", "90" + productId.drop(1)); addProperty("productId", productId)
                addProperty("dcId", p.get("dcId")?.asString ?: ""); addProperty("supplierId", p.get("supplierId")?.asString ?: "")
                addProperty("periodId", ""); addProperty("createTime", s.nowText()); addProperty("orderQty", qty)
            })
        }
    }

    /** Job 30: the mall cart's settle opens the order confirmation; submitting creates the order and empties its line. */
    @Test
    fun settleAndSubmitAMallOrder() {
        putInCart("p1", "3")
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        click(main, R.id.cart_list_account)
        val detail = next(main)
        assertTrue(shownTexts(detail.window.decorView).contains("¥82.00"))
        click(detail, R.id.commit_order)
        val order = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("orders").first { it["status"].asString == "0" } } }
        assertEquals("82.00", order["payAmount"].asString)
        assertTrue(cart().isEmpty())
        assertTrue(shownTexts(detail.window.decorView).containsAll(listOf(order["code"].asString, "待支付")))
    }
}

private fun all(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

private fun shownTexts(v: View): List<String> =
    all(v).filter { it.isShown && it is TextView }.mapNotNull { (it as TextView).text?.toString()?.takeIf { t -> t.isNotBlank() } }

/** The list row (the item view holding R.id.pro_name) that shows [name]. */
private fun rowOf(root: View, name: String): View =
    all(root).first { it.id == R.id.pro_name && it.isShown && (it as TextView).text.toString() == name }.parent as View
