package com.velvevo.application.base.view.wheel.listener;

import com.velvevo.application.base.view.wheel.WheelView;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
