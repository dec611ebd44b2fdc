/*
 * Holds the image and three text views of one group list row. All four are lateinit and must be
 * assigned before they are read.
 */
package com.erp.ccb.activity

import android.widget.ImageView
import android.widget.TextView

/**
 * 分组列表项的视图持有者
 */
class GroupViewHolder {
    lateinit var imageView: ImageView
    lateinit var parentName: TextView
    lateinit var parentCode: TextView
    lateinit var categoryAll: TextView
}
