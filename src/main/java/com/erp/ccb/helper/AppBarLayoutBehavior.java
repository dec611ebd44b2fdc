/*
 * Extends the AppBarLayout behavior so that a touch can stop a running app bar fling, and so that
 * nested scroll events are dropped after a touch lands during a nested fling. It reaches the
 * library's private fling runnable and OverScroller through reflection, and caches the scroller on
 * the first intercepted touch. onNestedPreScroll marks a fling when the scroll type is 1.
 * onInterceptTouchEvent copies that mark into the block flag, and both nested scroll callbacks
 * skip the superclass while the flag is set. onStopNestedScroll clears both flags, so blocking
 * lasts until the current nested scroll ends.
 */
package com.erp.ccb.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.velvevo.pub.util.ConstantKt;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {


    private static final String TAG = "AppbarLayoutBehavior";

    //加速滑动时是否惯性滑动
    private boolean isFlinging;
    /**
     * Copied from isFlinging on each intercepted touch; while it is true, the nested scroll
     * callbacks do not move the app bar.
     */
    private boolean shouldBlockNestedScroll;

    /**
     * The superclass's private scroller, read by reflection and then cached; it stays null if the
     * lookup fails, and the touch-down stop is then skipped.
     */
    private OverScroller mOverScroller;

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout abl, MotionEvent ev) {
        // A touch that arrives during a nested fling freezes further nested scrolling until
        // onStopNestedScroll resets the flags.
        shouldBlockNestedScroll = isFlinging;

        // The reflective lookup repeats on each touch until it succeeds; a failure ends in the
        // catch and leaves the field null.
        if (mOverScroller ==null){
            Field scroller = getScrollerField();
            if (scroller != null) {
                scroller.setAccessible(true);
            }
            try {
                mOverScroller = (OverScroller) scroller.get(this);
            } catch (Exception mE) {
                mE.printStackTrace();
            }
        }


        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN){
            // A finger down while the scroller is still running stops the fling and consumes the
            // event, so the superclass never sees this down.
            if (mOverScroller != null && !mOverScroller.isFinished()){
                stopAppbarLayoutFling(abl);
                return true;
            }
        }

        return super.onInterceptTouchEvent(parent, abl, ev);
    }

    /**
     * 反射获取AppBarLayout.Behavior 中的flingRunnable属性
     */
    private Field getFlingRunnableField() {
        try {
            // Walks three levels up from the runtime class to the Material HeaderBehavior class,
            // which declares the field; a further subclass of this behavior would shift that
            // level.
            Class<?> aClass = getClass().getSuperclass().getSuperclass().getSuperclass();
            if (aClass != null) {
                return aClass.getDeclaredField("flingRunnable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Field getScrollerField() {
        try {
            // Same three-level walk as getFlingRunnableField, here for the scroller field.
            Class<?> aClass = getClass().getSuperclass().getSuperclass().getSuperclass();
            if (aClass != null) {
                return aClass.getDeclaredField("scroller");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void stopAppbarLayoutFling(AppBarLayout appBarLayout)  {
        ConstantKt.LogUtil_d(TAG, "stopAppbarLayoutFling");
        try {
            Field flingRunnableField = getFlingRunnableField();
            if (flingRunnableField != null) {
                flingRunnableField.setAccessible(true);
            }
            Runnable runnable = (Runnable) flingRunnableField.get(this);

            if (runnable != null) {
                // Removing the posted runnable and nulling the field stop further fling frames;
                // aborting the scroller afterwards halts the animation it was driving.
                appBarLayout.removeCallbacks(runnable);
                flingRunnableField.set(this, null);
            }


            if (mOverScroller != null && !mOverScroller.isFinished()) {
                mOverScroller.abortAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        ConstantKt.LogUtil_d(TAG, "onStartNestedScroll");
        //手指滑动时停止惯性滑动
        stopAppbarLayoutFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        //type : 0= 手指滑动滑动，1=加速滑动

        if (type == 1) {
            // Only sets the mark here; blocking begins at the next intercepted touch.
            isFlinging = true;
        }

        if (!shouldBlockNestedScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        if (!shouldBlockNestedScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        // The flags are reset after the superclass call, so the next gesture starts unblocked.
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        ConstantKt.LogUtil_d(TAG, "onStopNestedScroll");
        isFlinging = false;
        shouldBlockNestedScroll = false;
    }
}
