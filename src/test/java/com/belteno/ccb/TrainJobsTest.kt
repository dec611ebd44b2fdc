/*
 * Covers two Mine entries: training courses, and an H5 page whose JavaScript bridge sends
 * recharges to the server. The training test follows the home grid to a category's list and a PDF
 * course, then returns the PDF screen's result to the course detail so the viewing is recorded.
 * The H5 test gets the bridge object the page registered and calls its methods directly. Server
 * lists for u2/s1 are copied under the state lock before assertions.
 */
package com.belteno.ccb

import android.Manifest
import android.app.Activity
import android.webkit.WebView
import com.erp.ccb.activity.JSInterface
import com.erp.ccb.activity.WebViewH5Activity
import com.erp.ccb.activity.MainActivity
import com.velvevo.application.pdf.VelveVoPDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal

/** Training, and the JD express H5 page's recharge bridge. */
@RunWith(RobolectricTestRunner::class)
class TrainJobsTest : JobTest() {

    /**
     * Every text shown in the activity's window.
     */
    private fun shown(a: Activity) = texts(a.window.decorView)

    @Test
    fun training_mineGridToACategory_aPdfCourseDownloadsAndOpens_theReadingTimeIsRecorded() {
        // Granted so the course PDF can be downloaded to storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = next(login())
        assertEquals(MainActivity::class.java, main.javaClass)
        click(main, R.id.navigation_mine)
        tapText(main.window.decorView, "培训系统")
        val home = next(main)
        assertTrue(shown(home).toString(), shown(home).containsAll(listOf("产品知识", "饮料陈列技巧", "门店运营", "收银与对账")))

        // the category with three tiles offers "more": its list holds the sub-category and its own course
        views(home.window.decorView).first { it.id == R.id.train_title_more_rl && it.isShown }.performClick()
        settle()
        val list = next(home)
        assertTrue(shown(list).toString(), shown(list).containsAll(listOf("饮料陈列", "食品安全手册")))
        tapText(list.window.decorView, "食品安全手册")
        val detail = next(list)
        assertTrue(shown(detail).toString(), shown(detail).contains("食品安全手册"))

        click(detail, R.id.pdf_click)
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(VelveVoPDFActivity::class.java.name, started.intent.component!!.className)
        val file = File(started.intent.getStringExtra("pdf_file")!!)
        // ISO_8859_1 maps each byte to one character, so the file's first four bytes are compared
        // with the %PDF header.
        assertTrue(file.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        val pdf = open(VelveVoPDFActivity::class.java, started.intent)
        pdf.finish()
        // Returns the PDF screen's result code to the detail as if the reader had closed; the
        // viewing record for cw2 follows from this.
        shadowOf(detail).receiveResult(started.intent, shadowOf(pdf).resultCode, null)
        settle()
        val records = synchronized(server.state()) { server.state().ctx("u2", "s1").list("viewRecords").toList() }
        assertEquals(listOf("cw2"), records.map { it.get("coursewareId").asString })
    }

    @Test
    fun jdExpressH5_opensLoggedIn_itsRechargeReachesTheServer_andBackClickLeaves() {
        val main = next(login())
        click(main, R.id.navigation_mine)
        tapText(main.window.decorView, "京东快递")
        val h5 = next(main)
        assertEquals(WebViewH5Activity::class.java, h5.javaClass)
        val web = shadowOf(h5.findViewById<WebView>(R.id.webview))
        // The page loads with the logged-in phone as its loginId.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("https://h5.shop.example/#/?") && "loginId=13800000002" in web.lastLoadedUrl)

        val page = web.getJavascriptInterface("myAndroid") as JSInterface
        // An empty amount creates no payment, and "88" creates a single unpaid one.
        page.recharge("")
        page.recharge("88")
        settle()
        val payments = synchronized(server.state()) { server.state().ctx("u2", "s1").list("payments").toList() }
        assertEquals(listOf("0"), payments.map { it.get("payStatus").asString })
        // compareTo ignores scale, so 88 and 88.00 match.
        assertEquals(0, BigDecimal("88").compareTo(payments.single().get("chargeAmount").asBigDecimal))
        // backClick from the page closes the H5 activity.
        page.backClick()
        assertTrue(h5.isFinishing)
    }
}
