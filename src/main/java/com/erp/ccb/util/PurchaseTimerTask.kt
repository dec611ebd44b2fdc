/*
 * Each second, compares startTime and endTime with the current time. On the UI thread, it then
 * shows either the running countdown or the start or end label.
 */
package com.erp.ccb.util

import android.view.View
import java.util.Date
import java.util.TimerTask

class PurchaseTimerTask(private val listener: PurchaseAttachListener) : TimerTask() {
    override fun run() {
        // Once flag is cleared, the task stops posting; the posted block itself does not recheck
        // flag.
        if (!listener.flag) return
        listener.view.post {
            with(listener) {
                // Running sale: show remaining time; otherwise show the start time or the end state
                if (endTime.after(Date()) && startTime.before(Date())) {
                    dateRl.visibility = View.GONE
                    dateLl.visibility = View.VISIBLE
                    // Whole seconds remaining, truncated by integer division; for example, 3725999
                    // ms left gives 3725.
                    val differ = (endTime.time - Date().time) / 1000
                    dateHour.text = getHoursForSecond(differ)
                    dateMinute.text = getMinutesForSecond(differ)
                    dateSecond.text = getSecondsForSecond(differ)
                } else {
                    dateRl.visibility = View.VISIBLE
                    dateLl.visibility = View.GONE
                    dateStart.text = "${getHours(startTime)}:${getMinute(startTime)}:${getSecond(startTime)} 开抢"
                    // After the end, the label is overwritten and the timer is cancelled, so this
                    // is the last update.
                    if (endTime.before(Date())) {
                        dateStart.text = "已结束"
                        flag = false
                        timer.cancel()
                        timer.purge()
                    }
                }
            }
        }
    }
}
