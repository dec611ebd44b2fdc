/*
 * Converts dp to pixels and reads screen, status-bar and action-bar sizes from the application's
 * resources and theme, looking them up again on every call or property read.
 */
package com.velvevo.pub.util

import android.util.TypedValue

/**
 * Adds 0.5 before truncating so positive values round to the nearest pixel: 3 dp at density 1.5 is
 * 4.5, plus 0.5 gives 5 px.
 */
fun dip2px(dp: Float): Int = (dp * PUBLIC_APPLICATION.resources.displayMetrics.density + 0.5f).toInt()

fun dip2px(dp: Int): Int = dip2px(dp.toFloat())

@JvmName("dip2pxOf")
fun Float.dip2px(): Int = dip2px(this)

@JvmName("dip2pxOf")
fun Int.dip2px(): Int = dip2px(this.toFloat())

fun retScreenWidthPx(): Int = PUBLIC_APPLICATION.resources.displayMetrics.widthPixels

fun retScreenHeightPx(): Int = PUBLIC_APPLICATION.resources.displayMetrics.heightPixels

/**
 * Height of the status bar in px, 0 when the system defines none.
 */
fun getStatusHeight(): Int {
    val res = PUBLIC_APPLICATION.resources
    // getIdentifier gives 0 when the platform defines no such dimension.
    val id = res.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) res.getDimensionPixelSize(id) else 0
}

val statusHeight: Int
    @JvmName("statusHeightValue") get() = getStatusHeight()

/**
 * Height of the action bar of the app's theme in px.
 */
fun getActionBarHeight(): Int {
    val value = TypedValue()
    return if (PUBLIC_APPLICATION.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
        TypedValue.complexToDimensionPixelSize(value.data, PUBLIC_APPLICATION.resources.displayMetrics)
    } else 0
}

val actionBarHeight: Int
    @JvmName("actionBarHeightValue") get() = getActionBarHeight()
