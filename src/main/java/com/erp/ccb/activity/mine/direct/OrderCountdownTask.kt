/*
 * Runs each timer tick on the UI thread, advancing the shared clock and rewriting the order's
 * countdown label until the activity's endTime is reached. At that point it switches the order to
 * status "24" with a timeout reason, refreshes the title and notifies list receivers. The Ref
 * wrapper lets the activity and this task share one mutable clock, and both endTime and the clock
 * must be non-null before the task is scheduled.
 */
package com.erp.ccb.activity.mine.direct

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

/**
 * 订单倒计时任务
 */
class OrderCountdownTask(private val activity: DirectOrderDetailActivity, private val currentTime: Ref.ObjectRef<Date?>) : TimerTask(){
    override fun run() {
        activity.runOnUiThread{
            currentTime.element = currentTime.element!!.getNextSeconds()
            // Counts whole seconds left, truncated: an endTime 5800 ms after the clock gives 5.
            var time = (activity.endTime!!.time - currentTime.element!!.time) / 1000
            // A finishing activity has its timer cancelled instead of having its views touched.
            if(activity.isFinishing){
                activity.timer?.cancel()
            }else {
                var result = ""
                // The label shows the largest nonzero unit and every unit below it; if all three
                // parts are zero, the label is left unchanged.
                if (activity.endTime!!.after(currentTime.element)) {
                    if (time.getHoursForSecond().toInt() > 0) {
                        result = "剩" + (time.getHoursForSecond()) + "小时" + time.getMinutesForSecond() + "分钟" + time.getSecondsForSecond() + "秒自动关闭"
                        activity.findViewById<TextView>(R.id.order_detail_bellow_description).text = result
                    } else if (time.getMinutesForSecond().toInt() > 0) {
                        result = "剩" + (time.getMinutesForSecond()) + "分钟" + time.getSecondsForSecond() + "秒自动关闭"
                        activity.findViewById<TextView>(R.id.order_detail_bellow_description).text = result
                    } else if (time.getSecondsForSecond().toInt() > 0) {
                        result = "剩" + (time.getSecondsForSecond()) + "秒自动关闭"
                        activity.findViewById<TextView>(R.id.order_detail_bellow_description).text = result
                    }
                } else {
                    // The status is set before refreshOrderTitle, so the title reflects the closed
                    // state.
                    activity.resetTime()
                    activity.reason = "订单超时自动关闭"
                    activity.status = "24"
                    activity.refreshOrderTitle()
                    notifyReceivers("change_order_list", null, null, 1)
                }
            }
        }
    }

}
