/*
 * Holds a tab view's title and status TextViews, looked up once at construction.
 */
package com.erp.ccb.activity.msg

import android.view.View
import android.widget.TextView
import com.belteno.ccb.R

class TabViewHolder(tabView: View) {
   var tvTabName: TextView

   var tvTabStatus: TextView

    init {
        // The cast throws if either id is missing from tabView.
        tvTabName = tabView.findViewById<View>(R.id.tab_title) as TextView
        tvTabStatus = tabView.findViewById<View>(R.id.msg_status) as TextView
    }



}
