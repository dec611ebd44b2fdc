/*
 * Opens a date picker for the end of the filter's date range and writes the chosen date into the
 * end-time text view.
 */
package com.erp.ccb.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.velvevo.pub.util.getCurrentDate
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.InputClickListener
import com.belteno.ccb.R

class EndTimeClickListener(private val activity: ProFilterActivity) : View.OnClickListener {

    override fun onClick(p0: View?) {
        val startDateStr = activity.findViewById<TextView>(R.id.direct_start_time).text.toString()
        val endDateStr = activity.findViewById<TextView>(R.id.direct_end_time).text.toString()
        // The flag is true only when a start date has been picked; it is passed to the dialog
        // together with the start text.
        val isStartDatePicable = startDateStr.isNotEmpty()
        // The picker opens on the current end text, or on today's date from getCurrentDate() when
        // the end field is still empty. The pattern passed is yyyy-MM-dd.
        createDatePickerDialog(activity, "结束日期", true, getCurrentDate(), isStartDatePicable, activity.findViewById<TextView>(R.id.direct_start_time).text.toString(), endDateStr.let { if (it.isNotEmpty()) it else getCurrentDate() }, "yyyy-MM-dd", object : InputClickListener {
            override fun onClick(msg: String, dialog: Dialog) {
                // Only the end field changes here; the start field is left as it is.
                activity.findViewById<TextView>(R.id.direct_end_time).text = msg
            }
        })
    }
}
