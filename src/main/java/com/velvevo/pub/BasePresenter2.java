package com.velvevo.pub;

import android.app.Activity;

import com.velvevo.pub.util.ConstantKt;

/**
 * A presenter whose results go to callbacks instead of a view interface. attachView only tells it
 * which screen its requests belong to (for the loading dialog and the messages).
 */
public abstract class BasePresenter2 {

    private Object view;

    public Activity getActivity() {
        return BasePresenter.activityOf(view);
    }

    public void attachView(Object view) {
        this.view = view;
    }

    public void detachView() {
        ConstantKt.getPUBLIC_NETWORK_MANAGER().cancelSingleTag(this, null);
        view = null;
    }
}
