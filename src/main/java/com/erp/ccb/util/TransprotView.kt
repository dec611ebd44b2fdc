/*
 * Row view that shows a name and an amount passed through formatMoney, both set once at
 * construction.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.belteno.ccb.R

class TransprotView(context: Context?, name: String, amount: String) : LinearLayout(context) {
    init {
        // Passing this as root attaches the inflated views to this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.recycler_item_dialog_trasport, this)
        findViewById<TextView>(R.id.item_name).text = name
        findViewById<TextView>(R.id.item_amount).text =
            formatMoney(context!!, amount)
    }
}
