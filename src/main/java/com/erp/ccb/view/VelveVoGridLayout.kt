/*
 * Wraps GridLayout so that select-type children sit in equal-width cells with gaps, and only the
 * first mDefaultRow rows show until expanded. Select views are added through post so the laid-out
 * width is known, and the first one fixes mChildWidth for every later child. Each select view is
 * kept in mAllChildList, and the visible ones are also kept in mDefaultChildList, which
 * showDefaultChildView re-adds. Reading selectedAny rebuilds the selected-index list that
 * clearSelectedChildList and restoreSelected use, so it should be read before them.
 */
package com.erp.ccb.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import com.velvevo.pub.util.dip2px
import com.erp.ccb.view.select.ISelectView
import com.belteno.ccb.R

/**
 * GridLayout次封装
 * 增加了，默认显示多少行，是否全部显示等的处理。
 * 适合单选，多选等。也适合很多图片等。
 */
class VelveVoGridLayout :GridLayout{

    private var mChildWidth = 0;
    private var mDefaultRow: Int = 1;//默认显示一行
    private var mDefaultSpace = dip2px(8f)
    private var mChildHeight = dip2px(40f)
    private val mAllChildList: ArrayList<ISelectView> = arrayListOf()
    private val mDefaultChildList: ArrayList<ISelectView> = arrayListOf()
    //选中的ISelectView的索引
    private val mSelectedChildList = arrayListOf<Int>()
    private var mAllShow = false


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Indexes 0 to 3 are positions in the VelveVoGridLayout styleable. Any attribute left unset
        // keeps the field default above.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.VelveVoGridLayout, defStyleAttr, 0)
        mDefaultRow = array.getInt(2, mDefaultRow)
        mDefaultSpace = array.getDimensionPixelSize(3, mDefaultSpace)
        mChildHeight = array.getDimensionPixelSize(1, mChildHeight)
        mAllShow = array.getBoolean(0, mAllShow)
        array.recycle()
    }

    fun setDefalutSpace(space:Float){
        mDefaultSpace = dip2px(space)
    }
    /**
     * 添加ISelectView
     */
    fun addSelectView(child: View) {
        if (child !is ISelectView) {
            return
        }
        post {
            if (mChildWidth == 0) {
                // The grid width minus the gaps between columns is split evenly; e.g. width 1000,
                // space 20 and 3 columns give (1000-40)/3 = 320. It is computed only once, so
                // later width changes do not resize cells.
                mChildWidth = (width - mDefaultSpace * (columnCount - 1)) / columnCount
            }
            val params = LayoutParams()
            params.width = mChildWidth
            params.height = mChildHeight
            // The position comes from the count before adding: items not in column 0 get a left
            // gap, and items past the first row get a top gap.
            if (mAllChildList.size % columnCount != 0) {
                params.leftMargin = mDefaultSpace
            }
            if (mAllChildList.size >= columnCount) {
                params.topMargin = mDefaultSpace
            }
            child.setLayoutParams(params)
            mAllChildList.add(child)
            // With 2 columns and mDefaultRow 1, only the first two select views are attached, and
            // later ones wait in mAllChildList for showAllChildView; with mAllShow set, each one
            // is attached.
            if (mAllChildList.size <= getDefaultSize() || mAllShow) {
                mDefaultChildList.add(child)
                addView(child)
            }
        }
    }
    /**
     * 添加普通View，当前类支持添加ISelectView和普通View,普通View只能通过findViewById()查找同时与ISelectView一样可设置Tag区分每一个View
     * @param parentWidth 父容器宽度，大于0时会立即添加View，为0时等布局完成后按当前控件宽度添加
     */
    fun addCommonView(child: View, parentWidth: Int = 0, factor:Float = 0f) {
        if (parentWidth == 0) {
            post {
                addChildView(child, width,factor)
            }
        } else {
            addChildView(child, parentWidth,factor)
        }
    }

    /**
     * 添加普通View，当前类支持添加ISelectView和普通View,普通View只能通过findViewById()查找同时与ISelectView一样可设置Tag区分每一个View
     * 异步添加Item
     */
    fun asynchronousAddCommonView(child: View, parentWidth: Int, factor:Float = 0f) {
        post {
            addChildView(child, parentWidth,factor)
        }
    }

    private fun addChildView(child: View, parentWidth: Int, factor:Float) {
        if (mChildWidth == 0) {
            mChildWidth = (parentWidth - mDefaultSpace * (columnCount - 1)) / columnCount
        }
        val params = LayoutParams()
        params.width = mChildWidth
        // A factor of 0 keeps wrap_content height; otherwise height scales with the width, e.g.
        // width 320 and factor 0.75 gives 240.
        if (factor == 0f){
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else{
            params.height = (mChildWidth * factor).toInt()
        }
        // Common views are placed by childCount, which also counts any select views already
        // attached.
        if (childCount % columnCount != 0) {
            params.leftMargin = mDefaultSpace
        }
        if (childCount >= columnCount) {
            params.topMargin = mDefaultSpace
        }

        child.setLayoutParams(params)
        super.addView(child)
    }


    /**
     * 显示当前类所有的子类
     */
    fun showAllChildView() {
        if (mAllShow) return

        //大于默认显示行数，则显示剩下的View
        if (mAllChildList.size > getDefaultSize()) {
            // The loop starts at getDefaultSize() because items before it are already attached by
            // default.
            for (x in getDefaultSize() until mAllChildList.size) {
                val iSelectView = mAllChildList[x]
                super.addView(iSelectView as View)
            }
        }
    }
    /**
     * 显示默认的子类
     */
    fun showDefaultChildView() {
        if (mAllShow) return
        // This removes every child, common views included, then re-adds only the default select
        // views in their original order.
        super.removeAllViews()
        for (view in mDefaultChildList) {
            super.addView(view as View)
        }
    }
    /**
     * 获取默认显示的子View数量
     */
    fun getDefaultSize(): Int {
        // With mAllShow set this returns 0, so nothing counts as hidden; otherwise e.g. 2 rows × 3
        // columns gives 6.
        return if (mAllShow) 0 else mDefaultRow * columnCount
    }
    /**
     * 清空所有数据
     */
    fun clear() {
        mAllChildList.clear()
        mDefaultChildList.clear()
        mSelectedChildList.clear()
        super.removeAllViews()
    }
    /**
     * 取消已记录的选中子View并清空选中记录
     */
    fun clearSelectedChildList() {
        for (index in mSelectedChildList) {
            // These indexes are mAllChildList positions recorded by the last read of selectedAny.
            mAllChildList[index].isSelect = false
        }
        mSelectedChildList.clear()
    }


    /**
     * 重置当前类所有Item为未选中状态。主要用于恢复初始状态
     */
    fun reset() {
        // mSelectedChildList is left intact, so restoreSelected can bring back the last recorded
        // selection.
        for (view in mAllChildList) {
            if (view.isSelect) {
                view.isSelect = false
            }
        }
    }
    /**
     * 将选中的Item，在出现全选和部分选中联动切换的时候恢复当前ChildItem选中和非选中状态
     */
    fun restoreSelected() {
        for (x in 0 until mAllChildList.size) {
            mAllChildList[x].isSelect = false
            if (mSelectedChildList.contains(x)) {
                mAllChildList[x].isSelect = true
            }
        }
    }


    /**
     * 获取选中的Tag任意值
     */
    val selectedAny: String get() {
        val builder = StringBuilder()
        // The index list is rebuilt on each read to match the current isSelect states; tags are
        // joined with commas, e.g. selected tags a and c give "a,c".
        mSelectedChildList.clear()
        for (x in 0 until mAllChildList.size) {
            val view = mAllChildList[x]
            if (view.isSelect) {
                mSelectedChildList.add(x)
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(view.any as String)
            }
        }
        return builder.toString()
    }


    /**
     * 删除指定位置的子View
     */
    fun removeViewAtIndex(i: Int){
        // Failures from an invalid index are printed and otherwise ignored.
        try {
            super.removeViewAt(i)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * 删除一个子View
     */
    fun removeChileView(view: View){
        try {
            removeView(view)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
