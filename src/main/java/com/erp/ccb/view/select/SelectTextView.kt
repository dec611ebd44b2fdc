package com.erp.ccb.view.select

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text choice that a tap selects or clears; selected it is red on pink, otherwise dark on grey.
 */
class SelectTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), ISelectView {

    private var mAny: Any? = null
    private var mSelect = false

    init {
        gravity = Gravity.CENTER
        maxLines = 1
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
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
        setTextColor(Color.parseColor(if (mSelect) "#F23030" else "#333333"))
        background = GradientDrawable().apply {
            cornerRadius = height / 2f + resources.displayMetrics.density * 4
            setColor(Color.parseColor(if (mSelect) "#FFF0F0" else "#F5F5F5"))
            if (mSelect) setStroke(resources.displayMetrics.density.toInt().coerceAtLeast(1), Color.parseColor("#F23030"))
        }
    }
}
