/*
 * Holds a child row's three TextViews so recycled rows skip lookups.
 */
package com.erp.ccb.activity

import android.widget.TextView

/**
 * @Description: 容器 ---- 三个控件
 */
internal class ChildViewHolder {
    lateinit var childCode: TextView
    lateinit var childName: TextView
    lateinit var categoryAll: TextView
}
