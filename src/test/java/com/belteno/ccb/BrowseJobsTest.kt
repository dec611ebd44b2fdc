package com.belteno.ccb

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.erp.ccb.activity.home.SearchActivity
import com.velvevo.application.base.view.VelveVoEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 11 and 12 of issue 16: browse home, search. */
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest : JobTest() {

    @Test
    fun browseHome() {
        val main = next(login())
        // the floors of the server's home layout, with their products
        val shown = texts(main.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("促销", "热销", "清泉矿泉水 550ml", "品牌专区", "直供好货")))
        // the list tabs: promotion products then hot ones, as the server flags them
        val flagged = server.state().table("products").count { it.has("promotion") || it.has("hot") }
        assertTrue(shown.contains("清泉可乐 330ml") && flagged > 0)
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
    }

    @Test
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
        click(search, R.id.search_delete)
        assertEquals(0, history.childCount)
        assertEquals(0, open(SearchActivity::class.java).findViewById<ViewGroup>(R.id.search_flex).childCount)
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
fun names(a: Activity): List<String> = views(a.window.decorView).flatMap { v ->
    if (v is RecyclerView && v.isShown) rows(v).flatMap { views(it) } else if (v.parent is RecyclerView) emptyList() else listOf(v)
}.filter { it.id == R.id.pro_name && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }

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
