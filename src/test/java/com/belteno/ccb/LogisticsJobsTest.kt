package com.belteno.ccb

import android.content.Intent
import android.view.View
import android.widget.ViewFlipper
import com.erp.ccb.activity.mine.trace.TraceListActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 36: the shipments of the store's orders and their steps, as the server traces them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class LogisticsJobsTest : MineJobTest() {

    @Test
    fun shipmentsAndTheirStepsFromTheServer() {
        val main = mine()
        // Mine's carousel: a shipped order; a tap shows its parcel's carrier and steps
        val flipper = main.findViewById<ViewFlipper>(R.id.filpper)
        assertTrue(flipper.childCount > 0)
        flipper.getChildAt(0).findViewById<View>(R.id.item_layout).performClick()
        settle()
        val steps = lastDialogTexts()
        assertTrue(steps.toString(), steps.any { it.startsWith("示例物流：WL") } && "商品已出库，配送中" in steps)

        // from an order's trace button: its one parcel, shown with its steps
        val order = synchronized(server.state()) { server.state().ctx("u2", "s1").list("orders")[0]["id"].asString }
        val parcel = texts(open(TraceListActivity::class.java, Intent(app, TraceListActivity::class.java).putExtra("id", order)))
        assertTrue(parcel.toString(), parcel.containsAll(listOf("示例物流", "WL$order", "已签收", "商品已出库，配送中", "订单已提交")))
    }
}
