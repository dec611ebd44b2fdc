/*
 * Builds a centred failure panel in code, with a grey message and a red rounded-outline reload
 * button, and keeps it hidden until a caller makes it visible. setOnReloadListener gives one
 * listener to both the button and the panel, so a tap anywhere on it reloads.
 */
package com.velvevo.application.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * description: 网络加载失败的提示页（初始隐藏），点击“重新加载”（或提示页任意处）回调setOnReloadListener设置的监听
 */
class VelveVoNetworkFail @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val reloadView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // A page of its own: it covers what failed to load unless the layout gives it another background.
        if (background == null) {
            setBackgroundColor(Color.WHITE)
        }
        // Clickable, so touches stop here instead of reaching the views it covers, even before a
        // reload listener is set.
        isClickable = true
        // Hidden until a page shows it for a failed load.
        visibility = GONE

        val message = TextView(context)
        message.text = "网络不给力，请检查网络后重试"
        message.setTextColor(Color.parseColor("#666666"))
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addView(message, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        reloadView = TextView(context)
        reloadView.text = "重新加载"
        reloadView.gravity = Gravity.CENTER
        reloadView.setTextColor(Color.parseColor("#E61E10"))
        reloadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val frame = GradientDrawable()
        // A 15dp radius on a 30dp-high button rounds its ends into semicircles.
        frame.cornerRadius = dp(15f).toFloat()
        frame.setStroke(dp(1f), Color.parseColor("#E61E10"))
        reloadView.background = frame
        val params = LayoutParams(dp(100f), dp(30f))
        params.topMargin = dp(16f)
        addView(reloadView, params)
    }

    fun setOnReloadListener(listener: View.OnClickListener?) {
        reloadView.setOnClickListener(listener)
        setOnClickListener(listener)
    }

    /**
     * Truncates to whole pixels, e.g. 1dp at density 1.5 gives 1 px.
     */
    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
