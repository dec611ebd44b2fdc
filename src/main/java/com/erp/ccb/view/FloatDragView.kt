package com.erp.ccb.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes

/**
 * A floating image button over a RelativeLayout that the finger can drag; on release it snaps to
 * the nearer side. A touch that does not move past the touch slop is a click.
 */
object FloatDragView {

    /**
     * Adds the button to parent, bottomMargin pixels above its bottom edge, at the left side when
     * isLeft is true and the right side otherwise, and returns it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun addFloatDragView(activity: Activity, parent: RelativeLayout, @DrawableRes resId: Int, bottomMargin: Int,
                         isLeft: Boolean, listener: View.OnClickListener): ImageView {
        val imageView = ImageView(activity)
        imageView.setImageResource(resId)
        imageView.isClickable = true
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(if (isLeft) RelativeLayout.ALIGN_PARENT_LEFT else RelativeLayout.ALIGN_PARENT_RIGHT)
        params.bottomMargin = bottomMargin
        parent.addView(imageView, params)

        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var dragging = false
        imageView.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        dragging = true
                        v.translationX = (v.translationX + dx).coerceIn(-v.left.toFloat(), (parent.width - v.right).toFloat())
                        v.translationY = (v.translationY + dy).coerceIn(-v.top.toFloat(), (parent.height - v.bottom).toFloat())
                        downX = event.rawX
                        downY = event.rawY
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        val centerX = v.left + v.translationX + v.width / 2f
                        val toX = if (centerX < parent.width / 2f) -v.left.toFloat() else (parent.width - v.right).toFloat()
                        v.animate().translationX(toX).setDuration(200).start()
                    } else {
                        listener.onClick(v)
                    }
                }
            }
            true
        }
        return imageView
    }
}
