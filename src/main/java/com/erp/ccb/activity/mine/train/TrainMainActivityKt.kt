/*
 * Holds list view-type constants and formatTime, which turns a duration string into a
 * colon-separated label.
 */
package com.erp.ccb.activity.mine.train

const val TRAIN_VIEW_TYPE_AD = 0

const val TRAIM_VIEW_TYPE_LIST = 1

fun formatTime(time: String): String {
    var time = time
    try {
        // Non-numeric input throws here and is returned unchanged. For example, "5" gives "05:00",
        // "45" gives "45:00" and "125" gives "2:05:00".
        val parseInt = time.toInt()
        if (parseInt < 10) {
            time += ":00"
            time = "0$time"
        } else if (parseInt > 60) {
            val minute = parseInt / 60
            val minuteSo = parseInt % 60
            var second = (parseInt % 60).toString()
            if (parseInt % 60 < 10) {
                second = "0$minuteSo"
            }
            time = "$minute:$second:00"
        } else {
            time += ":00"
        }
    } catch (e: Exception) {
    }

    return time
}
