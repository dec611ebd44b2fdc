package com.erp.ccb.activity.home

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.pub.util.dip2px

/**
 * Spacing of the brand detail grid (ten spans): the half-row product cells get the full gap on the
 * outer edge and half on the inner one; full-row cells get none.
 */
class ControlDetailDecoration : RecyclerView.ItemDecoration() {

    private val itemSpace = 8f

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        if (params.spanSize < spanCount) {
            if (params.spanIndex == 0) {
                outRect.left = itemSpace.dip2px()
                outRect.right = (itemSpace / 2).dip2px()
            } else {
                outRect.left = (itemSpace / 2).dip2px()
                outRect.right = itemSpace.dip2px()
            }
            outRect.bottom = itemSpace.dip2px()
        }
    }
}
