/*
 * Title row for the featured strip: inflates layout_new_pro_title into this LinearLayout and puts
 * proTitle into its pro_title text.
 */
package com.erp.ccb.activity.mine

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.erp.ccb.R

class ProNewTitleView(context: Context?,var proTitle:String) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_new_pro_title,this)
        val textView = findViewById<TextView>(R.id.pro_title)
        textView.text = proTitle
    }
}
