package com.velvevo.pub

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.velvevo.pub.util.Receiver
import com.velvevo.pub.util.activityStack
import com.velvevo.pub.util.closeKeyboard
import com.velvevo.pub.util.dispatchPermissionResult
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.pendingPermissions
import com.velvevo.pub.util.registerReceivers
import com.velvevo.pub.util.removeReceivers

/**
 * Base of the app's screens. It keeps the activity stack, hears notifyReceivers while alive, runs
 * doTimeTask once onCreate (and the subclass's setContentView) is done, sends the back key to
 * clickBack and hides the soft keyboard on a tap outside the focused text field.
 */
abstract class VelveVoActivity : AppCompatActivity(), Receiver {

    /**
     * Whether a tap outside the focused EditText hides the soft keyboard.
     */
    @JvmField
    var IS_AUTO_HIDE_SOFT_INPUT = true

    fun setIS_AUTO_HIDE_SOFT_INPUT(autoHide: Boolean) {
        IS_AUTO_HIDE_SOFT_INPUT = autoHide
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityStack.add(this)
        registerReceivers(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        doTimeTask()
    }

    /**
     * The screen's work after onCreate: presenters, adapters, first loads.
     */
    open fun doTimeTask() {}

    /**
     * What back (key or toolbar arrow) does: close the screen.
     */
    open fun clickBack() {
        finishAndAnimation(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (IS_AUTO_HIDE_SOFT_INPUT && ev.action == MotionEvent.ACTION_DOWN) {
            val focus = currentFocus
            if (focus is EditText && !isInside(focus, ev)) closeKeyboard(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isInside(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return ev.x >= location[0] && ev.x <= location[0] + view.width &&
                ev.y >= location[1] && ev.y <= location[1] + view.height
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        dispatchPermissionResult(this, requestCode, grantResults)
    }

    /**
     * Lets the content draw under a transparent status bar; lightBar gives the bar dark icons.
     */
    fun changeTransparent(lightBar: Boolean = false) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (lightBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /**
     * Paints the status bar (black by default); lightBar gives it dark icons.
     */
    fun changeStatusBar(color: Int = Color.BLACK, lightBar: Boolean = false) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        window.statusBarColor = color
        var flags = View.SYSTEM_UI_FLAG_VISIBLE
        if (lightBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /**
     * A light status bar (white by default) with dark icons.
     */
    fun changeLightBar(color: Int = Color.WHITE) = changeStatusBar(color, true)

    override fun onDestroy() {
        removeReceivers(this)
        activityStack.remove(this)
        pendingPermissions.remove(this)
        super.onDestroy()
    }
}
