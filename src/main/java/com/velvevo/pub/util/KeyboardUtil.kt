package com.velvevo.pub.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

private val inputManager: InputMethodManager
    get() = PUBLIC_APPLICATION.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * Hides the soft keyboard the view (usually an EditText) has open.
 */
fun hideKeyboard(view: View) {
    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun hideKeyboard(activity: Activity) = closeKeyboard(activity)

@JvmName("hideKeyboardOf")
fun View.hideKeyboard() = hideKeyboard(this)

@JvmName("hideKeyboardIn")
fun Activity.hideKeyboard() = closeKeyboard(this)

/**
 * Hides the soft keyboard of the activity, whichever view has it.
 */
fun closeKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Shows the soft keyboard for the view that has the focus.
 */
fun Activity.openKeyboard() {
    val view = currentFocus ?: return
    inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
