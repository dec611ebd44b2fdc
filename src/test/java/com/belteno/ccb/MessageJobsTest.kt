/*
 * Drives the message centre and the app's web pages through their real screens. The message test
 * covers the unread badge, marking one and then all messages read, and a message added on the
 * server appearing after a push notice. The web test checks that the FAQ page and a plain web page
 * load their URLs. ScreenJobTest, declared here, lays a screen out at a fixed size and searches
 * its view tree. texts() and clickText() use it to read and tap rows that exist only once laid
 * out.
 */
package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.erp.ccb.activity.WebviewActivity
import com.google.gson.JsonObject
import com.velvevo.push.PushMsgReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Message centre, the web pages. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest : ScreenJobTest() {

    /**
     * The server's state for user u2 at store s1. The test reads it back to see what the screens
     * sent.
     */
    private fun ctx() = server.state().ctx("u2", "s1")

    @Test
    fun messageCentreMarksReadAndTheBadgeFalls() {
        // login() returns the login screen; next() then opens the main screen it started.
        val main = next(login())
        val badge = main.findViewById<TextView>(R.id.tv_unread_num)
        // The server starts with three unread messages, so the badge shows 3 before anything is
        // read.
        assertEquals("3", badge.text.toString())
        click(main, R.id.msg_img)
        val centre = next(main)
        assertTrue(texts(centre).containsAll(listOf("新品上架", "系统通知", "订单提醒")))

        clickText(centre, "系统通知")
        // Opening a message records its id in readMessages before its detail screen is checked.
        assertNotNull(ctx().byId("readMessages", "m2"))
        assertTrue(texts(next(centre)).contains("五一期间配送时间调整"))
        // The badge belongs to the main screen, which stays open, so it updates to 2 while the
        // centre and the detail are on top.
        assertEquals("2", badge.text.toString())

        // The all-read view is tapped directly with performClick, so the centre is laid out first.
        layOut(centre)
        centre.findViewById<View>(R.id.allRead2Msg).performClick()
        settle()
        // All three messages are now in readMessages, and the badge hides itself once nothing is
        // unread.
        assertEquals(3, ctx().list("readMessages").size)
        assertEquals(View.GONE, badge.visibility)

        // a message pushed while the list is open: the push's notice has the list show it
        synchronized(server.state()) {
            // The new message is added while holding the state's lock, because the server's
            // threads read the same table.
            server.state().table("messages").add(JsonObject().apply {
                addProperty("id", "m9"); addProperty("title", "价格调整"); addProperty("content", "可乐下周调价")
                addProperty("sendTime", server.state().nowText()); addProperty("messageType", "2")
            })
        }
        // The receiver's callback is called directly, with a null second argument. The list the
        // centre already shows then refreshes and picks up m9.
        PushMsgReceiver().onNotificationShowedResult(app, null)
        settle()
        assertTrue(texts(centre).toString(), texts(centre).contains("价格调整"))
    }


    @Test
    fun faqAndWebPagesOpenTheirPagesWithTheirTitles() {
        // The FAQ is reached from the Mine tab, where its entry is tapped by its text.
        val main = next(login())
        click(main, R.id.navigation_mine)
        clickText(main, "常见问题")
        val faq = next(main)
        assertEquals("商城常见问题", faq.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The shadow WebView records the last URL it was asked to load; no page is actually
        // fetched.
        assertEquals("https://appapi.shop.example/question/", shadowOf(faq.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        // WebviewActivity takes the page URL from the BUNDLE_EVENT_WEB_VIEW_URL extra.
        val page = open(WebviewActivity::class.java, Intent(app, WebviewActivity::class.java)
            .putExtra("BUNDLE_EVENT_WEB_VIEW_URL", "https://h5.shop.example/guide"))
        assertEquals("https://h5.shop.example/guide", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}

/** What the job tests of this area share besides JobTest: reading and tapping the texts a screen shows. */
abstract class ScreenJobTest : JobTest() {

    /** Lays the screen out at phone width (and tall) so list rows exist, as on a device. */
    protected fun layOut(a: Activity) = repeat(2) {
        // EXACTLY specs force a 1080 by 6000 pixel size whatever the content asks for, so every
        // row of a long list gets room. The measure-and-layout pass runs twice.
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 6000)
    }

    /**
     * Walks the tree lazily, parents before children. It does not descend into a group that is
     * INVISIBLE or GONE, so texts inside a hidden group are skipped.
     */
    protected fun views(v: View): Sequence<View> = sequenceOf(v) +
        if (v is ViewGroup && v.visibility == View.VISIBLE) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) }
        else emptySequence()

    /**
     * Lays the screen out first, so list rows exist. It then keeps the shown TextViews in tree
     * order, which includes EditTexts and their typed text.
     */
    protected fun texts(a: Activity): List<String> {
        layOut(a)
        return views(a.window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()
    }

    /** Taps the shown text [text] where the user would: the nearest view around it that takes taps. */
    protected fun clickText(a: Activity, text: String) {
        layOut(a)
        // Takes the first shown TextView whose text equals text exactly, in tree order.
        var v: View? = views(a.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
        assertNotNull("no \"$text\" on ${a.javaClass.simpleName}", v)
        // Walks up to the nearest ancestor with click listeners. At the root, parent is not a
        // View, so v becomes null and the next assertion fails.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        assertNotNull("nothing takes a tap on \"$text\"", v)
        v!!.performClick()
        settle()
    }
}
