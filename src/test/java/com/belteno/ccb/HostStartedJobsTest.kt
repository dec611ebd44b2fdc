package com.belteno.ccb

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.erp.ccb.activity.home.FlipperListActivity
import com.erp.ccb.activity.mine.onlycode.OnlyCodeActivity
import com.erp.ccb.activity.mine.preManager.PreManagerMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 61–64: screens nothing in the app starts; the host starts them from their manifest entries. */
@RunWith(RobolectricTestRunner::class)
class HostStartedJobsTest : ScreenJobTest() {

    private fun ctx() = server.state().ctx("u2", "s1")

    /** Taps the view [id] of the dialog on top. */
    private fun clickDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        settle()
    }

    /** The list row that shows [text]. */
    private fun rowOf(a: Activity, text: String): View {
        var v: View = views(a.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    @Test
    fun uniqueCodeShowsTheTraceRecordOrSaysTheCodeIsUnknown() {
        next(login())
        val lookup = open(OnlyCodeActivity::class.java)
        type(lookup, R.id.code_edit, "UC0001")
        click(lookup, R.id.code_search)
        val found = next(lookup)
        assertEquals("脆脆饼干 原味", found.findViewById<TextView>(R.id.pro_name).text.toString())
        assertEquals("DD20250101001", found.findViewById<TextView>(R.id.pro_send_code).text.toString())
        assertEquals(View.VISIBLE, found.findViewById<View>(R.id.group_result).visibility)

        type(lookup, R.id.code_edit, "UC9999")
        click(lookup, R.id.code_search)
        val unknown = next(lookup)
        assertEquals(View.VISIBLE, unknown.findViewById<View>(R.id.group_null).visibility)
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.group_result).visibility)
    }

    @Test
    fun preOrderAddGenerateListAndDelete() {
        next(login())
        val home = open(PreManagerMainActivity::class.java)
        click(home, R.id.pre_order_list_rl)
        val products = next(home)
        assertTrue(texts(products).containsAll(listOf("脆脆饼干 原味", "柔云抽纸 3层")))
        rowOf(products, "柔云抽纸 3层").findViewById<View>(R.id.add_click).performClick()
        settle()
        assertEquals("1", ctx().list("preCart").single().get("orderQty").asString)

        click(home, R.id.pre_order_cart_rl)
        val cart = next(home)
        assertTrue(texts(cart).contains("柔云抽纸 3层"))
        click(cart, R.id.cart_list_account)
        clickDialog(R.id.dialog_confirm_stock_bt_off)
        val orders = next(cart)
        assertEquals("0", ctx().list("preOrders").single().get("status").asString)
        clickText(orders, "中秋预订")

        val detail = next(orders)
        click(detail, R.id.pre_order_detail_delet)
        clickDialog(R.id.pub_dialog_confirm)
        assertTrue(ctx().list("preOrders").isEmpty())
    }

    @Test
    fun olderArticleListShowsTheArticles() {
        next(login())
        val articles = open(FlipperListActivity::class.java)
        assertTrue(texts(articles).contains("便利店夏季备货指南"))
    }
}
