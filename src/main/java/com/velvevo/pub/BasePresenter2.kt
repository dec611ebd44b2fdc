package com.velvevo.pub

import android.app.Activity
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER

/**
 * A presenter whose results go to callbacks instead of a view interface. attachView only tells it
 * which screen its requests belong to (for the loading dialog and the messages).
 */
abstract class BasePresenter2 {

    private var view: Any? = null

    val activity: Activity?
        @JvmName("activity") get() = activityOf(view)

    fun getActivity(): Activity? = activity

    fun attachView(view: Any) {
        this.view = view
    }

    fun detachView() {
        PUBLIC_NETWORK_MANAGER.cancelSingleTag(this)
        view = null
    }
}
