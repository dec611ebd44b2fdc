package com.belteno.ccb

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.erp.ccb.activity.home.NewProSelectionActivity
import com.erp.ccb.activity.home.PurchaseProListActivity
import com.erp.ccb.activity.home.SearchActivity
import com.erp.ccb.util.startActivityForEventType
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.erp.ccb.ImgBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Browse home, search, category and brand, filter, curated lists, topic page. */
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest : JobTest() {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun browseHome() {
        val main = next(login())
        // the floors of the server's home layout, with their products
        val shown = texts(main.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("促销", "热销", "清泉矿泉水 550ml", "品牌专区", "直供好货")))
        // the list tabs: promotion products then hot ones, as the server flags them
        val flagged = server.state().table("products").count { it.has("promotion") || it.has("hot") }
        assertTrue(shown.contains("清泉可乐 330ml") && flagged > 0)
        // the brand floor: its four brands side by side in view, the first one's products beside each other
        val (brands, brandPros) = views(main.window.decorView).filter { it.id == R.id.title || it.id == R.id.content }.filterIsInstance<RecyclerView>()
        assertEquals(listOf("清泉", "果园", "脆脆", "柔云"), texts(brands))
        assertTrue(texts(brandPros).containsAll(listOf("清泉矿泉水 550ml", "清泉可乐 330ml")))
        // the poster shows once; closing it is told to the server
        val poster = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.home_dialog) != null }
        assertTrue(poster.isShowing)
        poster.findViewById<View>(R.id.dialog_cancel).performClick()
        settle()
        assertFalse(poster.isShowing)
        assertEquals(listOf("po1"), server.state().ctx("u2", "s1").list("closedPosters").map { it.get("id").asString })
        // a floor item opens its target: the hot-products button the curated hot list
        tapText(main.window.decorView, "热销")
        val hot = next(main)
        assertTrue(hot is HotPromoteListActivity)
        val hotNames = server.state().table("products").filter { it.has("hot") }.map { it.get("name").asString }
        assertEquals(hotNames.toSet(), names(hot).toSet())
        // the new-selection floor opens its page with the floor's topic products
        var floor: View = main.findViewById(R.id.recommend_img)
        while (!floor.hasOnClickListeners()) floor = floor.parent as View
        floor.performClick()
        settle()
        val selection = next(main)
        assertTrue(selection is NewProSelectionActivity)
        assertTrue(texts(selection.window.decorView).containsAll(listOf("新品精选", "清泉可乐 330ml", "脆脆饼干 香辣")))
        // the flash-sale floor shows its products; a tap opens their list
        val flashNames = setOf("清泉可乐 330ml", "脆脆饼干 原味")
        assertTrue(texts(views(main.window.decorView).first { it.id == R.id.con }).containsAll(flashNames))
        tapText(main.window.decorView, "限时秒杀")
        val flash = next(main)
        assertTrue(flash is PurchaseProListActivity)
        assertEquals(flashNames, names(flash).toSet())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun searchProducts() {
        val main = next(login())
        click(main, R.id.home_search)
        val search = next(main) as SearchActivity
        val box = search.findViewById<VelveVoEditText>(R.id.toolbar_search).editText
        // an empty keyword is refused: no search, no history
        click(search, R.id.search_tv)
        assertEquals("搜索", search.findViewById<TextView>(R.id.search_tv).text.toString())
        box.setText("饼干")
        click(search, R.id.search_tv)
        val matching = server.state().table("products").map { it.get("name").asString }.filter { it.contains("饼干") }
        assertEquals(matching.toSet(), names(search).toSet())
        // the keyword is kept in the history; clear all empties it
        click(search, R.id.search_tv)
        val history = search.findViewById<ViewGroup>(R.id.search_flex)
        assertEquals(listOf("饼干"), texts(history))
        // a long press on a word shows its delete mark; a tap on the mark deletes that word alone
        box.setText("可乐")
        click(search, R.id.search_tv)
        click(search, R.id.search_tv)
        history.getChildAt(0).performLongClick()
        settle(3)
        click(history.getChildAt(0).findViewById(R.id.item_delete))
        assertEquals(listOf("饼干"), texts(history))
        click(search, R.id.search_delete)
        assertEquals(0, history.childCount)
        assertEquals(0, open(SearchActivity::class.java).findViewById<ViewGroup>(R.id.search_flex).childCount)
    }

    /** The search history, reopened, lists the latest keyword first, as it did while searching. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun reopenedSearchHistoryListsTheLatestKeywordFirst() {
        next(login())
        val search = open(SearchActivity::class.java)
        for (word in listOf("饼干", "可乐")) {
            search.findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText(word)
            click(search, R.id.search_tv) // searches
            click(search, R.id.search_tv) // back to the history
        }
        val reopened = open(SearchActivity::class.java)
        val shown = texts(reopened.findViewById<ViewGroup>(R.id.search_flex))
        click(reopened, R.id.search_delete) // the history is kept across tests
        assertEquals(listOf("可乐", "饼干"), shown.take(2))
    }

    @Test
    fun browseByCategoryAndBrand() {
        val main = next(login())
        click(main, R.id.navigation_type)
        // the category tree's first level after the server's recommended page; on the right its categories and brands
        val left = main.findViewById<View>(R.id.recycler_left)
        val right = main.findViewById<View>(R.id.recycler_right)
        assertEquals(listOf("推荐分类", "饮料", "休闲零食", "日用百货"), listTexts(left))
        assertEquals(setOf("热门分类", "饮料", "休闲零食", "日用百货", "推荐品牌", "清泉", "果园", "脆脆", "柔云"), listTexts(right).toSet())
        // a first-level pick shows its sub-categories and the brands selling in it; a sub-category lists its products
        tapRow(left, "休闲零食")
        assertEquals(setOf("分类", "全部", "饼干", "糖果", "品牌", "脆脆"), listTexts(right).toSet())
        tapRow(right, "饼干")
        val biscuits = next(main)
        assertEquals(productsWhere { it.get("categoryCode").asString.startsWith("0201") }, names(biscuits).toSet())
        // a brand pick lists that brand's products of the category
        tapRow(right, "脆脆")
        val brand = next(main)
        assertEquals(productsWhere { it.get("brandId").asString == "b3" && it.get("categoryCode").asString.startsWith("02") },
            names(brand).toSet())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun filterProductList() {
        val main = next(login())
        click(main, R.id.navigation_type)
        tapRow(main.findViewById(R.id.recycler_left), "饮料")
        tapRow(main.findViewById(R.id.recycler_right), "全部")
        val drinks = next(main)
        val drinkCodes = setOf("0101", "0102")
        assertEquals(productsWhere { drinkCodes.any(it.get("categoryCode").asString::startsWith) }, names(drinks).toSet())
        // the filter screen: a brand from the server's brand list, only products in stock
        click(drinks, R.id.tv_filtrate)
        val filter = next(drinks)
        // a mall list's filter: no supplier, category or feature field
        assertFalse(listOf(R.id.supplier, R.id.proCategory, R.id.proProperty).any { filter.findViewById<View>(it).isShown })
        click(filter, R.id.rl_proBrand)
        val brands = next(filter)
        tapRow(brands.window.decorView, "果园")
        shadowOf(filter).receiveResult(brands.intent, Activity.RESULT_OK, shadowOf(brands).resultIntent)
        click(filter, R.id.rl_stock)
        val wheel = ShadowDialog.getLatestDialog()
        wheel.findViewById<com.velvevo.application.base.view.wheel.WheelView>(R.id.wheel).currentItem = 1
        wheel.findViewById<View>(R.id.ok).performClick()
        click(filter, R.id.filter)
        shadowOf(drinks).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        settle()
        assertEquals(productsWhere { drinkCodes.any(it.get("categoryCode").asString::startsWith) && it.get("brandId").asString == "b2"
            && it.get("stock").asBigDecimal.signum() > 0 }, names(drinks).toSet())
    }

    /** By category: the new-products list filtered by a third-level category picked on the category tree's wheel (饮料 › 果汁 › 橙汁). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun filterByAThirdLevelCategory() {
        val main = next(login())
        tapText(main.window.decorView, "新品")
        val list = next(main)
        click(list, R.id.tv_filtrate)
        val filter = next(list)
        click(filter.findViewById<VelveVoEditText>(R.id.proCategory).editText) // the field opens the category tree
        val categories = next(filter)
        val tree = categories.findViewById<android.widget.ExpandableListView>(R.id.ex_list)
        tree.expandGroup(0)
        settle()
        tree.performItemClick(tree.getChildAt(2), 2, 0) // 果汁
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick() // the wheel's first: 橙汁
        shadowOf(filter).receiveResult(categories.intent, Activity.RESULT_OK, shadowOf(categories).resultIntent)
        click(filter, R.id.filter)
        shadowOf(list).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        settle()
        assertEquals(listOf("果园橙汁 1L"), names(list))
    }

    @Test
    fun curatedListSortedWithCart() {
        val main = next(login())
        tapText(main.window.decorView, "促销")
        val promo = next(main)
        val promoted = server.state().table("products").filter { it.has("promotion") }
        assertEquals(promoted.map { it.get("name").asString }.toSet(), names(promo).toSet())
        // sorted by price, dearest first, as the sort menu asks
        click(promo, R.id.tv_sort)
        tapRow(shadowOf(app).latestPopupWindow.contentView, "进货价格从高到低")
        assertEquals(promoted.sortedByDescending { it.get("taxPrice").asBigDecimal }.map { it.get("name").asString }, names(promo))
        // a quantity of a row goes into the server's cart
        val row = rows(views(promo.window.decorView).filterIsInstance<RecyclerView>().first())
            .first { texts(it).contains("清泉可乐 330ml") }
        row.findViewById<View>(R.id.add_click).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.dialog_input).setText("4")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
        assertEquals(listOf("p2" to 4), server.state().ctx("u2", "s1").list("cart")
            .map { it.get("productId").asString to it.get("orderQty").asBigDecimal.toInt() })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun topicPage() {
        server.state().ctx("u2", "s1").list("closedPosters").add(com.google.gson.JsonObject().apply { addProperty("id", "po1") })
        val main = next(login())
        // the next poster: a tap on it opens its topic
        ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.home_dialog) != null }.findViewById<View>(R.id.home_dialog).performClick()
        settle()
        assertEquals("夏日饮品节", next(main).findViewById<TextView>(R.id.toolbar_title).text.toString())
        // the home carousel, at its 2:1 ratio; its first picture: the server's topic
        val pager = views(main.findViewById(R.id.pageView)).filterIsInstance<androidx.viewpager.widget.ViewPager>().first()
        assertEquals(pager.width / 2f, pager.height.toFloat(), 1f)
        click(views(pager).drop(1).first { it.left == pager.scrollX && it.hasOnClickListeners() })
        val topic = next(main)
        assertEquals("夏日饮品节", topic.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // its tabs, each a floor of that tab's products
        val tabs = topic.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ad_tab)
        assertEquals(listOf("碳酸饮料", "果汁酸奶"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val shown = texts(topic.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("清泉矿泉水 550ml", "清泉可乐 330ml", "果园橙汁 1L", "华东直供 酸奶 200g")))
    }

    @Test
    fun aBannerToTheMallH5PageOpensItOverHttps() {
        val main = next(login())
        main.startActivityForEventType(ImgBean("商城", "h5", "", "", "", materialName = "", productList = listOf(), eventType = 11))
        val url = shadowOf(next(main).findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl
        // the page logs in with the query's login id and code, so it must not go out in the clear
        assertTrue(url, url.startsWith("https://h5.mall.example/#/?") && "loginId=13800000002" in url)
    }

    private fun productsWhere(test: (com.google.gson.JsonObject) -> Boolean) =
        server.state().table("products").filter(test).map { it.get("name").asString }.toSet()

    /** Taps the row of a list under [root] that shows [text], as a finger on that text does. */
    private fun tapRow(root: View, text: String) {
        val row = views(root).filterIsInstance<RecyclerView>().flatMap { rows(it) }
            .firstOrNull { texts(it).contains(text) }
        assertTrue("no row '$text' in " + listTexts(root), row != null)
        var v: View? = views(row!!).first { it is TextView && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        settle()
    }
}

/** The texts of every row of the lists under [root]. */
fun listTexts(root: View): List<String> = views(root).filterIsInstance<RecyclerView>().flatMap { rows(it) }.flatMap { texts(it) }

/** Visible texts under [v], in order. */
fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The product names a list screen shows (its pro_name views), over every row of its lists as scrolling shows them. */
fun names(a: Activity): List<String> = rowViews(a.window.decorView)
    .filter { it.id == R.id.pro_name && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }

/** The views under [v], a shown list's rows in place of its laid-out children. */
private fun rowViews(v: View): List<View> = when {
    v is RecyclerView -> if (v.isShown) rows(v).flatMap { views(it) } else emptyList()
    v is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { rowViews(v.getChildAt(it)) }
    else -> listOf(v)
}

/** Every row of a list, bound as it shows when scrolled to (the test screen fits only a few). */
@Suppress("UNCHECKED_CAST")
fun rows(list: RecyclerView): List<View> {
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until adapter.itemCount).map { i ->
        adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }
}

fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/** Taps the visible text [text] the way a finger does: the nearest clickable view holding it. */
fun JobTest.tapText(root: View, text: String) {
    var v: View? = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    assertTrue("no clickable '$text' in " + texts(root), v != null)
    v!!.performClick()
    settleAll()
}

private fun JobTest.settleAll() = repeat(30) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper()
    Thread.sleep(40)
}
