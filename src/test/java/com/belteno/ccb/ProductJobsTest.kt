/*
 * Drives the mall and direct-supply product screens, a supplier's shop, promotions, sales
 * materials, favourites and arrival notices, checking both the views and the server's per-user
 * lists. Each test first logs in through detail or directDetail, then opens a screen with the same
 * extras a tile would send. It taps through the quantity or picker dialogs and reads the results
 * back from the lists of context u2/s1 (cart, supplierCart, favourites, arrivalNotices). settle()
 * follows each confirm before anything is read. The material tests compare the bytes saved on the
 * device with the bytes the server returns for the same URL path.
 */
package com.belteno.ccb

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.erp.ccb.activity.DirectProDetail2Activity
import com.erp.ccb.activity.PlatformBusinessesActivity
import com.erp.ccb.activity.Product2Activity
import com.erp.ccb.activity.ImageActivity
import com.erp.ccb.activity.VideoActivity
import com.erp.ccb.activity.home.DirectPromotionProListActivity
import com.erp.ccb.activity.material.AllMaterialActivity
import com.erp.ccb.activity.material.ProductMaterialActivity
import com.erp.ccb.util.XHM_IMAGE_PATH
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.tabs.TabLayout
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.hashByString
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Mall and direct-supply product detail, a supplier's shop, promotion products, favourites,
 *  arrival notice, sales materials. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest : JobTest() {

    /**
     * A getter, so every use looks up the server's current context for user u2 in store s1 instead
     * of holding one read at construction.
     */
    private val ctx get() = server.state().ctx("u2", "s1")

    /** The mall product detail as gotoProduct2Activity opens it from a tile. */
    private fun detail(productId: String): Product2Activity {
        // The main screen that comes after login is not kept; logging in first only gives the
        // directly opened detail a session to load with.
        next(login())
        // Only productId is put in the intent, so the screen has to load everything else for the
        // product from the server.
        return open(Product2Activity::class.java, Intent(app, Product2Activity::class.java).putExtra("productId", productId))
    }

    /**
     * Mall detail p2: its name, price and spec come from the server, and the quantity dialog
     * refuses an amount below the product's minimum.
     */
    @Test
    fun mallProductDetailAddToCart() {
        val pro = detail("p2")
        // trim drops padding around the name, so only the name itself is compared.
        assertEquals("清泉可乐 330ml", pro.findViewById<TextView>(R.id.pro_name).text.toString().trim())
        assertEquals("¥45.60", pro.findViewById<TextView>(R.id.pro_price).text.toString())
        assertEquals("330ml*24", pro.findViewById<TextView>(R.id.pro_spec).text.toString())
        // add to cart: the quantity dialog; p2 must be ordered 2 at least
        click(pro, R.id.pro_add)
        // The dialog pro_add just opened; the same instance is used for both attempts, because it
        // is still open after a refused quantity.
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.dialog_input)
        input.setText("1")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        // A quantity of 1 is under p2's minimum of 2, so no p2 line may exist; none also passes
        // when the cart is empty.
        assertTrue(ctx.list("cart").none { it.get("productId").asString == "p2" })
        // The same input field is typed into again, which only works because the refused confirm
        // left the dialog open.
        input.setText("3")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        // single fails if the add made no p2 line or two of them.
        val line = ctx.list("cart").single { it.get("productId").asString == "p2" }
        // orderQty is read as a BigDecimal and cut to an Int, so "3" and "3.0" both pass here.
        assertEquals(3, line.get("orderQty").asBigDecimal.toInt())
        // The detail's own counter and cart badge must reflect the new cart line without reopening
        // the page.
        assertEquals("3", pro.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals(View.VISIBLE, pro.findViewById<View>(R.id.pro_cart_num).visibility)
    }

    /** 1.5 kg of a product sold by weight put in the cart on its page shows as the cart quantity when the page is opened again. */
    @Test
    fun aDecimalCartQuantityShowsWhenTheProductIsOpenedAgain() {
        val pro = detail("p4")
        click(pro, R.id.pro_add)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialog_input).setText("1.5")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        // asString compares the stored text exactly, so a value of "1.50" or "2" would fail.
        assertEquals(listOf("p4" to "1.5"), ctx.list("cart").map { it.get("productId").asString to it.get("orderQty").asString })
        // A copy of the first page's intent, so the reopened page loads the same productId and has
        // to read the quantity back from the cart.
        val again = open(Product2Activity::class.java, Intent(pro.intent))
        // The counter must show 1.5 as stored, not rounded to a whole number.
        assertEquals("1.5", again.findViewById<TextView>(R.id.tv_num).text.toString())
    }

    /** The direct-supply product detail as a tile opens it (clickProduct): product, supplier, no service flag. */
    private fun directDetail(productId: String, supplierId: String): DirectProDetail2Activity {
        next(login())
        // service is passed as an empty string.
        return open(DirectProDetail2Activity::class.java, Intent(app, DirectProDetail2Activity::class.java)
            .putExtra("productId", productId).putExtra("supplierId", supplierId).putExtra("service", ""))
    }

    /**
     * Direct product p8 of supplier sp1: name, store and production date are shown, along with the
     * supplier's promotion and related products, and an add goes to the supplier cart.
     */
    @Test
    fun directProductDetailAddToCart() {
        val pro = directDetail("p8", "sp1")
        // contains, because the name view holds more than the product's name.
        assertTrue(pro.findViewById<TextView>(R.id.pro_name).text.toString().contains("华东直供 苏打饼干"))
        assertEquals("华东直供", pro.findViewById<TextView>(R.id.store_name).text.toString())
        assertEquals("生产日期：2025-05-22", pro.findViewById<TextView>(R.id.pro_date).text.toString())
        // the supplier's promotion on it, and recommended direct products of its kind
        assertEquals(listOf("满100减10"), texts(pro.findViewById(R.id.preferential_container)))
        // The recommendation grid only has to include this product; other entries are allowed.
        assertTrue(texts(pro.findViewById(R.id.gl_pro)).contains("南方食品 软糖"))
        // a quantity into the supplier cart
        click(pro, R.id.pro_add)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input).setText("3")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        // The line lands in supplierCart, not in the mall cart.
        assertEquals(listOf("p8" to 3), ctx.list("supplierCart").map { it.get("productId").asString to it.get("orderQty").asBigDecimal.toInt() })
        assertEquals("3", pro.findViewById<TextView>(R.id.tv_num).text.toString())
    }

    /**
     * The promotion dialog opens a list of that promotion's products, and the tip line changes
     * once the supplier cart meets the threshold.
     */
    @Test
    fun directPromotionProducts() {
        val pro = directDetail("p8", "sp1")
        // the detail's promotion: a pick in the promotions dialog opens that promotion's products
        click(pro, R.id.cl_preferential)
        // The dialog row is found by its text rather than by an id.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "满100减10")
        // The cast fails if the tap opened any other screen.
        val list = next(pro) as DirectPromotionProListActivity
        // The expected names come from the server's pr1 productIds rather than a fixed list, and
        // both sides are sets, so order does not matter.
        val pr1 = server.state().table("promotions").single { it.get("id").asString == "pr1" }
        val ids = pr1.getAsJsonArray("productIds").map { it.asString }
        assertEquals(server.state().table("products").filter { it.get("id").asString in ids }.map { it.get("name").asString }.toSet(),
            names(list).toSet())
        val tips = list.findViewById<TextView>(R.id.promotion_tips)
        // Before anything is added the full 100.00 is still missing.
        assertEquals("再买100.00元可减10.00元", tips.text.toString())
        // 4 x 30.00 of the yoghurt from the list into the supplier cart meets it
        val row = rows(views(list.window.decorView).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first())
            .first { texts(it).contains("华东直供 酸奶 200g") }
        // Adds from the list row itself, without opening the product.
        row.findViewById<View>(R.id.add_click).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input).setText("4")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        // Worked: 4 × 30.00 = 120.00, which is at least 100.00, so the tip below switches to the
        // met form with 10.00 off.
        assertEquals(listOf("p9" to 4), ctx.list("supplierCart").map { it.get("productId").asString to it.get("orderQty").asBigDecimal.toInt() })
        assertEquals("已满100.00元，已减10.00元", tips.text.toString())
    }

    /**
     * The shop lists every product of sp1 and narrows them by keyword.
     */
    @Test
    fun supplierShop() {
        val pro = directDetail("p8", "sp1")
        click(pro, R.id.goto_store)
        val shop = next(pro) as PlatformBusinessesActivity
        // has() skips products with no supplierId field before asString is called on it.
        val own = server.state().table("products").filter { it.has("supplierId") && it.get("supplierId").asString == "sp1" }
        assertEquals(own.map { it.get("name").asString }.toSet(), names(shop).toSet())
        // a keyword narrows the shop's list
        type(shop, R.id.toolbar_search, "酸奶")
        click(shop, R.id.search_tv)
        // Compared as a list, so exactly one product must remain.
        assertEquals(listOf("华东直供 酸奶 200g"), names(shop))
    }

    /** The material rows of a screen's list, each bound as it shows. */
    private fun listRows(a: android.app.Activity) =
        rows(views(a.window.decorView).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first())
            .filter { it.findViewById<View>(R.id.material_title) != null }

    /**
     * Order matters where this is compared with the server table, so the list must follow the
     * table's order.
     */
    private fun titles(a: android.app.Activity) = listRows(a).map { it.findViewById<TextView>(R.id.material_title).text.toString() }

    /** The bytes the server serves for a file URL. */
    private fun served(url: String) = URL(server.baseUrl() + URL(url).path).readBytes()

    /**
     * Material tabs are "全部" followed by every tag, a tag or search narrows the list, a picture
     * saves once, and a material lists its products.
     */
    @Test
    fun salesMaterialsByTag() {
        val main = next(login())
        tapText(main.window.decorView, "素材")
        val all = next(main) as AllMaterialActivity
        val tabs = all.findViewById<TabLayout>(R.id.tab)
        // Tab titles must be "全部" followed by each tag name in table order.
        assertEquals(listOf("全部") + server.state().table("materialTags").map { it.get("name").asString },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(server.state().table("sellmaterials").map { it.get("title").asString }, titles(all))
        // a tag narrows the list to its materials
        tabs.getTabAt(1)!!.select()
        settle()
        assertEquals(listOf("清泉夏日海报"), titles(all))
        // a picture opens full screen; saving it puts the server's picture in the download folder
        val row = listRows(all).single()
        // Child 1 is the second picture, so the viewer shows its position as "2/2".
        row.findViewById<android.view.ViewGroup>(R.id.material_grid).getChildAt(1).performClick()
        val image = next(all) as ImageActivity
        assertEquals("2/2", image.findViewById<TextView>(R.id.indicator).text.toString())
        click(image, R.id.save)
        assertEquals("图片保存成功", lastToast())
        val url = image.currentUrl
        // The saved name is hashByString(url) plus ".png" under PUBLIC_DOWNLOAD_PATH, and its
        // bytes must equal what the server serves.
        assertArrayEquals(served(url), File(PUBLIC_DOWNLOAD_PATH + hashByString(url) + ".png").readBytes())
        // The same URL gives the same file name, so a second save finds the file and shows the
        // already-saved message.
        click(image, R.id.save)
        assertEquals("图片已存在", lastToast())
        // the material's products
        row.findViewById<View>(R.id.material_product).performClick()
        assertEquals(setOf("清泉矿泉水 550ml", "清泉可乐 330ml"), names(next(all)).toSet())
        // a search word narrows the tag's materials
        type(all, R.id.toolbar_search, "广告")
        click(all, R.id.toolbar_search_confirm)
        // The search word matches nothing in the tag still selected.
        assertTrue(titles(all).isEmpty())
        // Switching tags keeps the search word, so only tag 2's matching material shows.
        tabs.getTabAt(2)!!.select()
        settle()
        assertEquals(listOf("脆脆饼干广告片"), titles(all))
    }

    /**
     * The product's material cover opens the video player on the server's file, and sharing saves
     * the video first.
     */
    @Test
    fun salesMaterialVideo() {
        val pro = detail("p5")
        click(pro, R.id.pro_toolbar_material)
        val mats = next(pro) as ProductMaterialActivity
        assertEquals(listOf("脆脆饼干广告片"), titles(mats))
        // the cover opens the player on the server's video
        val row = listRows(mats).single()
        row.findViewById<View>(R.id.material_img).performClick()
        val video = next(mats) as VideoActivity
        val url = video.intent.getStringExtra("url")!!
        assertTrue(url, url.endsWith("/files/video/sm2.mp4"))
        val player = views(video.findViewById(R.id.player)).filterIsInstance<PlayerView>().single().player!!
        // The player's current item must point at exactly the URL passed in the intent.
        assertEquals(url, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // sharing it saves the video in the download folder first
        row.findViewById<View>(R.id.material_share_video).performClick()
        settle()
        // Videos go to XHM_IMAGE_PATH with ".mp4", a different folder from saved pictures.
        assertArrayEquals(served(url), File(XHM_IMAGE_PATH + hashByString(url) + ".mp4").readBytes())
    }

    /**
     * An arrival notice for p3 records one notice on the server and shows the 30-day message.
     */
    @Test
    fun arrivalNotice() {
        val pro = detail("p3")
        click(pro, R.id.arrival_notice)
        assertEquals(listOf("p3"), ctx.list("arrivalNotices").map { it.get("productId").asString })
        assertEquals("如果30天内到货，会通过消息通知提醒您", lastToast())
    }

    /**
     * The favourite button toggles: the first click adds p1 and changes the label, the second
     * removes it and restores the label.
     */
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
