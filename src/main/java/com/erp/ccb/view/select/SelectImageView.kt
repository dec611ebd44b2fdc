package com.erp.ccb.view.select

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image choice (a brand logo) that a tap selects or clears; selected it gets a red frame.
 */
class SelectImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), ISelectView {

    private var mAny: Any? = null
    private var mSelect = false

    init {
        scaleType = ScaleType.FIT_CENTER
        val padding = (resources.displayMetrics.density * 2).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener { isSelect = !isSelect }
        showState()
    }

    override fun getAny(): Any? = mAny

    override fun setAny(any: Any?) {
        mAny = any
    }

    override fun isSelect(): Boolean = mSelect

    override fun setSelect(select: Boolean) {
        mSelect = select
        showState()
    }

    private fun showState() {
        background = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke((resources.displayMetrics.density * 2).toInt(), Color.parseColor(if (mSelect) "#F23030" else "#00000000"))
        }
    }
}
