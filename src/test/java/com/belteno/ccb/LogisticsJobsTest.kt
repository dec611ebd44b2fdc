/*
 * Checks two logistics flows against the backend that the base class starts. The first is a
 * parcel's carrier and steps, reached from Mine's carousel, from an order's trace list and from
 * one parcel's detail screen. The second is an order's inspection report, downloaded to the app's
 * files and then opened. Expected values such as order ids and product names are read from the
 * server's state while holding that state's lock, so each screen is compared with what the server
 * holds. The h4000dp qualifier gives a very tall screen, so more of each list is on screen at
 * once.
 */
package com.belteno.ccb

import android.content.Intent
import android.view.View
import android.widget.ViewFlipper
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailsActivity
import com.erp.ccb.activity.mine.delivery.PreviewActivity
import com.erp.ccb.activity.mine.trace.TraceDetailActivity
import com.erp.ccb.activity.mine.trace.TraceListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** An order's inspection reports, and the shipments of the store's orders with their steps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class LogisticsJobsTest : MineJobTest() {

    @Test
    fun shipmentsAndTheirStepsFromTheServer() {
        val main = mine()
        // Mine's carousel: a shipped order; a tap shows its parcel's carrier and steps
        val flipper = main.findViewById<ViewFlipper>(R.id.filpper)
        // An empty carousel would make getChildAt(0) return null on the next line, so the carousel
        // must have a child first.
        assertTrue(flipper.childCount > 0)
        // performClick is called directly on the row, without click()'s shown-and-sized check. The
        // settle() that follows lets the steps request finish before the dialog's texts are read.
        flipper.getChildAt(0).findViewById<View>(R.id.item_layout).performClick()
        settle()
        val steps = lastDialogTexts()
        // The dialog must hold a carrier line that starts with the carrier text followed by WL,
        // and one exact step text. The whole text list goes into the failure message.
        assertTrue(steps.toString(), steps.any { it.startsWith("示例物流：WL") } && "商品已出库，配送中" in steps)

        // from an order's trace button: its one parcel, shown with its steps
        val order = synchronized(server.state()) { server.state().ctx("u2", "s1").list("orders")[0]["id"].asString }
        // The first order of user u2 at store s1 is taken from the server's state. Its trace list
        // is expected to show the waybill as WL followed by that order id.
        val parcel = texts(open(TraceListActivity::class.java, Intent(app, TraceListActivity::class.java).putExtra("id", order)))
        // containsAll ignores order and extra texts, so this holds however the rows arrange the
        // carrier, the waybill and the steps.
        assertTrue(parcel.toString(), parcel.containsAll(listOf("示例物流", "WL$order", "已签收", "商品已出库，配送中", "订单已提交")))

        // an order shipped from two distribution centres: two parcels, each counting its kinds of products; one opened
        val two = synchronized(server.state()) { server.state().ctx("u2", "s1").list("orders")[1]["id"].asString }
        // The second order is the one shipped in two parcels, so its trace list shows two parcel
        // rows instead of one.
        val parcels = open(TraceListActivity::class.java, Intent(app, TraceListActivity::class.java).putExtra("id", two))
        val shown = texts(parcels)
        // Each parcel row shows the one-kind count once, so exactly two matches are required. The
        // second parcel's waybill is the order's waybill with a -2 suffix.
        assertTrue(shown.toString(), shown.containsAll(listOf("包裹1:", "北京仓", "包裹2:", "上海仓", "WL$two-2")) && shown.count { it == "共1种商品" } == 2)
        // The row is found by the second warehouse's text. Tapping its trace_detail starts the
        // detail screen, and settle() lets that start finish.
        row(parcels.window.decorView, "上海仓").findViewById<View>(R.id.trace_detail).performClick()
        settle()
        val detail = next(parcels)
        assertEquals(TraceDetailActivity::class.java, detail.javaClass)
        // The detail screen repeats the same parcel header, warehouse, count and waybill that its
        // row showed in the list.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("包裹2:", "上海仓", "共1种商品", "WL$two-2")))
    }

    @Test
    fun anOrdersInspectionReportIsDownloadedAndOpened() {
        // Only the state that mine() leaves is needed here; its screen is not used.
        mine()
        // first() throws if no order has orderType "1", which fails the test here. The product is
        // the one on that order's first line, looked up by its productId.
        val (order, product) = synchronized(server.state()) {
            val o = server.state().ctx("u2", "s1").list("orders").first { it["orderType"].asString == "1" }
            o["id"].asString to server.state().find("products", o["lines"].asJsonArray[0].asJsonObject["productId"].asString)["name"].asString
        }
        // the order's product list, as the order detail opens it
        val products = open(DeliveryOrderDetailsActivity::class.java, Intent(app, DeliveryOrderDetailsActivity::class.java)
            .putExtra("id", order).putExtra("orderStatus", "13").putExtra("products", order))
        // The product's row is matched by its name, and the tap goes to its attachment area, which
        // starts the attachment list.
        row(products.window.decorView, product).findViewById<View>(R.id.rl_attachment).performClick()
        settle()
        val files = next(products)
        // Each report row is named after the product plus a fixed report suffix, and the same name
        // is used for the downloaded file.
        val report = row(files.window.decorView, "$product 检验报告.pdf")
        report.findViewById<View>(R.id.tv_download).performClick()
        settle()
        // The download lands in the app's external files directory under the row's name. A PDF
        // file begins with %PDF, so this checks that a PDF's bytes were written.
        assertTrue(File(app.getExternalFilesDir(null), "$product 检验报告.pdf").readText().startsWith("%PDF"))
        // Tapping the row itself only starts the preview. The test checks the started intent's
        // class and does not open that screen.
        row(files.window.decorView, "$product 检验报告.pdf").performClick()
        assertEquals(PreviewActivity::class.java.name, shadowOf(files).nextStartedActivity.component!!.className)
    }
}
