package com.velvevo.pub

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER

/**
 * A presenter talks to one view at a time. Its requests are tagged with the presenter itself, so
 * detachView cancels the ones still running and no answer reaches a detached view.
 */
abstract class BasePresenter<V : BaseView> {

    private var view: V? = null
    private var mActivity: Activity? = null

    /**
     * The attached view; reading it while none is attached throws.
     */
    val mvpView: V
        get() = view ?: throw IllegalStateException("${javaClass.simpleName}: no view attached")

    /**
     * The activity given to attachView, else the one behind the view (an activity itself, a
     * fragment's host or a view's context); null when there is none.
     */
    val activity: Activity?
        @JvmName("activity") get() = mActivity ?: activityOf(view)

    fun getActivity(): Activity? = activity

    fun attachView(view: V, activity: Activity? = null) {
        this.view = view
        this.mActivity = activity
    }

    fun detachView() {
        PUBLIC_NETWORK_MANAGER.cancelSingleTag(this)
        releaseResource()
        view = null
        mActivity = null
    }

    open fun releaseResource() {}
}

internal fun activityOf(view: Any?): Activity? = when (view) {
    is Activity -> view
    is Fragment -> view.activity
    is View -> view.context as? Activity
    else -> null
}
