/*
 * Shows a wheel picker of the activity's stock options, then stores the picked entry's key in
 * havingStock and its label in the stock text view.
 */
package com.erp.ccb.activity

import android.view.View
import android.widget.TextView
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.erp.ccb.util.createWheelDialog
import com.belteno.ccb.R

class StockClickListener(private val activity: ProFilterActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The wheel starts at the index of the current stock text among the map's values, or -1 if
        // that text is absent. stockMap must be non-null, or !! throws.
        createWheelDialog(activity, activity.stockMap!!.values.toTypedArray(), object : OnWheelClickedListener {
            override fun onItemClicked(view: WheelView?, index: Int) {
                // The wheel index picks the entry at the same position in stockMap, because the
                // values shown and the list built here both follow the map's iteration order.
                val pair = activity.stockMap!!.toList()[index]
                activity.havingStock = pair.first
                activity.findViewById<TextView>(R.id.stock).text = pair.second
            }
        }, activity.stockMap!!.values.indexOf(activity.findViewById<TextView>(R.id.stock).text))
    }
}
