/*
 * Runs the app's start flows from the splash screen: the privacy consent dialog, the update
 * dialog, and login by password or SMS code. Each test opens an activity, clicks through its
 * dialogs and asserts which activity starts next. Server state is changed beforehand where a test
 * needs it, such as a higher app version, and is read afterwards, such as the SMS code issued. The
 * consent test relies on the login from earlier in the same test, which lets the second start skip
 * the login screen.
 */
package com.belteno.ccb

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import com.erp.ccb.activity.LoginActivity
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.SplashActivity
import com.erp.ccb.activity.StoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start from the launcher and the login, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest : JobTest() {

    @Test
    fun launch_consentThenLogin_thenTheStoredCodeLogsInWithoutTyping() {
        val splash = open(SplashActivity::class.java)
        val consent: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        // Refusing once shows a second dialog that asks again.
        consent.findViewById<View>(R.id.secret_reject).performClick() // refused once: asked again
        settle()
        assertTrue(lastDialogTexts().toString(), "同意隐私政策后才能使用，是否同意？" in lastDialogTexts())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.secret_agree).performClick()
        settle()
        val login = next(splash)
        assertEquals(LoginActivity::class.java, login.javaClass)

        (login as LoginActivity).finish()
        assertEquals(MainActivity::class.java, next(login()).javaClass)

        // The next start: consent given, the silent-login code the server issued is stored.
        assertEquals(MainActivity::class.java, next(open(SplashActivity::class.java)).javaClass)
    }

    /** A newer version on the server: at the start its APK is downloaded from the update dialog, which then installs it. */
    @Test
    fun aNewerVersionIsDownloadedThenInstalled() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A version of 99.0.0 on the server is what makes the splash offer the update.
        synchronized(server.state()) { server.state().find("settings", "main").addProperty("appVersion", "99.0.0") }
        val splash = open(SplashActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.secret_agree).performClick()
        settle()
        val button = ShadowDialog.getLatestDialog().findViewById<Button>(com.velvevo.oss.R.id.button)
        button.performClick()
        // Polls for up to 15 seconds of wall-clock time while the download runs; on timeout the
        // loop simply ends and the assertions below decide.
        val end = System.currentTimeMillis() + 15_000
        while (button.text.toString() != "立即安装" && System.currentTimeMillis() < end) settle(5)
        assertTrue(button.text.toString(), button.isEnabled)
        button.performClick()
        val install = shadowOf(splash).nextStartedActivity
        // Installing starts an ACTION_VIEW intent typed as an Android package archive.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
    }

    @Test
    fun login_wrongPasswordRefused_smsCodeLogsIn_severalStoresOpenTheStoreChoice() {
        login(password = "wrong")
        assertEquals("账号或密码错误", lastToast())

        val bySms = open(LoginActivity::class.java)
        click(bySms, R.id.login_type_msg)
        type(bySms, R.id.et_phone, "13800000002")
        click(bySms, R.id.msg_code)
        // After the code is requested, the button stays disabled while its countdown runs.
        assertTrue("the countdown runs", !bySms.findViewById<View>(R.id.msg_code).isEnabled)
        // Uses the code the server recorded for that phone number.
        type(bySms, R.id.et_msg, server.state().smsCodes["13800000002"]!!)
        // The protocol checkbox is ticked before login.
        bySms.findViewById<View>(R.id.ll_protocol_select).performClick()
        click(bySms, R.id.login)
        assertEquals(MainActivity::class.java, next(bySms).javaClass)

        // An account with several stores is sent to the store choice instead of the main screen.
        val several = login(user = "13800000001")
        assertEquals(StoreActivity::class.java, next(several).javaClass)
    }
}
