/*
 * Sets spacing around grid rows by view type so that products in a row get even gutters. Cells
 * with two or three per row get half the spacing on their inner sides. Cells listed in firstList
 * or lastList, both filled by ADDetailActivity.addIndexList, get the full spacing on their outer
 * side.
 */
package com.erp.ccb.activity.home

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.velvevo.pub.util.dip2px

internal class ADDetailDecoration(val lastList: ArrayList<Int>,
                          val firstList: ArrayList<Int>) : RecyclerView.ItemDecoration() {
    private val mItemSpace: Float = 8f

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val itemViewType = parent.adapter!!.getItemViewType(position)
        when (itemViewType) {
            SECTION_ITEM_AD_DETAIL_MAIN -> {
                outRect.left = dip2px(mItemSpace)
                outRect.right = dip2px(mItemSpace)
                outRect.top = dip2px(mItemSpace)
            }
            SECTION_ITEM_AD_DETAIL_HOT_HEAD,
            SECTION_ITEM_AD_DETAIL_CONTENT_1 -> {
                outRect.left = dip2px(mItemSpace)
                outRect.right = dip2px(mItemSpace)
                outRect.top = dip2px(mItemSpace)
            }
            SECTION_ITEM_AD_DETAIL_HOT_CONTENT -> {
                outRect.left = dip2px(mItemSpace)
                outRect.right = dip2px(mItemSpace)
            }
            SECTION_ITEM_AD_DETAIL_HEAD -> {
                outRect.top = dip2px(mItemSpace.toFloat() + 4f)
                outRect.bottom = dip2px(4f)
            }
            SECTION_ITEM_AD_DETAIL_CONTENT_2,
            SECTION_ITEM_AD_DETAIL_CONTENT_3 -> {
                // The halves meet between neighbours: if dip2px(mItemSpace) is 24, each inner side
                // gets 12, so two cells sum to 24, matching the 24 on the outer edges set below.
                outRect.left = (dip2px(mItemSpace)) / 2
                outRect.right = (dip2px(mItemSpace)) / 2
                outRect.top = dip2px(mItemSpace)
                // A position is either first or last, never both, so returning after the first
                // match is enough.
                for (i in firstList) {
                    if (position == i) {
                        outRect.left = dip2px(mItemSpace)
                        return
                    }
                }

                for (i in lastList) {
                    if (position == i) {
                        outRect.right = dip2px(mItemSpace)
                        return
                    }
                }
            }
        }
    }
}
