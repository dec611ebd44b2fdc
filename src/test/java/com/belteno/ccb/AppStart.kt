package com.belteno.ccb

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belteno.ccb.stub.BackendStub
import com.erp.ccb.activity.LoginActivity
import com.erp.ccb.activity.MainActivity
import com.velvevo.application.base.view.VelveVoEditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start: what the host (Android, here Robolectric) does when the user taps the app's icon. It starts the
 * backend stand-in, launches the manifest's launcher activity, follows the activities it starts and, for each
 * screen and dialog, prints its class and visible texts and saves a PNG under app/target/start/. On the way it
 * agrees to the privacy terms, logs in with the stand-in's seeded account and, once the main screen is reached,
 * starts the app again from the launcher, which now logs in silently and goes on to the main screen.
 * Not a test (surefire's default includes don't match it); README: "Start the app".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen
class AppStart {

    private val out = File(System.getProperty("ccb.start.out", "target/start")).apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val server = BackendStub.start(0)
        System.setProperty("ccb.api.base", server.baseUrl())
        try {
            val context = RuntimeEnvironment.getApplication()
            val launcher = context.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName), 0
            ).first().activityInfo.name
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context.packageName, launcher)
            var intent: Intent? = launch
            var screens = 0
            var loggedIn = false
            var restarts = 0
            val seen = mutableSetOf<Dialog>()
            while (intent != null && screens < 10) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                screens++
                settle()
                show(activity.javaClass.name, activity.window.decorView)
                val dialog: Dialog? = ShadowDialog.getLatestDialog()
                if (dialog != null && dialog.isShowing && seen.add(dialog)) {
                    show("dialog over ${activity.javaClass.simpleName}", dialog.window!!.decorView)
                    // The user agrees to the privacy terms.
                    dialog.findViewById<View>(R.id.secret_agree)?.let { println("   tap 同意"); it.performClick(); settle() }
                }
                if (activity is LoginActivity && !loggedIn) {
                    // The user logs in with the backend stand-in's seeded account; then starts the app again,
                    // which logs in silently with the stored code.
                    println("   log in as $USER")
                    activity.findViewById<VelveVoEditText>(R.id.et_user).editText.setText(USER)
                    activity.findViewById<VelveVoEditText>(R.id.et_pwd).editText.setText(PASSWORD)
                    activity.findViewById<View>(R.id.ll_protocol_select).performClick()
                    activity.findViewById<View>(R.id.login).performClick()
                    settle()
                    loggedIn = true
                }
                intent = shadowOf(activity).nextStartedActivity
                if (activity is MainActivity && restarts++ == 0) {
                    // The user opens the Mine tab.
                    println("   tap 我的")
                    activity.findViewById<View>(R.id.navigation_mine).performClick()
                    settle()
                    show("MainActivity Mine", activity.window.decorView)
                    println("== start the app again")
                    intent = launch
                }
                if (intent?.component == null) intent = null
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the main looper and the network threads finish what the screen started. */
    private fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun show(title: String, root: View) {
        println("== $title")
        texts(root).forEach { println("   $it") }
        if (root.width == 0 || root.height == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        root.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(++shot, title.substringAfterLast('.').replace(' ', '_')))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> $file")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val USER = "13800000002"
        const val PASSWORD = "123456"
    }
}
