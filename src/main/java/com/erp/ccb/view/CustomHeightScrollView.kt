/*
 * A ScrollView that caps its wrap_content height at a fraction of the screen height. The cap is
 * computed from mFactor (0.5 by default, or a styled attribute) when the view is constructed.
 * onMeasure then shrinks only AT_MOST height specs that exceed the cap.
 */
package com.erp.ccb.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.velvevo.pub.util.retScreenHeightPx
import com.belteno.ccb.R

/**
 *
 *一个可以设置最高高度的ScrollView。
 */
class CustomHeightScrollView : ScrollView {
    //默认设置最大高度是屏幕高度的0.5，可修改该系数，修改后最大高度 = 屏幕高度 * mFactor
    private var mFactor = 0.5f
    private var mMaxHeight: Int = (retScreenHeightPx() * mFactor).toInt()//最大高度

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.VelveVoGridLayout, defStyleAttr, 0)
        mFactor = array.getFloat(0, mFactor)
        array.recycle()
        // mMaxHeight was already set with the default factor, so it is recomputed only for a
        // different factor; e.g. a 2000px screen and factor 0.3 gives 600.
        if (mFactor != 0.5f) {
            mMaxHeight = (retScreenHeightPx() * mFactor).toInt()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        //模式为AT_MOST，即为wrap_content时才修改高度，其他类型的不修改
        if (heightMode == MeasureSpec.AT_MOST) {
            val height = MeasureSpec.getSize(heightMeasureSpec)
            // An AT_MOST limit of 1500 with a cap of 1000 becomes AT_MOST 1000, while smaller
            // limits pass through unchanged.
            if (height > mMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, heightMode)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
