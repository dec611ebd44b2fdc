package com.velvevo.application.base.view.popup;

import kotlin.Pair;

/**
 * 弹窗选项的点击回调. Java, so implementations may declare the pair's second value nullable or not.
 */
public interface PopupWindowClick {
    /**
     * @param pair 选项的值
     * @param name 选项显示的名称
     * @param any  选项对应的数据
     */
    void click(Pair<String, String> pair, String name, Object any);

    /**
     * 选项没有对应数据时
     */
    default void click(Pair<String, String> pair, String name) {
        click(pair, name, null);
    }
}
