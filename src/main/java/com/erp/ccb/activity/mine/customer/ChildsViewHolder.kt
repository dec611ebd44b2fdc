/*
 * Holds three lateinit TextView references that must be assigned before use.
 */
package com.erp.ccb.activity.mine.customer

import android.widget.TextView

internal class ChildsViewHolder {
    lateinit var categoryAll: TextView
    lateinit var childCode: TextView
    lateinit var childName: TextView
}
