/*
 * Hook that lets a caller stop MySwipeRefreshLayout from intercepting touches.
 */
package com.erp.ccb.view

import android.view.MotionEvent

interface OnPreInterceptTouchEventDelegate {
    fun shouldDisallowInterceptTouchEvent(ev: MotionEvent): Boolean
}
