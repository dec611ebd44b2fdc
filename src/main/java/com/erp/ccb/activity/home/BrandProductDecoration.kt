package com.erp.ccb.activity.home

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.pub.util.dip2px

/**
 * Spacing of the two-column product grid under the brand header (position 0). Left cells get the
 * full gap on the outer edge and half on the inner one, right cells the mirror, so two neighbours
 * add up to one gap.
 */
class BrandProductDecoration : RecyclerView.ItemDecoration() {

    private val itemSpace = 8f

    /** Number of rows in the list, header included; positions from it on get no offsets. */
    private var length = 0

    fun setLength(length: Int) {
        this.length = length
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position in 1 until length) {
            // Products start at position 1, so odd positions sit in the left column.
            if (position % 2 == 1) {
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
