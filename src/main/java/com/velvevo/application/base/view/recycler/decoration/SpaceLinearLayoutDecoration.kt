/*
 * Puts an 8dp gap before every item of a list and after its last item, along the direction the
 * list lays out.
 */
package com.velvevo.application.base.view.recycler.decoration

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * description: 线性列表（横向或纵向）的等间距：首尾两端和每两项之间都留8dp
 */
class SpaceLinearLayoutDecoration : RecyclerView.ItemDecoration() {

    private val space = 8f

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, view.resources.displayMetrics).toInt()
        val isLast = position == (parent.adapter?.itemCount ?: 0) - 1
        val layoutManager = parent.layoutManager
        // Only a horizontal LinearLayoutManager, subclasses included, uses left and right; any
        // other layout manager gets top and bottom gaps. At density 3 each gap is 24px.
        if (layoutManager is LinearLayoutManager && layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = gap
            outRect.right = if (isLast) gap else 0
        } else {
            outRect.top = gap
            outRect.bottom = if (isLast) gap else 0
        }
    }
}
