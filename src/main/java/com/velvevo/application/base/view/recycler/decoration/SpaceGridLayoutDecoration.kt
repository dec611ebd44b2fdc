/*
 * Gives grid cells equal gaps between columns and rows under GridLayoutManager or
 * StaggeredGridLayoutManager, and treats any other layout manager as one column. For each item it
 * first finds the column, span size, row and last row, then splits the horizontal gaps so every
 * column loses the same width, and then adds top and bottom gaps by row. Several flags switch the
 * same edge, and that edge gets its gap only when all of them are true.
 */
package com.velvevo.application.base.view.recycler.decoration

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * description: 网格列表的等间距分割：列与列、行与行之间留space（dp）。各开关为false时去掉对应的那部分间距：
 *
 * @param space          间距，单位dp
 * @param includeEdge    最左、最右两列外侧的间距
 * @param isFirstTop     第一行上方的间距
 * @param isLastBottom   最后一行下方的间距
 * @param isFirstLeft    第一列左侧的间距
 * @param includeBottom  最后一行下方的间距（同isLastBottom，两者都为true才留）
 * @param itemLastLine   最后一行下方的间距（同上）
 * @param isLeft         第一列左侧的间距（同isFirstLeft）
 * @param isTop          行与行之间及第一行上方的间距
 * @param top            第一行上方的间距（同isFirstTop）
 * @param bottom         最后一行下方的间距（同isLastBottom）
 * @param right          最后一列右侧的间距
 * @param close          true时不留任何间距
 */
class SpaceGridLayoutDecoration(
        private val space: Float = 8f,
        private val includeEdge: Boolean = true,
        private val isFirstTop: Boolean = true,
        private val isLastBottom: Boolean = true,
        private val isFirstLeft: Boolean = true,
        private val includeBottom: Boolean = true,
        private val itemLastLine: Boolean = true,
        private val isLeft: Boolean = true,
        private val isTop: Boolean = true,
        private val top: Boolean = true,
        private val bottom: Boolean = true,
        private val right: Boolean = true,
        private val close: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Only the outer edges switched: the default gap, with or without the left and right edge.
     */
    constructor(includeEdge: Boolean) : this(8f, includeEdge)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // close, or a view with no adapter position, gets no gap at all.
        if (close || position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, view.resources.displayMetrics).toInt()
        val itemCount = parent.adapter?.itemCount ?: 0

        var spanCount = 1
        var spanSize = 1
        var column = 0
        var row = position
        var lastRow = itemCount - 1
        when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> {
                spanCount = layoutManager.spanCount
                val lookup = layoutManager.spanSizeLookup
                spanSize = lookup.getSpanSize(position)
                column = lookup.getSpanIndex(position, spanCount)
                row = lookup.getSpanGroupIndex(position, spanCount)
                // An empty adapter gives lastRow 0.
                lastRow = if (itemCount > 0) lookup.getSpanGroupIndex(itemCount - 1, spanCount) else 0
            }
            is StaggeredGridLayoutManager -> {
                spanCount = layoutManager.spanCount
                val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                column = params.spanIndex
                if (params.isFullSpan) spanSize = spanCount
                // A staggered grid gives no row numbers, so only the first spanCount positions
                // count as the top row; lastRow at MAX_VALUE means no item here gets the last-row
                // bottom gap.
                row = if (position < spanCount) 0 else 1
                lastRow = Int.MAX_VALUE
            }
        }

        // Each column gives up an equal share of the gaps, so all cells end up the same width.
        val lastColumn = column + spanSize
        val leftEdge = includeEdge && isFirstLeft && isLeft
        val rightEdge = includeEdge && right
        val edges = (if (leftEdge) 1 else 0) + (if (rightEdge) 1 else 0)
        val totalGap = gap * (spanCount - 1 + edges)
        // Example with spanCount 3, gap 24px and both edges: totalGap is 96 and perColumn 32, so
        // columns 0, 1 and 2 get left/right 24/8, 16/16 and 8/24, every gap between cells is 24
        // and every cell loses 32. Without edges perColumn is 16 and they get 0/16, 8/8 and 16/0.
        val perColumn = totalGap.toFloat() / spanCount
        val leftBefore = if (leftEdge) gap else 0
        outRect.left = (leftBefore + column * gap - column * perColumn).toInt()
        // lastColumn is the column after the item's last span, so a cell spanning columns 0 and 1
        // of 3 gets column 1's right inset.
        outRect.right = (lastColumn * perColumn - leftBefore - (lastColumn - 1) * gap).toInt()

        outRect.top = when {
            !isTop -> 0
            // isTop false removes the gap above every row; otherwise the first row's gap needs
            // both isFirstTop and top.
            row == 0 -> if (isFirstTop && top) gap else 0
            else -> gap
        }
        outRect.bottom = if (row == lastRow && isLastBottom && includeBottom && itemLastLine && bottom) gap else 0
    }
}
