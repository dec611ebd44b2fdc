/*
 * Adds spacing around home list items according to each item's span size in a grid. The public
 * start and length fields hold how many positions each section takes, and the owner must keep them
 * in step with the adapter's data, since every column decision is computed from them. A span of 20
 * gets only a bottom gap. A span of 10 gets two-column gaps, and a span of 5 gets four-column
 * gaps. Any other span, and any position at or before start, gets no offset.
 */
package com.erp.ccb.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.pub.util.dip2px

class HomeProductDecoration : RecyclerView.ItemDecoration() {
    var start = 0
    var purchaseLenght = 0
    var proNewLength = 0
    var brandLength = 0
    var brandRecommendLenght = 0
    var themeLength = 0
    private val ITEM_SPACE = 6f
    var hotLength = 0
    var supplierLength = 0
    var proLength = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // getChildAdapterPosition returns -1 for a view no longer in the adapter, so such views
        // also fall outside this branch whenever start is 0 or more.
        if (position > start) {
            // The cast throws if the RecyclerView uses any layout manager other than
            // GridLayoutManager.
            val gridLayoutManager = parent?.layoutManager as GridLayoutManager
            val spanSizeLookup = gridLayoutManager.spanSizeLookup
            when (spanSizeLookup.getSpanSize(position)) {
                20 -> outRect.bottom = ITEM_SPACE.dip2px()
                10 -> {
                    if (isLeft(position)) {
                        outRect.left = ITEM_SPACE.dip2px()
                        // The outer edge gets the full 6dp and the inner edge half, so two
                        // neighbouring items share a 3+3 gap equal to the outer margin.
                        outRect.right = (ITEM_SPACE / 2).dip2px()
                    } else {
                        outRect.right = ITEM_SPACE.dip2px()
                        outRect.left = (ITEM_SPACE / 2).dip2px()
                    }
                    outRect.bottom = ITEM_SPACE.dip2px()
                }
                5 -> {
                    if (isBrandLeft(position)) {
                        outRect.left = ITEM_SPACE.dip2px()
                        outRect.right = (ITEM_SPACE / 2).dip2px()
                    } else if (isBrandRight(position)) {
                        outRect.right = ITEM_SPACE.dip2px()
                        outRect.left = (ITEM_SPACE / 2).dip2px()
                    } else {
                        outRect.left = (ITEM_SPACE / 2).dip2px()
                        outRect.right = (ITEM_SPACE / 2).dip2px()
                    }
                    outRect.bottom = ITEM_SPACE.dip2px()
                }
            }
        }

    }

    // Whether a two-column item sits in the left column of the product, hot or supplier section.
    private fun isLeft(position: Int): Boolean {
        // Example: with start 0, proLength 4 and every other length 0, indent is 1. Positions 2 to
        // 5 then give offsets 1 to 4, so positions 2 and 4 are left. The hot and supplier ranges
        // shift their base by one and two extra positions.
        val indent = start + 1 + purchaseLenght + proNewLength + brandLength + brandRecommendLenght + themeLength
        if (position > indent && position <= indent + proLength && (position - indent) % 2 == 1) return true
        if (position > indent + proLength && position <= indent + 1 + hotLength + proLength
            && (position - indent - 1 - proLength) % 2 == 1) return true
        return position > indent + proLength + hotLength && position <= indent + 2 + hotLength + proLength + supplierLength
                && (position - indent - 2 - hotLength - proLength) % 2 == 1
    }

    private fun isBrandLeft(position: Int): Boolean {
        // (position - indent) mod 4 of 1 marks the first column, 0 the fourth, and anything else a
        // middle column. Example: with indent 3, positions 4 to 7 give 1, 2, 3 and 0, that is
        // left, middle, middle and right.
        val indent = start + 1 + brandRecommendLenght + purchaseLenght + themeLength
        return (position - indent) % 4 == 1
    }

    private fun isBrandRight(position: Int): Boolean {
        val indent = start + 1 + brandRecommendLenght + purchaseLenght + themeLength
        return (position - indent) % 4 == 0
    }
}
