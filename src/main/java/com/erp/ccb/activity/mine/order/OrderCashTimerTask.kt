/*
 * Once-per-second countdown task scheduled by OrderCashActivity.initTimer. Each run moves to the
 * UI thread, advances its held time with getNextSeconds and shows the time left until endTime.
 * Once endTime is no longer after the held time, it cancels the timer, stops polling, closes the
 * wait dialog and calls showTimeOut.
 */
package com.erp.ccb.activity.mine.order

import android.widget.TextView
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getNextSeconds
import com.erp.ccb.util.getSecondsForSecond
import com.belteno.ccb.R
import java.util.Date
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class OrderCashTimerTask(private val orderCashActivity:OrderCashActivity,
                         private val currentTime:Ref.ObjectRef<Date>):TimerTask() {
    override fun run() {
        orderCashActivity.runOnUiThread {
            currentTime.element = getNextSeconds(currentTime.element)
            // Whole seconds left: a deadline of 12:00:00 and a held time of 11:58:30 give 90.
            val haoMiao: Long = (orderCashActivity.endTime!!.time - currentTime.element.time) / 1000
            if (orderCashActivity.isFinishing) {
                orderCashActivity.timer?.cancel()
            } else if (orderCashActivity.endTime!!.after(currentTime.element)) {
                orderCashActivity.findViewById<TextView>(R.id.recharge_time_tv).text =
                    "支付剩余时间:" + getHoursForSecond(haoMiao) + ":" + getMinutesForSecond(haoMiao) + ":" + getSecondsForSecond(haoMiao)
            } else {
                // resetTime cancels the timer, so no further runs are scheduled after this one.
                orderCashActivity.resetTime()
                orderCashActivity.stopHandler()
                orderCashActivity.resetDialog()
                orderCashActivity.findViewById<TextView>(R.id.recharge_time_tv).text = "订单超时自动关闭"
                orderCashActivity.showTimeOut()
            }
        }
    }
}
