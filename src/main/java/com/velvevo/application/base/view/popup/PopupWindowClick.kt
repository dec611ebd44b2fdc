package com.velvevo.application.base.view.popup

/**
 * description: 弹窗选项的点击回调
 */
interface PopupWindowClick {
    /**
     * @param pair 选项的值
     * @param name 选项显示的名称
     * @param any  选项对应的数据
     */
    fun click(pair: Pair<String, String>, name: String, any: Any? = null)
}
