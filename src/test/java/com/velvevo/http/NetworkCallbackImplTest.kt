/*
 * Runs posts through PUBLIC_NETWORK_MANAGER against a BackendStub using NetworkCallbackImpl
 * subclasses. It checks which hook each answer shape reaches, the session cookie taken from login,
 * the silent re-login and resend on 4002, and the switch to SplashActivity on 4003. Hooks records
 * each hook and sets done, and post polls done while idling the main looper for up to 10 s. Setup
 * points ApiBaseInterceptor's property at the stub and empties the session. Teardown advances the
 * looper 11 s of fake time before stopping the stub.
 */
package com.velvevo.http

import android.os.Looper
import com.belteno.ccb.stub.BackendStub
import com.erp.ccb.activity.SplashActivity
import com.velvevo.basic.network.retrofit.ApiBaseInterceptor
import com.velvevo.business.common.SP_LOGIN_TYPE
import com.velvevo.business.common.SP_USER_CODE
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.PUBLIC_SESSION_ID
import com.velvevo.pub.util.putSharedPreInt
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The session rules every answer goes through: the hooks by data shape, the 4002 re-login, 4003. */
@RunWith(RobolectricTestRunner::class)
class NetworkCallbackImplTest {

    private lateinit var stub: BackendStub

    /** Notes which hook of NetworkCallbackImpl ran. */
    private open class Hooks : NetworkCallbackImpl(false) {
        val seen = mutableListOf<String>()
        var data: Any? = null
        var done = false
        /**
         * Each hook calls super first, so NetworkCallbackImpl's own handling still runs before the
         * hook is noted.
         */
        override fun success() { super.success(); seen.add("success"); done = true }
        override fun successAny(data: JSONObject) { super.successAny(data); seen.add("any"); this.data = data; done = true }
        override fun successArray(jsonArray: JSONArray) { super.successArray(jsonArray); seen.add("array"); data = jsonArray; done = true }
        override fun successError(data: JSONObject?, message: String, status: Int) {
            // A 4002 does not end the wait, because the request is expected to be resent after the
            // silent login and to reach another hook. Any other status ends it.
            seen.add("error $status"); if (status != 4002) done = true
            super.successError(data, message, status)
        }
        /**
         * This sets done when after runs with no hook seen, which is what a 4003 answer leaves.
         * When a hook ran, done comes from that hook instead.
         */
        override fun after() { super.after(); if (seen.isEmpty()) done = true }
    }

    @Before
    fun start() {
        stub = BackendStub.start(0)
        System.setProperty(ApiBaseInterceptor.PROPERTY, stub.baseUrl())
        PUBLIC_APPLICATION = RuntimeEnvironment.getApplication()
        PUBLIC_SESSION_ID = ""
    }

    @After
    fun stop() {
        // lets the re-login flags fall back after their 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        System.clearProperty(ApiBaseInterceptor.PROPERTY)
        stub.stop()
    }

    private fun post(path: String, params: Map<String, String>? = null, hooks: Hooks = Hooks()): Hooks {
        // The path is joined to a fixed base URL, which the interceptor property sends to the
        // stub.
        PUBLIC_NETWORK_MANAGER.post(this, "https://api.example$path", params, hooks)
        val end = System.currentTimeMillis() + 10_000
        // Waiting on done rather than on after lets the wait cover the resent request after a
        // 4002.
        while (!hooks.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return hooks
    }

    private fun login(): JSONObject {
        val login = post("/user/login/", mapOf("loginId" to "13800000001", "password" to "123456", "loginType" to "1"))
        // Login must reach successAny only. Its data object carries the jsessionid and
        // md5RandomCode used later.
        assertEquals(listOf("any"), login.seen)
        return login.data as JSONObject
    }

    @Test
    fun objectArrayListAndNoDataEachReachTheirHook() {
        val data = login()
        // an object answer carrying jsessionid becomes the session cookie
        assertEquals("JSESSIONID=" + data.getString("jsessionid"), PUBLIC_SESSION_ID)
        // A plain array answer goes to successArray.
        assertEquals(listOf("array"), post("/coupon/getUnUsedVipCouponList").seen)
        // an object holding only a list is handed on as that list
        assertEquals(listOf("array"), post("/plusmember/buyhistory/select/").seen)
        // An answer with no data goes to success.
        assertEquals(listOf("success"), post("/user/logOut/").seen)
    }

    @Test
    fun a4002IsAnsweredBySilentLoginAndTheRequestIsSentAgain() {
        val data = login()
        // These store the code, user id and login type for the silent login. The cookie is then
        // dropped so the next request gets 4002.
        putSharedPreString(SP_USER_CODE, data.getString("md5RandomCode"))
        putSharedPreString("sp_user_id", "13800000001")
        putSharedPreInt(SP_LOGIN_TYPE, 1)
        PUBLIC_SESSION_ID = ""
        val hooks = post("/user/subCustomerList/")
        // The 4002 hook comes first, then the resent request's object answer, whose list holds two
        // entries.
        assertEquals(listOf("error 4002", "any"), hooks.seen)
        assertEquals(2, (hooks.data as JSONObject).getJSONArray("list").length())
    }

    @Test
    fun a4003ClosesEverythingAndStartsTheSplash() {
        login()
        // Verifying the password and then cancelling the account makes later requests answer 4003.
        post("/user/cancel/verify/password", mapOf("loginId" to "13800000001", "password" to "123456"))
        post("/user/cancel/pass", mapOf("reason" to "不再使用"))
        val hooks = post("/user/subCustomerList/")
        // On 4003 no success or error hook runs; the next started activity is SplashActivity
        // instead.
        assertTrue(hooks.seen.isEmpty())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
    }
}
