package com.erp.ccb.activity.mine.customer

import android.widget.ImageView
import android.widget.TextView

/**
 * Private, so usable only in this file. Each field must be assigned before it is read.
 */
private class GroupsViewHolder {
    lateinit var parentCode: TextView
    lateinit var parentName: TextView
    lateinit var categoryAll: TextView
    lateinit var imageView: ImageView
}
