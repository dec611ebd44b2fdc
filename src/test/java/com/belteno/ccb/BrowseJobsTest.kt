package com.belteno.ccb

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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

/* Jobs 11 and 12 of issue 16 (browse home, search): their tests are not green yet; the view helpers below serve the
   product jobs' tests. */

/** Visible texts under [v], in order. */
fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The product names a list screen shows (its pro_name views). */
fun names(a: Activity): List<String> = views(a.window.decorView).filter { it.id == R.id.pro_name && it.visibility == View.VISIBLE }
    .map { (it as TextView).text.toString() }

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
