/*
 * A LinearLayout that inflates the title layout into itself and shows the given title.
 */
package com.erp.ccb.activity.home

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.belteno.ccb.R

class ProNewTitleView(context: Context, proTitle: String) : LinearLayout(context) {

    init {
        // Inflating into this view lets the next line find pro_title among its children.
        LayoutInflater.from(context).inflate(R.layout.layout_new_pro_title, this)
        val proNameTitle = findViewById<TextView>(R.id.pro_title)
        proNameTitle.text = proTitle
    }
}
