package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.view.View
import com.belteno.ccb.stub.BackendStub
import com.erp.ccb.activity.LoginActivity
import com.velvevo.application.base.view.VelveVoEditText
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * What the job tests share: the backend stand-in on a free port (the app reaches it through ccb.api.base),
 * screens started the way the app starts them, and the login through the login screen.
 */
abstract class JobTest {

    protected lateinit var server: BackendStub

    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = BackendStub.start(0)
        System.setProperty("ccb.api.base", server.baseUrl())
    }

    @After
    fun stopServer() {
        System.clearProperty("ccb.api.base")
        server.stop()
    }

    /** Lets the main looper and the network threads finish what the screen started. */
    protected fun settle(rounds: Int = 30) = repeat(rounds) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(40)
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

    /** Opens the screen that [from] started last, with the intent it built. */
    protected fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("${from.javaClass.simpleName} started no screen", intent)
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    protected fun type(activity: Activity, id: Int, text: String) =
        activity.findViewById<VelveVoEditText>(id).editText.setText(text)

    protected fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { settle() }

    /** Logs in on the login screen as the user does, agreement ticked; returns the login screen. */
    protected fun login(user: String = "13800000002", password: String = "123456"): LoginActivity {
        val login = open(LoginActivity::class.java)
        type(login, R.id.et_user, user)
        type(login, R.id.et_pwd, password)
        login.findViewById<View>(R.id.ll_protocol_select).performClick()
        click(login, R.id.login)
        return login
    }
}
