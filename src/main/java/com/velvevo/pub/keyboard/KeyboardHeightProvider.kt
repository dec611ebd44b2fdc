/*
 * Measures the soft keyboard with an invisible popup that has zero width and spans the activity's
 * height. The popup resizes with the keyboard, and each of its layout passes is turned into a
 * keyboard height. The global layout listener added in init calls handleLayout. handleLayout
 * compares the display height with the bottom of the visible frame and tells the observer only
 * when the value changes. close() clears the observer and removes the listener before dismissing.
 */
package com.velvevo.pub.keyboard

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard: an invisible full-height popup over the activity resizes with the
 * keyboard, and what it loses at the bottom is the keyboard's height. start() must run once the
 * activity's window is attached (e.g. from a posted runnable).
 */
class KeyboardHeightProvider(activity: Activity?) : PopupWindow(activity) {

    /**
     * A null activity throws here, at construction.
     */
    private val activity: Activity = requireNotNull(activity)
    private val popupView = View(this.activity)
    private var observer: KeyboardHeightObserver? = null
    /**
     * Computed heights are never below 0, so this -1 makes the first layout report, even a closed
     * keyboard's 0.
     */
    private var lastHeight = -1

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { handleLayout() }

    init {
        contentView = popupView
        // With ADJUST_RESIZE the popup's window shrinks when the keyboard opens; that shrinking is
        // what handleLayout measures.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        popupView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun start() {
        val parent = activity.findViewById<View>(android.R.id.content)
        // Before the activity's window is attached, its token is null and showAtLocation cannot
        // show the popup, so start does nothing then. The isShowing check stops a second call from
        // showing it twice.
        if (!isShowing && parent.windowToken != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        observer = null
        popupView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        dismiss()
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    private fun handleLayout() {
        val screen = Point()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getSize(screen)
        val rect = Rect()
        popupView.getWindowVisibleDisplayFrame(rect)
        // With a display height of 2000 and a frame bottom of 1200, the height is 800. A frame
        // reaching 2000 or beyond gives 0, not a negative height.
        val keyboardHeight = (screen.y - rect.bottom).coerceAtLeast(0)
        if (keyboardHeight != lastHeight) {
            lastHeight = keyboardHeight
            observer?.onKeyboardHeightChanged(keyboardHeight, activity.resources.configuration.orientation)
        }
    }
}
