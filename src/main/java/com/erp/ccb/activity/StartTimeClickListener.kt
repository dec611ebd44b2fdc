/*
 * Opens a date picker for the start of the filter's date range, writes the chosen date into the
 * start field, and fills the end field with today's date if it is empty.
 */
package com.erp.ccb.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.getLastThreeMonths
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.InputClickListener
import com.belteno.ccb.R

class StartTimeClickListener(private val activity: ProFilterActivity) : View.OnClickListener {

    override fun onClick(p0: View?) {
        // An empty start field opens the picker at getLastThreeMonths() instead of at today.
        val startDate = activity.findViewById<TextView>(R.id.direct_start_time).text.toString().let {
            if (it.isEmpty()) getLastThreeMonths() else it
        }
        // Named arguments leave out the start-bound parameters that EndTimeClickListener passes,
        // so those parameters take the function's defaults.
        createDatePickerDialog(activity, "开始日期", true, getCurrentDate(), date = startDate, dateFormat = "yyyy-MM-dd", clickListener = object : InputClickListener{
            override fun onClick(msg: String, dialog: Dialog) {
                activity.findViewById<TextView>(R.id.direct_start_time).text = msg
                // fill in today's date as the end when none was chosen yet
                if (activity.findViewById<TextView>(R.id.direct_end_time).text.isEmpty()) {
                    activity.findViewById<TextView>(R.id.direct_end_time).text = getCurrentDate()
                }
            }
        })
    }
}
