/*
 * Runs one tick of the order's auto-close countdown. Each tick moves to the UI thread, advances
 * the shared clock held in the ObjectRef with getNextSeconds and compares it with the activity's
 * endTime. While time remains it writes the remaining hours, minutes and seconds into the
 * description text. Once endTime is reached it resets the timer, sets the status to 17, refreshes
 * the title and notifies the order list receivers.
 */
package com.erp.ccb.activity.mine.delivery

import android.widget.TextView
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getNextSeconds
import com.erp.ccb.util.getSecondsForSecond
import com.belteno.ccb.R
import java.util.Date
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class OrderCountdownTask(private val activity: DeliveryOrderDetailActivity, private val currentTime: Ref.ObjectRef<Date?>): TimerTask() {
    override fun run() {
        // TimerTask runs on a background thread, so view and field updates are posted to the UI
        // thread.
        activity.runOnUiThread {
            // The caller's ObjectRef keeps the clock between ticks, so it and endTime must be
            // non-null before the task is scheduled.
            currentTime.element = getNextSeconds(currentTime.element!!)
            // Integer division truncates, so 90 500 ms left gives 90 seconds.
            val diff = (activity.endTime!!.time - currentTime.element!!.time) / 1000
            if (activity.isFinishing) {
                activity.timer?.cancel()
            } else if (activity.endTime!!.after(currentTime.element!!)) {
                // Larger units appear only when non-zero. If all three parts are zero, the text
                // keeps its previous value.
                if (getHoursForSecond(diff).toInt() > 0) {
                    val countdownView = activity.findViewById<TextView>(R.id.order_detail_bellow_description)
                    countdownView.text = ("剩" + getHoursForSecond(diff) + "小时"
                            + getMinutesForSecond(diff) + "分钟" + getSecondsForSecond(diff)
                            + "秒自动关闭")
                } else if (getMinutesForSecond(diff).toInt() > 0) {
                    val countdownView = activity.findViewById<TextView>(R.id.order_detail_bellow_description)
                    countdownView.text = ("剩" + getMinutesForSecond(diff) + "分钟"
                            + getSecondsForSecond(diff) + "秒自动关闭")
                } else if (getSecondsForSecond(diff).toInt() > 0) {
                    val countdownView = activity.findViewById<TextView>(R.id.order_detail_bellow_description)
                    countdownView.text = ("剩" + getSecondsForSecond(diff) + "秒自动关闭")
                }
            } else {
                activity.resetTime()
                activity.status = "17"
                activity.refreshOrderTitle()
                notifyReceivers("change_order_list", type = 1)
            }
        }
    }
}
