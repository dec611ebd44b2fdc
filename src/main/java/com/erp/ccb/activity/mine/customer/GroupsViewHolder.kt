package com.erp.ccb.activity.mine.customer

import android.widget.ImageView
import android.widget.TextView

/**
 * Internal, so the adapter in ProvinceExpandableListAdapter.kt can use it. Each field must be assigned before it is read.
 */
internal class GroupsViewHolder {
    lateinit var parentCode: TextView
    lateinit var parentName: TextView
    lateinit var categoryAll: TextView
    lateinit var imageView: ImageView
}
