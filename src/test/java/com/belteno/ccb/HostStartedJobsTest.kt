/*
 * Opens screens by class with their intent extras, as the host would, and checks that each shows
 * data held by the test server. It covers the unique-code lookup and the pre-order flow from
 * adding products to generating and deleting an order. It also covers the series dialog across a
 * recreation, the article list, the micro store's favourites, and a table of older screens with
 * the product names or order codes each must show. Small helpers read the logged-in context's
 * tables, tap the top dialog, and climb from a text to its list row.
 */
package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.erp.ccb.activity.ProductActivity
import com.erp.ccb.activity.home.ADDetailActivity
import com.erp.ccb.activity.home.BrandProListActivity
import com.erp.ccb.activity.home.DirectProDetailActivity
import com.erp.ccb.activity.home.DirectProListActivity
import com.erp.ccb.activity.home.FlipperListActivity
import com.erp.ccb.activity.mine.NewProSelectionActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderActivity
import com.erp.ccb.activity.mine.direct.DirectSendOrderActivity
import com.erp.ccb.activity.mine.microStore.MicMainActivity
import com.erp.ccb.activity.mine.onlycode.OnlyCodeActivity
import com.erp.ccb.activity.mine.preManager.PreManagerMainActivity
import com.erp.ccb.activity.mine.preManager.PreManagerProListActivity
import com.erp.ccb.util.SerisePreDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Screens nothing in the app starts; the host starts them from their manifest entries. */
@RunWith(RobolectricTestRunner::class)
class HostStartedJobsTest : ScreenJobTest() {

    /**
     * The server context for user u2 at store s1, which holds the cart, order and favourite tables
     * the tests read and seed.
     */
    private fun ctx() = server.state().ctx("u2", "s1")

    /** Taps the view [id] of the dialog on top. */
    private fun clickDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        settle()
    }

    /** The list row that shows [text]. */
    private fun rowOf(a: Activity, text: String): View {
        // Takes the first TextView whose text matches exactly and throws if none does. It then
        // climbs parents until the next one is a RecyclerView, so the returned view is the row
        // item itself and its buttons can be found inside it.
        var v: View = views(a.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    @Test
    fun uniqueCodeShowsTheTraceRecordOrSaysTheCodeIsUnknown() {
        next(login())
        val lookup = open(OnlyCodeActivity::class.java)
        // UC0001 is a known code, so the result group shows the product and its send code.
        type(lookup, R.id.code_edit, "UC0001")
        click(lookup, R.id.code_search)
        val found = next(lookup)
        assertEquals("脆脆饼干 原味", found.findViewById<TextView>(R.id.pro_name).text.toString())
        assertEquals("DD20250101001", found.findViewById<TextView>(R.id.pro_send_code).text.toString())
        assertEquals(View.VISIBLE, found.findViewById<View>(R.id.group_result).visibility)

        // The same lookup screen searches again, and each search starts a new result screen.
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
        // Lays the screen out before each tap so the row is among the visible views. Two taps on
        // the same product give orderQty "2".
        repeat(2) { layOut(products); rowOf(products, "柔云抽纸 3层").findViewById<View>(R.id.add_click).performClick(); settle() }
        assertEquals("2", ctx().list("preCart").single().get("orderQty").asString)
        // a flavour (series) product: + opens its series dialog, its flavours named on one page; a flavour's + there adds that flavour
        rowOf(products, "脆脆饼干 原味").findViewById<View>(R.id.add_click).performClick()
        settle()
        // The series dialog is a fragment, so it is found among the screen's fragments; single()
        // fails if none or two are open.
        val series = (products as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SerisePreDialog>().single()
        // Exactly one recycler with this id must exist, meaning all flavours sit on one page.
        val page = views(series.requireView()).single { it.id == R.id.id } as VelveVoRecyclerView // one page, its rows as scrolling shows them
        assertEquals(listOf("原味", "香辣"), rows(page.recyclerView).map { it.findViewById<TextView>(R.id.pro_serise_kind).text.toString() })
        // The first shown flavour text is used, and its parent holds that flavour's add button.
        val flavour = views(series.requireView()).first { it.id == R.id.pro_serise_kind && it.isShown && (it as TextView).text.toString() == "原味" }
        (flavour.parent as View).findViewById<View>(R.id.add_click).performClick()
        settle()
        // The cart keeps insertion order: p7 twice from the plain product, then p5 once from the
        // flavour.
        assertEquals(listOf("p7" to "2", "p5" to "1"), ctx().list("preCart").map { it["productId"].asString to it["orderQty"].asString })

        click(home, R.id.pre_order_cart_rl)
        val cart = next(home)
        assertTrue(texts(cart).contains("柔云抽纸 3层"))
        click(cart, R.id.cart_list_account)
        // Confirms the stock dialog, which generates the pre-order and opens the order list.
        clickDialog(R.id.dialog_confirm_stock_bt_off)
        val orders = next(cart)
        // The newly generated order has status "0".
        assertEquals("0", ctx().list("preOrders").single().get("status").asString)
        clickText(orders, "中秋预订")

        val detail = next(orders)
        // Two kinds are counted even though three units were added.
        assertEquals("共2种", detail.findViewById<TextView>(R.id.pre_order_detail_list_num).text.toString()) // two kinds, three units
        click(detail, R.id.pre_order_detail_delet)
        clickDialog(R.id.pub_dialog_confirm)
        // Deleting the only order leaves the table empty.
        assertTrue(ctx().list("preOrders").isEmpty())
    }

    /** The pre-order series dialog left open when its screen is recreated (a rotation) closes instead of crashing the screen. */
    @Test
    fun anOpenPreOrderSeriesDialogClosesWhenItsScreenIsRecreated() {
        next(login())
        // Built through a controller rather than the shared opener so that recreate can be called
        // on it.
        val screen = Robolectric.buildActivity(PreManagerProListActivity::class.java, Intent(app, PreManagerProListActivity::class.java)).setup()
        settle()
        try {
            layOut(screen.get()); rowOf(screen.get(), "脆脆饼干 原味").findViewById<View>(R.id.add_click).performClick(); settle()
            assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<SerisePreDialog>().size)
            // Recreation rebuilds the screen and restores its fragments; no dialog fragment may
            // survive that.
            screen.recreate(); settle()
            assertEquals(emptyList<DialogFragment>(), screen.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>())
        } finally {
            // Teardown runs in a finally and its own failures are swallowed, so it cannot mask an
            // assertion failure from the try block.
            runCatching { screen.pause().stop().destroy() }
        }
    }

    @Test
    fun olderArticleListShowsTheArticles() {
        next(login())
        val articles = open(FlipperListActivity::class.java)
        assertTrue(texts(articles).contains("便利店夏季备货指南"))
    }

    @Test
    fun microStoreListsTheFavouriteProducts() {
        next(login())
        synchronized(server.state()) {
            // Favourites p1 and p3 are seeded before the store opens, so its first load sees them.
            for (id in listOf("p1", "p3")) ctx().list("favourites").add(JsonObject().apply { addProperty("id", "f$id"); addProperty("productId", id) })
        }
        val store = open(MicMainActivity::class.java)
        click(store, R.id.mic_main_xhm_pro_cl)
        val prices = texts(next(store))
        // Both favourites' prices must show, while a price from a product that is not a favourite
        // must not.
        assertTrue("$prices", prices.containsAll(listOf("¥24.00", "¥66.00")))
        assertTrue("¥45.60" !in prices)
    }

    @Test
    fun olderScreensShowTheirDataFromTheServer() {
        next(login())
        fun name(id: String) = server.state().find("products", id)["name"].asString
        // Order codes grouped by orderType, so each order screen is matched with the codes of its
        // own type.
        val orders = ctx().list("orders").groupBy({ it["orderType"].asString }, { it["code"].asString })
        fun screen(cls: Class<out Activity>, vararg extras: Pair<String, String>) =
            Intent(app, cls).apply { extras.forEach { (k, v) -> putExtra(k, v) } }
        // One set of extras shared by the ad detail and brand list screens.
        val ad = arrayOf("BUNDLE_EVENT_ID" to "mt1", "BUNDLE_EVENT_TITLEBAR_NAME" to "夏日饮品节",
            "BUNDLE_EVENT_URL" to "https://api.store.example/product/hotProduct/", "BUNDLE_EVENT_DETAIL_URL" to "")
        val screens = mapOf(
            screen(ProductActivity::class.java, "productId" to "p1") to listOf(name("p1")),
            screen(DirectProDetailActivity::class.java, "productId" to "p8", "supplierId" to "sp1", "service" to "") to listOf(name("p8")),
            screen(DirectProListActivity::class.java, "suppliderId" to "sp1", "suppliderName" to "华东直供") to listOf(name("p8"), name("p9")),
            screen(ADDetailActivity::class.java, *ad) to listOf(name("p1"), name("p2")),
            screen(BrandProListActivity::class.java, *ad) to listOf(name("p1")),
            screen(NewProSelectionActivity::class.java, "BUNDLE_PRO_NEW_ID" to "mt1",
                "BUNDLE_PRO_NEW_URL" to "http://api.mall.example/product/material") to listOf(name("p1")),
            screen(DeliveryOrderActivity::class.java) to orders.getValue("1"),
            screen(DirectSendOrderActivity::class.java) to orders.getValue("2"))
        for ((intent, shown) in screens) {
            @Suppress("UNCHECKED_CAST")
            val texts = texts(open(Class.forName(intent.component!!.className) as Class<Activity>, intent))
            // Each expected text only has to appear within some shown text. The failure message
            // names the screen and lists everything it shows.
            for (text in shown) assertTrue("${intent.component!!.shortClassName} lacks $text: $texts", texts.any { text in it })
        }
    }
}
