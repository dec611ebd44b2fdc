package com.velvevo.pub;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velvevo.pub.util.ConstantKt;

/**
 * A presenter talks to one view at a time. Its requests are tagged with the presenter itself, so
 * detachView cancels those still running and no answer reaches a detached view.
 */
public abstract class BasePresenter<V extends BaseView> {

    private Object view;
    private Activity activity;

    /**
     * The attached view; asking while none is attached throws.
     */
    @SuppressWarnings("unchecked")
    public V getMvpView() {
        if (view == null) {
            throw new IllegalStateException(getClass().getSimpleName() + ": no view attached");
        }
        return (V) view;
    }

    /**
     * The activity given to attachView, else the one behind the view (an activity itself, a
     * fragment's host or a view's context); null when there is none.
     */
    public Activity getActivity() {
        return activity != null ? activity : activityOf(view);
    }

    public void attachView(Object view) {
        attachView(view, null);
    }

    public void attachView(Object view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void detachView() {
        ConstantKt.getPUBLIC_NETWORK_MANAGER().cancelSingleTag(this, null);
        releaseResource();
        view = null;
        activity = null;
    }

    public void releaseResource() {
    }

    static Activity activityOf(Object view) {
        if (view instanceof Activity) return (Activity) view;
        if (view instanceof Fragment) return ((Fragment) view).getActivity();
        if (view instanceof View && ((View) view).getContext() instanceof Activity) {
            return (Activity) ((View) view).getContext();
        }
        return null;
    }
}
