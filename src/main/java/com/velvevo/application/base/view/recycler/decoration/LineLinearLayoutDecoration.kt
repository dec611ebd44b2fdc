/*
 * Spaces the items of a vertical list and can paint the gaps. getItemOffsets reserves line_height
 * above every item but the first, adds a strip above the first and below the last when includeEnds
 * is set, and insets both sides by circle_r. onDraw fills the same strips with the colour or the
 * drawable, measured from each visible child's edges, so the drawing and the offsets must change
 * together.
 */
package com.velvevo.application.base.view.recycler.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * description: 纵向列表的分割线：每两项之间留line_height（dp）高的线，用color（或drawable）填充；
 * color为-1或0时线是透明的，只留间距。
 *
 * @param line_height   线高（项与项的间距），单位dp
 * @param circle_r      每一项左右两侧的间距，单位dp
 * @param includeEnds   第一项上方和最后一项下方也留line_height
 * @param color         线的颜色资源
 * @param linePadding   线两端缩进，单位dp（线比列表窄）
 * @param drawable      代替color画线的图
 */
class LineLinearLayoutDecoration(
        private val line_height: Float = 1f,
        private val circle_r: Float = 0f,
        private val includeEnds: Boolean = false,
        @ColorRes private val color: Int = -1,
        private val linePadding: Int = 0,
        private val drawable: Drawable? = null
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // Both sizes are truncated dp-to-pixel values, e.g. 1dp at density 2.625 gives 2px.
        val line = dp(view, line_height)
        val side = dp(view, circle_r)
        // With no adapter last is -1, which no position matches, so no bottom strip is reserved.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = side
        outRect.right = side
        outRect.top = if (position > 0 || includeEnds) line else 0
        outRect.bottom = if (position == last && includeEnds) line else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Nothing to paint; the spacing alone comes from getItemOffsets.
        if (drawable == null && (color == -1 || color == 0)) return
        if (drawable == null) paint.color = ContextCompat.getColor(parent.context, color)
        // The line spans the list between its paddings, inset by linePadding at both ends; it
        // ignores the circle_r side insets, so it runs under them.
        val padding = dp(parent, linePadding.toFloat())
        val left = parent.paddingLeft + padding
        val right = parent.width - parent.paddingRight - padding
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val position = parent.getChildAdapterPosition(child)
            // The first item has no strip above it unless includeEnds reserved one.
            if (position == RecyclerView.NO_POSITION || (position == 0 && !includeEnds)) continue
            // The line fills the gap above each item.
            val bottom = child.top - params.topMargin + child.translationY.toInt()
            // The strip is line_height tall and ends at the child's top, margin and translationY
            // included, so it moves with the item while it animates.
            val top = bottom - dp(parent, line_height)
            drawLine(c, left, top, right, bottom)
            val last = (parent.adapter?.itemCount ?: 0) - 1
            if (position == last && includeEnds) {
                // This strip below the last item fills the bottom offset includeEnds reserved.
                val lastTop = child.bottom + params.bottomMargin + child.translationY.toInt()
                drawLine(c, left, lastTop, right, lastTop + dp(parent, line_height))
            }
        }
    }

    private fun drawLine(c: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom)
            drawable.draw(c)
        } else {
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        }
    }

    private fun dp(view: View, value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.resources.displayMetrics).toInt()
}
