/*
 * Pull-to-refresh container that gives up the gesture to its children when a delegate asks it to
 * or when a drag is more horizontal than vertical. All other cases go to SwipeRefreshLayout's own
 * interception.
 */
package com.erp.ccb.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MySwipeRefreshLayout : SwipeRefreshLayout{
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var firstX: Float = 0F
    private var firstY: Float = 0F
    private lateinit var mOnPreInterceptTouchEventDelegate: OnPreInterceptTouchEventDelegate

    fun setOnPreInterceptTouchEventDelegate(delegate: OnPreInterceptTouchEventDelegate) {
        this.mOnPreInterceptTouchEventDelegate = delegate
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The delegate is optional. Without it the check is false, and when it returns true,
        // nothing below runs.
        val shouldReturnFalse = if (this::mOnPreInterceptTouchEventDelegate.isInitialized)
            mOnPreInterceptTouchEventDelegate.shouldDisallowInterceptTouchEvent(ev!!)
        else false
        if (shouldReturnFalse) return false

        when(ev!!.action) {
            MotionEvent.ACTION_DOWN -> {
                firstX = ev.rawX
                firstY = ev.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val xMove: Float = ev.rawX - firstX
                val yMove: Float = ev.rawY - firstY
                // For example, a move of 30 px across and 10 px down returns false, so a
                // horizontally scrolling child keeps the gesture. The comparison is measured from
                // the down position, not from the last move.
                if (Math.abs(xMove) > Math.abs(yMove)) return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
