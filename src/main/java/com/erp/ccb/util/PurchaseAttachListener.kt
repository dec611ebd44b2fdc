/*
 * Runs a once-per-second PurchaseTimerTask while the view is attached. It stops the task when the
 * view is detached.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Date
import java.util.Timer

class PurchaseAttachListener(val view: View, val endTime: Date, val startTime: Date, val dateRl: RelativeLayout, val dateLl: LinearLayout, val dateHour: TextView, val dateMinute: TextView, val dateSecond: TextView, val dateStart: TextView) : View.OnAttachStateChangeListener {
    val timer = Timer()
    var flag = true
    override fun onViewDetachedFromWindow(v: View) {
        // Removing the listener means a later reattach never calls schedule on the cancelled
        // timer.
        view.removeOnAttachStateChangeListener(this)
        flag = false
        timer.cancel()
        timer.purge()
    }

    override fun onViewAttachedToWindow(v: View) {
        timer.schedule(PurchaseTimerTask(this), 1, 1000)
    }
}
