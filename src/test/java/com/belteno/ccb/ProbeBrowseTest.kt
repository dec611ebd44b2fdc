package com.belteno.ccb

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.erp.ccb.activity.home.SearchActivity
import com.velvevo.application.base.view.VelveVoEditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

fun dumpTree(v: View, d: String = "") {
    val id = try { if (v.id > 0) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "" }
    val extra = when (v) { is TextView -> " '" + v.text + "'"; is RecyclerView -> " items=" + v.adapter?.itemCount; else -> "" }
    println(d + v.javaClass.simpleName + " #" + id + " vis=" + v.visibility + " " + v.width + "x" + v.height + extra)
    if (v is ViewGroup) for (i in 0 until v.childCount) dumpTree(v.getChildAt(i), "$d  ")
}

@RunWith(RobolectricTestRunner::class)
class ProbeBrowseTest : JobTest() {
    @Test
    fun probe() {
        val main = next(login())
        tapText(main.window.decorView, "热销")
        val hot = next(main)
        println("=== HOT")
        dumpTree(hot.window.decorView)
        click(main, R.id.home_search)
        val search = next(main) as SearchActivity
        search.findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText("饼干")
        click(search, R.id.search_tv)
        println("=== SEARCH")
        dumpTree(search.window.decorView)
    }
}
