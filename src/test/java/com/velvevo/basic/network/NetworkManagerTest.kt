/*
 * Sends real form posts through PUBLIC_NETWORK_MANAGER to a BackendStub and checks the callback
 * contract. Before each test the stub starts, the ApiBaseInterceptor system property points
 * requests at it, and the session id is emptied; after each test the property is cleared and the
 * stub stopped. post waits up to 10 s for the Recorder to see after, draining the main looper
 * every 5 ms. The test then checks the event order, the thread, the status code, and how the
 * session cookie decides between 4002 and 0.
 */
package com.velvevo.basic.network

import android.os.Looper
import com.belteno.ccb.stub.BackendStub
import com.velvevo.basic.network.retrofit.ApiBaseInterceptor
import com.velvevo.pub.NetworkCallback
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.PUBLIC_SESSION_ID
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

@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {

    private lateinit var stub: BackendStub

    /** Records what the manager hands a callback, and on which thread. */
    private class Recorder : NetworkCallback {
        val events = mutableListOf<String>()
        var body: JSONObject? = null
        var code = 0
        /**
         * It starts true and is ANDed on every event, so a single callback off the main looper
         * makes it false for good.
         */
        var onMain = true

        private fun seen(event: String) {
            onMain = onMain && Looper.myLooper() == Looper.getMainLooper()
            events.add(event)
        }

        override fun before() = seen("before")
        override fun after() = seen("after")
        override fun fail(throwable: Throwable?) = seen("fail")
        override fun parseResponse(result: String?, responseHeaders: Map<String, List<String>>, file: Any?,
                                   url: String, params: Any?, callback: NetworkCallback?, cache: Int) {
            seen("parse")
            // result!! fails the test on a null body.
            body = JSONObject(result!!)
            // The test reads the cache parameter as the HTTP status and expects it to be 200.
            code = cache
        }
        override fun successAny(data: JSONObject) {}
        override fun successArray(jsonArray: JSONArray) {}
        override fun successError(data: JSONObject?, message: String, status: Int) {}
    }

    @Before
    fun start() {
        stub = BackendStub.start(0)
        System.setProperty(ApiBaseInterceptor.PROPERTY, stub.baseUrl())
        // These globals are shared across tests, so each test starts with the application set and
        // no session.
        PUBLIC_APPLICATION = RuntimeEnvironment.getApplication()
        PUBLIC_SESSION_ID = ""
    }

    @After
    fun stop() {
        System.clearProperty(ApiBaseInterceptor.PROPERTY)
        stub.stop()
    }

    private fun post(url: String, params: Map<String, String>?): Recorder {
        val recorder = Recorder()
        PUBLIC_NETWORK_MANAGER.post(this, url, params, recorder)
        val end = System.currentTimeMillis() + 10_000
        // Robolectric only runs the posted callbacks when the main looper is idled here. The loop
        // gives up after 10 s and returns whatever was recorded.
        while (!recorder.events.contains("after") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return recorder
    }

    @Test
    fun formPostGoesToTheStandInWithTheSessionCookieAndAnswersOnTheMainThread() {
        // the URL as the code writes it; ccb.api.base sends it to the stand-in
        val login = post("https://api.example/user/login/",
            mapOf("loginId" to "13800000001", "password" to "123456", "loginType" to "1", "loginChannel" to "2"))
        assertEquals(listOf("before", "parse", "after"), login.events)
        assertTrue(login.onMain)
        assertEquals(200, login.code)
        assertEquals(0, login.body!!.getInt("status"))
        val session = login.body!!.getJSONObject("data").getString("jsessionid")

        // Without the cookie the same request answers status 4002. Setting PUBLIC_SESSION_ID to
        // the cookie from login makes it answer 0.
        assertEquals(4002, post("https://api.example/user/subCustomerList/", null).body!!.getInt("status"))
        PUBLIC_SESSION_ID = "JSESSIONID=$session"
        assertEquals(0, post("https://api.example/user/subCustomerList/", null).body!!.getInt("status"))
    }
}
