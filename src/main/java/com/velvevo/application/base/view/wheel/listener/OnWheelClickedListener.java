package com.velvevo.application.base.view.wheel.listener;

import com.velvevo.application.base.view.wheel.WheelView;

/**
 * Told when an item of a WheelView is tapped. Java, so implementations may take the wheel nullable or not.
 */
public interface OnWheelClickedListener {
    /**
     * @param wheel     the wheel whose item was tapped
     * @param itemIndex the index of the tapped item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
