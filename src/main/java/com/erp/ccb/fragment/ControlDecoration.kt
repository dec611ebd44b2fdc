/*
 * Insets each control-area row after the first by itemSpace on its left, right and bottom;
 * RecyclerView asks getItemOffsets for every child while laying out, so the gaps follow any scroll
 * or change.
 */
package com.erp.ccb.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.pub.util.dip2px

/**
 * Gap below every row of the control-area list except the top item (position 0).
 */
class ControlDecoration : RecyclerView.ItemDecoration() {

    private val itemSpace = 8f

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Position 0 and a view with no adapter position (-1, such as one being removed) keep zero
        // offsets.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = itemSpace.dip2px()
            outRect.right = itemSpace.dip2px()
            outRect.bottom = itemSpace.dip2px()
        }
    }
}
