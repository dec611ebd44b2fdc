package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.belteno.ccb.stub.BackendStub
import com.erp.ccb.activity.LoginActivity
import com.velvevo.basic.network.retrofit.RetrofitManager
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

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

    /** The screens this test opened: closed after it, as leaving the app closes them, so none hears a later test's notices. */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun stopServer() {
        for (screen in opened.asReversed()) {
            runCatching { screen.pause() }
            runCatching { screen.stop() }
            runCatching { screen.destroy() }
        }
        System.clearProperty("ccb.api.base")
        server.stop()
    }

    /**
     * Lets the main looper and the network threads finish what the screen started: runs the main looper at least
     * [rounds] times and until no HTTP call has been running for a few rounds (at most 20 s).
     */
    protected fun settle(rounds: Int = 30) {
        val dispatcher = RetrofitManager.okHttpClient.dispatcher()
        val end = System.currentTimeMillis() + 20_000
        var round = 0
        var quiet = 0
        while ((round++ < rounds || quiet < 3) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(30)
            quiet = if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) quiet + 1 else 0
        }
        ShadowLooper.idleMainLooper()
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get().also { settle() }

    /** Opens the screen that [from] started last, with the intent it built. */
    protected fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("${from.javaClass.simpleName} started no screen", intent)
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Types into a text field: an EditText, or one of the app's fields that wraps one as `editText`. */
    protected fun type(activity: Activity, id: Int, text: String) {
        val field = activity.findViewById<View>(id)
        (field as? EditText ?: field.javaClass.getMethod("getEditText").invoke(field) as EditText).setText(text)
        settle(3) // the screen answers the typing (a button it shows gets laid out)
    }

    /** Taps a view as the user does: only one that is shown and has a size on the screen. */
    protected fun click(activity: Activity, id: Int): Boolean = shown(activity, id).performClick().also { settle() }

    private fun shown(activity: Activity, id: Int): View {
        val view = activity.findViewById<View>(id)
        val name = activity.resources.getResourceEntryName(id)
        check(view.isShown) { "$name is not shown on ${activity.javaClass.simpleName}" }
        check(view.width > 0 && view.height > 0) { "$name has no size on ${activity.javaClass.simpleName}" }
        return view
    }

    /** Taps [view] (a list's row, a picture with no id of its own) as above; one that takes no taps passes the tap to its nearest parent that does. */
    protected fun click(view: View): Boolean {
        check(view.isShown && view.width > 0 && view.height > 0) { "$view is not shown with a size" }
        var target = view
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        return target.performClick().also { settle() }
    }

    /** The text of the last toast: the app's showToast puts it in its own view (dialog_toast). */
    protected fun lastToast(): String? = ShadowToast.getLatestToast()?.view
        ?.findViewById<android.widget.TextView>(R.id.toast_name)?.text?.toString()

    /** The texts of the dialog shown last (the app's message dialogs show the server's refusals). */
    protected fun lastDialogTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        fun texts(v: View): List<String> = when (v) {
            is android.widget.TextView -> listOf(v.text.toString())
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(dialog.window!!.decorView)
    }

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
