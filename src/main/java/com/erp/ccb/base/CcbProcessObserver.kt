/*
 * Tracks foreground state from lifecycle callbacks: onStart and onStop set the shared
 * IS_BACKGROUND flag, while onPause and onResume report leave and enter events to
 * PUBLIC_RECORD_APP_TIME. The private mIsPause flag pairs them, so every enter reported here
 * follows one reported leave.
 */
package com.erp.ccb.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.velvevo.pub.util.LogUtil_d
import com.erp.ccb.activity.MAIN_ACTIVITY_IS_ACTIVE

class CcbProcessObserver : DefaultLifecycleObserver {

    /**
     * 是否暂停过
     */
    private var mIsPause: Boolean = false

    override fun onStart(owner: LifecycleOwner) {
        LogUtil_d(this.javaClass.simpleName, "onStart");
        //更改在前后台的标志
        IS_BACKGROUND = false
    }

    override fun onResume(owner: LifecycleOwner) {
        LogUtil_d(this.javaClass.simpleName, "onResume");
        // The first resume after creation reports nothing, because mIsPause starts false and only
        // a reported leave sets it.
        if (mIsPause) {
            PUBLIC_RECORD_APP_TIME.enterApp(enterAppType = ENTER_APP_TYPE)
            mIsPause = false
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        LogUtil_d(this.javaClass.simpleName, "onPause");
        // A leave is reported only while MAIN_ACTIVITY_IS_ACTIVE is true and no leave is pending,
        // so repeated pauses report once.
        if (!mIsPause && MAIN_ACTIVITY_IS_ACTIVE) {
            PUBLIC_RECORD_APP_TIME.leaveApp()
            mIsPause = true
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        LogUtil_d(this.javaClass.simpleName, "onStop");
        //更改在前后台的标志
        IS_BACKGROUND = true
    }
}
