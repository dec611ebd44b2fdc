package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.erp.ccb.activity.CartActivity
import com.velvevo.application.base.view.VelveVoEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The order list and an order's detail with its actions, over the server's orders. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp") // a tall screen: whole lists are laid out
class OrderJobsTest : JobTest() {

    /** Order [i] of the store: the seeded ones are 0 (direct supply, received), 1 (on its way), 2 (received). */
    private fun order(i: Int) = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("orders")[i] } }

    private fun code(i: Int) = order(i)["code"].asString

    /** The order numbers the order list's page [page] shows. */
    private fun codesOn(list: Activity, page: Int): List<String> {
        val pager = list.findViewById<ViewPager>(R.id.mViewPager)
        pager.currentItem = page; settle()
        val root = (pager.adapter as FragmentPagerAdapter).getItem(page).view!!
        return views(root).filter { it.id == R.id.item_order && it.isShown }.map { (it as TextView).text.toString() }
    }

    /** The order list Mine's "to receive" shortcut opens. */
    private fun toReceiveList(): Activity {
        val main = next(login())
        click(main, R.id.navigation_mine)
        click(main, R.id.order_wait_recieve)
        return next(main)
    }

    /** Mine's "to receive" shortcut opens that tab; each tab lists the server's orders of its status; the filter narrows by code. */
    @Test
    fun listAndFilterOrders() {
        val list = toReceiveList()
        assertEquals(3, list.findViewById<ViewPager>(R.id.mViewPager).currentItem)
        assertEquals(listOf(code(1)), codesOn(list, 3))
        assertEquals(setOf(code(0), code(1), code(2)), codesOn(list, 0).toSet())
        assertEquals(setOf(code(0), code(2)), codesOn(list, 4).toSet())
        click(list, R.id.toolbar_text)
        val filter = next(list)
        filter.findViewById<VelveVoEditText>(R.id.dsCode).editText.setText(code(2))
        click(filter, R.id.filter)
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        settle()
        assertEquals(listOf(code(2)), codesOn(list, 4))
    }

    /** The order list's row showing order [code]. */
    private fun orderRow(list: Activity, code: String): View {
        var v = views(list.window.decorView).first { it.id == R.id.item_order && it.isShown && (it as TextView).text.toString() == code }
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Unpaid, a mall and a direct order are cancelled from their details with a picked reason; the server
     * closes them with its words, the list's 已关闭 tab shows them and the mall order's detail gives the reason.
     */
    @Test
    fun unpaidOrdersCancelledWithAReason() {
        for (i in 0..1) server.state().let { s -> synchronized(s) { order(i).apply {
            addProperty("status", "0"); addProperty("maturityTime", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(s.now() + 3600_000L))
        } } }
        val list = toReceiveList()
        val details = listOf(1 to R.id.order_cancel4, 0 to R.id.order_cancel2).map { (i, box) -> // mall, direct
            codesOn(list, 1)
            orderRow(list, code(i)).findViewById<View>(R.id.order_right_rl).performClick(); settle()
            next(list).also { detail ->
                click(detail, R.id.order_cancel)
                val reasons = ShadowDialog.getLatestDialog()
                reasons.findViewById<View>(box).performClick()
                reasons.findViewById<View>(R.id.cancel_commit).performClick(); settle()
            }
        }
        assertEquals(listOf("15" to "不想买了", "22" to "商品数量或付款方式需要调整"), listOf(1, 0).map { order(it)["status"].asString to order(it)["reason"].asString })
        assertEquals(setOf(code(0), code(1)), codesOn(list, 5).toSet())
        val mall = open(details[0].javaClass, Intent(details[0].intent))
        assertTrue(texts(mall.window.decorView).toString(), texts(mall.window.decorView).containsAll(listOf("取消原因: ", "不想买了")))
    }

    /**
     * A shipped order opened from the list shows as on its way (待收货) with its red-bean deduction; confirming
     * receipt and reordering change the server's order and cart.
     */
    @Test
    fun orderDetailConfirmReceiptAndReorder() {
        synchronized(server.state()) { order(1).addProperty("pointsMoney", "3.26") } // paid in part with red beans
        val list = toReceiveList()
        orderRow(list, code(1)).findViewById<View>(R.id.order_right_rl).performClick(); settle()
        val detail = next(list)
        val shown = texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf(code(1), "待收货", "共2种", "¥163.20")) && "已关闭" !in shown)
        assertEquals("-¥3.26", detail.findViewById<TextView>(R.id.order_detail_red_beans).text.toString())
        assertTrue(detail.findViewById<View>(R.id.receive_confirm).isShown)
        click(detail, R.id.receive_confirm)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pub_dialog_confirm).performClick(); settle()
        assertEquals("13", order(1)["status"].asString)
        // the page stays as it was (the list is told); opened again, the received order offers 再来一单
        val received = open(detail.javaClass, Intent(detail.intent))
        click(received, R.id.another_order)
        val cart = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("cart").map { it["productId"].asString to it["orderQty"].asString } } }
        assertEquals(listOf("p2" to "2", "p7" to "1"), cart)
        assertEquals(CartActivity::class.java, next(received).javaClass)
    }
}
