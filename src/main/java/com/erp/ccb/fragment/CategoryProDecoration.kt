/*
 * Spaces the single-span cells of a three-column grid so that neighbouring cells are separated by
 * a half gap on each side. The cells belong to two consecutive sections: categories, then brands.
 * Their sizes must be written into catrgoryLength and brandLength before layout. Those lengths
 * decide which adapter positions count as left or middle columns. Position 0 and full-width items
 * get no offset.
 */
package com.erp.ccb.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.pub.util.dip2px

/**
 * 分类商品项的分割线
 */
internal class CategoryProDecoration : RecyclerView.ItemDecoration() {

    //item间隔
    private val ITEM_SPACE = 6f

    /**
     * Both lengths default to 0. Left that way, isLeft and isMid return false for every position,
     * so all cells get the right-column offset.
     */
    var catrgoryLength=0
    var brandLength=0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)
        // This skips the header at 0 and NO_POSITION, which is -1.
        if (itemPosition > 0) {
            val params = parent.layoutManager as GridLayoutManager
            // Only single-span cells are padded; wider items keep zero offsets.
            val spanSize = params.spanSizeLookup.getSpanSize(itemPosition) //这个item占了多少格

            if (spanSize == 1) {

                // ITEM_SPACE is split as 3dp per side, so adjacent cells end up 6dp apart. The
                // left column pads only its right side, the right column only its left, and the
                // middle column both.
                when {
                    isLeft(itemPosition) -> //最左边一列
                        outRect.right = ITEM_SPACE.div(2).dip2px()
                    isMid(itemPosition) -> {
                        outRect.right = ITEM_SPACE.div(2).dip2px()
                        outRect.left = ITEM_SPACE.div(2).dip2px()
                    }
                    else -> //最右边一列
                        outRect.left = ITEM_SPACE.div(2).dip2px()
                }
            }
        }

    }
    /**
     * Category positions 1..catrgoryLength-1 take their column from position%3. Brand positions
     * take it from the offset past catrgoryLength. For example, with catrgoryLength 7, position 8
     * gives (8-7)%3 = 1, which is left.
     */
    private fun isLeft(position:Int):Boolean{
        // 分类
        return if (position>0&&position<=catrgoryLength-1 ){
            ((position%3)==1)
        }else if (position>catrgoryLength&&position<=catrgoryLength+brandLength){
            // 品牌
            (((position-catrgoryLength)%3)==1)
        }else{
            // This covers position catrgoryLength itself and anything past the brands.
            // getItemOffsets then gives these single-span cells the right-column offset.
            false
        }
    }

    /**
     * Mirrors isLeft with remainder 2. For example, with catrgoryLength 7, position 9 is the
     * middle column.
     */
    private fun isMid(position:Int):Boolean{
        // 分类
        return if (position>0&&position<=catrgoryLength-1 ){
            ((position%3)==2)
        }else if (position>catrgoryLength&&position<=catrgoryLength+brandLength){
            // 品牌
            (((position-catrgoryLength)%3)==2)
        }else{
            false
        }
    }
}
