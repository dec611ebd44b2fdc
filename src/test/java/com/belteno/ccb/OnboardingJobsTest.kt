/*
 * Runs the account journeys end to end against the backend. These are registering a store
 * (captcha, SMS code, region and photos), applying as a brand merchant, choosing and switching
 * stores, logging out, changing the password, and deleting the account. The last two tests cover a
 * push notice and a deep link into a web page with its payment result. Each test drives the
 * screens through the base class's open, next, type and click, then reads the server's state under
 * its lock to see what the app sent. The private helpers here wait on a condition, read dialog
 * texts and list rows, and hand a started screen's result back to its caller. Unlike
 * ScreenJobTest's walk, views() here enters every child whatever its visibility, and texts()
 * filters on isShown.
 */
package com.belteno.ccb

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.erp.ccb.activity.BrandMerchantsActivity
import com.erp.ccb.activity.LoginActivity
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.Register2Activity
import com.erp.ccb.activity.mine.logout.LogoutApplyActivity
import com.erp.ccb.activity.mine.logout.LogoutSucessActivity
import com.erp.ccb.activity.SP_SECRET_AGREE
import com.erp.ccb.activity.SplashActivity
import com.erp.ccb.activity.StoreActivity
import com.erp.ccb.activity.JSInterface
import com.erp.ccb.activity.TransparentActivity
import com.erp.ccb.activity.WebViewH5Activity
import com.erp.ccb.view.MyEditText
import com.google.gson.JsonObject
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.putSharedPreBoolean
import com.tencent.android.tpush.XGPushBaseReceiver
import com.erp.ccb.activity.msg.PushActivity
import com.erp.ccb.activity.msg.PushDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Register, brand merchant, store choice, log out, password, account deletion, push, deep link. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest : JobTest() {

    /**
     * Builds the whole list eagerly, the root before its children, including children of hidden
     * groups.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Does not lay the screen out first, so it sees only the views that already exist.
     */
    private fun texts(a: Activity) = views(a.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Reads every TextView in the latest dialog, shown or not, so a message is found even in a
     * view that isShown would reject.
     */
    private fun dialogTexts() = views(ShadowDialog.getLatestDialog().window!!.decorView).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Settles until [done] holds (the network threads are slow on a busy machine); false after 15 s. */
    private fun waitFor(done: () -> Boolean): Boolean {
        // Each round is settle(5). The last done() is returned, so a caller that ignores the
        // result goes on, and its later assertions report the failure.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) settle(5)
        return done()
    }

    /** next(from), once the screen [cls] has been started. */
    private fun next(from: Activity, cls: Class<*>): Activity {
        // peekNextStartedActivity leaves the intent in place, so the next() that follows can still
        // take it and open the screen. A timeout is not reported here; next() asserts that a
        // screen was started.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == cls.name }
        return next(from)
    }

    /**
     * Acts on the dialog shown last. settle() lets any request the button starts finish.
     */
    private fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { settle() }

    /** Clicks the list row showing [text]. */
    private fun clickRow(a: Activity, text: String) {
        // first() throws if no view shows text. The walk climbs until the view's parent is the
        // RecyclerView, which leaves the row's own item view.
        var v: View = views(a.window.decorView).first { it is TextView && it.text.toString() == text }
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        settle()
    }

    /** Hands what [picked] finished with back to [caller], as the system does for a screen started for a result. */
    private fun returnResult(caller: Activity, picked: Activity) {
        // The picked screen must have called finish(); otherwise its result would not yet be
        // final.
        assertTrue(picked.isFinishing)
        // Delivers the original request intent, the result code and the result intent to the
        // caller's onActivityResult.
        shadowOf(caller).receiveResult(picked.intent, shadowOf(picked).resultCode, shadowOf(picked).resultIntent)
        settle()
    }

    /**
     * The lock is held because the backend's threads write the same state.
     */
    private fun user(login: String): JsonObject = synchronized(server.state()) { server.state().userByLogin(login) }

    private fun sessionsOf(userId: String) = synchronized(server.state()) {
        // Returns the server's live sessions for the user id, so a count of 0 means logged out and
        // 1 means one login.
        server.state().sessions.values.filter { it.user.get("id").asString == userId }
    }

    /** MainActivity, logged in as the clerk (store s1), on the Mine tab, with Settings opened. */
    private fun settings(user: String = "13800000002", password: String = "123456"): Pair<MainActivity, Activity> {
        // login() stays on the login screen, so the wait for MainActivity covers the slow login
        // request.
        val main = next(login(user, password), MainActivity::class.java) as MainActivity
        click(main, R.id.navigation_mine)
        click(main, R.id.fragment_setting)
        return main to next(main)
    }

    @Test
    fun registerAStore_captchaSmsRegionPhotos_thenTheNewAccountLogsInBySms() {
        // Granted beforehand, so the photo slots below open their picker without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Written before SplashActivity opens, so the splash starts with the agreement already
        // accepted.
        putSharedPreBoolean(SP_SECRET_AGREE, true)
        val login = next(open(SplashActivity::class.java), LoginActivity::class.java)
        click(login, R.id.tv_register)
        val reg = next(login)
        val phone = "13900000009"
        type(reg, R.id.customer_mobile_phone, phone)
        click(reg, R.id.tv_customer_mobile_code)
        // Tapping the code button first shows a captcha dialog, which appears only after its
        // request returns.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.message_code) != null }
        // single() requires exactly one captcha on the server. Its value is typed into the
        // dialog's field, as the user would read it off.
        ShadowDialog.getLatestDialog().findViewById<VelveVoEditText>(R.id.message_code).editText
            .setText(synchronized(server.state()) { server.state().captchas.values.single() })
        clickInDialog(R.id.ok)
        // The server stores the SMS code under the phone number once the captcha is accepted.
        waitFor { synchronized(server.state()) { server.state().smsCodes[phone] } != null }
        settle()
        // The code button stays disabled while its countdown runs.
        assertFalse("the SMS countdown runs", reg.findViewById<View>(R.id.tv_customer_mobile_code).isEnabled)
        type(reg, R.id.customer_mobile_code, synchronized(server.state()) { server.state().smsCodes[phone] }!!)
        type(reg, R.id.customer_name, "三号店")
        type(reg, R.id.customer_contact_name, "赵老板")
        type(reg, R.id.rl_service_manager_name, "客户经理")

        click(reg, R.id.cl_customer_area)
        val region = next(reg)
        val list = region.findViewById<ExpandableListView>(R.id.ex_list)
        // The region list loads two top groups. Once group 1 is expanded (group 0 stays
        // collapsed), flat position 0 is group 0, 1 is group 1, and 2 is group 1's first child.
        assertTrue(waitFor { list.expandableListAdapter.groupCount == 2 })
        list.expandGroup(1)
        list.performItemClick(null, 2, 0)
        // Choosing the child opens a wheel dialog to pick the finer region, and its ok button
        // confirms that choice.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.wheel) != null }
        clickInDialog(R.id.ok)
        returnResult(reg, region)
        // The area field shows the chosen region names joined without separators.
        assertEquals("上海市上海市辖区黄浦区", reg.findViewById<TextView>(R.id.tv_customer_area).text.toString())
        type(reg, R.id.customer_address, "南京东路3号")

        // A small 40 by 30 PNG in the cache directory stands in for each camera or gallery
        // picture.
        val photo = File(app.cacheDir, "shop.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Each slot opens a dialog. dialog_second starts a picker for a result, and the file's URI
        // is handed back as if it had been picked.
        for (slot in listOf(R.id.license_img_upload, R.id.door_head_upload, R.id.store_internal_upload)) {
            click(reg, slot)
            clickInDialog(R.id.dialog_second)
            val pick = shadowOf(reg).nextStartedActivityForResult
            shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        // The uploads finish on network threads, and each one fills its URL field on the register
        // screen when done.
        assertTrue("the photos are uploaded", waitFor { (reg as Register2Activity).storeInternalImgUrl.isNotEmpty()
            && reg.licenseImgUrl.isNotEmpty() && reg.doorHeadImgUrl.isNotEmpty() })
        assertTrue(texts(reg).contains("我已阅读并同意"))
        // The agreement tick is tapped directly; submitting checks it.
        reg.findViewById<View>(R.id.aqis_agree_protocol).performClick()
        click(reg, R.id.customer_commit)
        waitFor { dialogTexts().contains("注册成功，请使用手机号和短信验证码登录") }
        assertTrue(dialogTexts().toString(), dialogTexts().contains("注册成功，请使用手机号和短信验证码登录"))

        // single() requires exactly one store with this phone, so a duplicate registration would
        // fail here.
        val store = synchronized(server.state()) { server.state().table("stores").single { it.get("mobilePhone").asString == phone } }
        assertEquals("三号店", store.get("name").asString)
        // 310101 is the region id the server keeps for the district chosen above.
        assertEquals("310101", store.get("regionId").asString)
        for (key in listOf("licenseImgUrl", "doorHeadImgUrl", "storeInternalImgUrl")) {
            val url = store.get(key).asString
            // Each image URL starts with this server's base URL, so the three pictures were
            // uploaded here.
            assertTrue(url, url.startsWith(server.baseUrl() + "/customer/"))
        }

        // A fresh login screen is switched to SMS login for the new account, which has no password
        // set.
        val bySms = open(LoginActivity::class.java)
        click(bySms, R.id.login_type_msg)
        type(bySms, R.id.et_phone, phone)
        click(bySms, R.id.msg_code)
        waitFor { synchronized(server.state()) { server.state().smsCodes[phone] } != null }
        type(bySms, R.id.et_msg, synchronized(server.state()) { server.state().smsCodes[phone] }!!)
        // Ticks the agreement on the SMS login path, as login() does for the password path.
        bySms.findViewById<View>(R.id.ll_protocol_select).performClick()
        click(bySms, R.id.login)
        assertEquals(MainActivity::class.java, next(bySms, MainActivity::class.java).javaClass)
    }

    @Test
    fun applyAsBrandMerchant_theServerKeepsTheApplication() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.tv_brand_merchants)
        val apply = next(login)
        assertEquals(BrandMerchantsActivity::class.java, apply.javaClass)
        type(apply, R.id.et_user, "孙经理")
        type(apply, R.id.et_phone, "13700000007")
        // Two categories are picked. The server keeps them below as one comma-joined string,
        // category 1 first.
        click(apply, R.id.tv_category_1)
        click(apply, R.id.tv_category_5)
        assertTrue(apply.findViewById<View>(R.id.submit).isEnabled)
        click(apply, R.id.submit)
        // Submitting closes the screen after the server answers. The application is then read
        // back.
        waitFor { apply.isFinishing }
        val kept = synchronized(server.state()) { server.state().table("supplierJoins").single() }
        assertEquals("孙经理", kept.get("joinerName").asString)
        assertEquals("13700000007", kept.get("mobilePhone").asString)
        assertEquals("饮料,调味品", kept.get("supplyCategory").asString)
        assertTrue(apply.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun chooseAStoreBySearch_theSessionActsForIt_andMinesSwitchChangesIt() {
        // This user's login leads to the store list rather than to the main screen; both of its
        // stores are listed.
        val stores = next(login("13800000001"), StoreActivity::class.java)
        assertEquals(StoreActivity::class.java, stores.javaClass)
        assertTrue(texts(stores).containsAll(listOf("一号店", "二号店")))
        val search = stores.findViewById<VelveVoEditText>(R.id.et_search).editText
        search.setText("二号")
        // The search runs on the Enter key, not on each typed letter.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        settle()
        assertFalse(texts(stores).contains("一号店"))
        clickRow(stores, "二号店")
        val main = next(stores, MainActivity::class.java)
        assertEquals(MainActivity::class.java, main.javaClass)
        // Choosing a store changes the existing session's store, and no second session is created.
        assertEquals(listOf("s2"), sessionsOf("u1").map { it.storeId })
        click(main, R.id.navigation_mine)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("合作门店", "二号店", "切换门店", "消息", "设置", "PLUS会员")))
        // store_change is tapped through click(view), which climbs to the nearest parent that
        // takes taps.
        click(main.findViewById<View>(R.id.store_change))
        val again = next(main)
        clickRow(again, "一号店")
        assertEquals(MainActivity::class.java, next(again, MainActivity::class.java).javaClass)
        // Switching back leaves one session, now acting for s1.
        assertEquals(listOf("s1"), sessionsOf("u1").map { it.storeId })
    }

    @Test
    fun logOut_endsTheSessionAndReturnsToLogin() {
        val (_, setting) = settings()
        // settings() logged in once, so the clerk has exactly one session before logging out.
        assertEquals(1, sessionsOf("u2").size)
        click(setting, R.id.btn_logout)
        waitFor { sessionsOf("u2").isEmpty() }
        assertTrue(sessionsOf("u2").isEmpty())
        // After logout the app starts the login screen, which is checked by peeking at the started
        // intent without opening it.
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun changePassword_oldOneChecked_thenOnlyTheNewOneLogsIn() {
        val (_, setting) = settings()
        click(setting, R.id.rl_password)
        val modify = next(setting)
        // The three fields are set on their wrapped editText with no settle between them; click()
        // settles once after the button.
        fun fill(old: String, new: String) {
            modify.findViewById<MyEditText>(R.id.password_old).editText.setText(old)
            modify.findViewById<MyEditText>(R.id.password_new).editText.setText(new)
            modify.findViewById<MyEditText>(R.id.password_modify).editText.setText(new)
            click(modify, R.id.pwd_modify)
        }
        // A wrong old password is refused: the server's message appears in a dialog and the stored
        // password stays 123456.
        fill("654321", "abcdef")
        waitFor { dialogTexts().contains("原密码错误") }
        assertTrue(dialogTexts().contains("原密码错误"))
        assertEquals("123456", user("13800000002").get("password").asString)
        fill("123456", "abcdef")
        // Changing the password ends the user's sessions, so the app is sent back to login.
        waitFor { sessionsOf("u2").isEmpty() }
        assertEquals("abcdef", user("13800000002").get("password").asString)
        assertTrue(sessionsOf("u2").isEmpty())
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })

        // The old password is now refused with a toast, and the new one reaches MainActivity.
        login(password = "123456")
        assertEquals("账号或密码错误", lastToast())
        assertEquals(MainActivity::class.java, next(login(password = "abcdef"), MainActivity::class.java).javaClass)
    }

    @Test
    fun deleteTheAccount_itIsCancelled_andItsNextRequestReturnsToTheSplash() {
        val (main, setting) = settings()
        click(setting, R.id.rl_login_out)
        val verify = next(setting)
        // The verification code is typed into a plain EditText, so setText is used directly
        // instead of type().
        verify.findViewById<EditText>(R.id.code_et).setText("123456")
        click(verify, R.id.next)
        val apply = next(verify, LogoutApplyActivity::class.java)
        // The next button stays disabled until the notice tick on the apply screen is tapped.
        assertFalse(apply.findViewById<View>(R.id.next).isEnabled)
        click(apply, R.id.logout_apply_notion_iv)
        click(apply, R.id.next)
        val reason = next(apply)
        // The third reason is the one the server stores as cancelReason below.
        click(reason, R.id.reason3_cl)
        click(reason, R.id.confirm)
        // The confirm dialog is what sends the deletion to the server.
        clickInDialog(R.id.pub_dialog_confirm)
        val done = next(reason, LogoutSucessActivity::class.java)
        click(done, R.id.confirm)
        // Confirming on the success screen finishes every screen of the deletion flow.
        assertTrue(done.isFinishing && reason.isFinishing && apply.isFinishing && verify.isFinishing)
        val u = user("13800000002")
        assertTrue(u.get("cancelled").asBoolean)
        assertEquals("不想接受营销信息", u.get("cancelReason").asString)

        // every screen closes and the stored login is gone; the account no longer logs in
        assertTrue(main.isFinishing && setting.isFinishing)
        assertEquals("", getSharedPreString("sp_user_code", ""))
        login()
        // The server refuses a cancelled account's login, and the refusal is shown as a toast.
        assertEquals("该账号已注销", lastToast())
        // a screen still holding the old session: its next request gets 4003 and the app starts again at the splash
        open(MainActivity::class.java)
        // The open MainActivity still uses the old session. Waiting for SplashActivity shows that
        // the app started again from its first screen.
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == SplashActivity::class.java.name })
    }

    @Test
    fun aPushDeliveredRaisesTheBadge_openingItShowsTheServersMessageAndMarksItRead() {
        val main = next(login(), MainActivity::class.java)
        click(main, R.id.navigation_mine)
        // The badge is filled by a request, so the test waits for the seeded count before adding a
        // message.
        waitFor { main.findViewById<TextView>(R.id.tv_unread_num).text.toString() == "3" }
        val badge = main.findViewById<TextView>(R.id.tv_unread_num)
        assertEquals("3", badge.text.toString())
        // jumpToPage and jumpToId go into the message too, matching the push URI used below.
        synchronized(server.state()) {
            server.state().table("messages").add(JsonObject().apply {
                addProperty("id", "m9"); addProperty("title", "到店提醒"); addProperty("content", "新品已到店")
                addProperty("sendTime", server.state().nowText()); addProperty("messageType", "2")
                addProperty("jumpToPage", "0"); addProperty("jumpToId", "")
            })
        }
        // the push stand-in shows the notification, as the SDK tells the app's receiver
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.packageName)
            .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED)
            .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "到店提醒"))
        // After the broadcast the app fetches the count again and finds m9 unread, so the badge
        // goes from 3 to 4.
        waitFor { badge.text.toString() == "4" }
        assertEquals("4", badge.text.toString())

        // tapping it opens the push URI the message carries
        val uri = Uri.parse("xhm://push?pushMessageId=m9&messageType=2&jumpToPage=0&jumpToId=&supplierId=")
        val detail = next(open(PushActivity::class.java, Intent(app, PushActivity::class.java).setData(uri)), PushDetailActivity::class.java)
        // Loading the detail marks m9 read on the server, so the badge on the still-open main
        // screen drops back to 3.
        waitFor { texts(detail).contains("新品已到店") && badge.text.toString() == "3" }
        assertEquals(PushDetailActivity::class.java, detail.javaClass)
        assertTrue(texts(detail).containsAll(listOf("到店提醒", "新品已到店")))
        assertEquals("3", badge.text.toString())
    }

    @Test
    fun deepLinkOpensTheJdH5_andItsPaymentResultLinkReachesThePage() {
        // A logged-in session is needed because the web page's URL carries the login id.
        next(login(), MainActivity::class.java)
        val link = open(TransparentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("xhm://open?JumpTo=jdkd")))
        val h5 = next(link)
        assertEquals(WebViewH5Activity::class.java, h5.javaClass)
        val web = shadowOf(h5.findViewById<WebView>(R.id.webview))
        // The page URL must start with the page's address and carry loginId for the user logged in
        // above.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("http://h5.store.example/#/?") && "loginId=13800000002" in web.lastLoadedUrl)

        // the page asks for a WeChat recharge through its bridge; the channel settles it
        (web.getJavascriptInterface("myAndroid") as JSInterface).recharge("100")
        // waitFor's result is asserted, so a recharge that never records its pay type fails here
        // rather than at the payment lookup.
        assertTrue(waitFor { getSharedPreString("SP_WX_ZFB_PAY_TYPE", "") == "3" })
        // The recharge created a pending payment on the server. It is marked paid directly, as the
        // payment channel would settle it.
        val payment = synchronized(server.state()) { server.state().latestPendingPaymentId() }
        assertNotNull(payment)
        synchronized(server.state()) { server.state().markPaymentPaid(payment) }
        // A status=1 link goes through TransparentActivity again, and the still-open web screen
        // receives it.
        open(TransparentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("xhm://open?status=1")))
        // The result reaches the page as a javascript: URL loaded into the same WebView.
        assertEquals("javascript:rechargeSuccess()", web.lastLoadedUrl)
    }
}
