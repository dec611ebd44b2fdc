/*
 * Callbacks an input view raises for voice recordings, text sends, big-emoji taps and extend-menu
 * items.
 */
package com.velvevo.chat.widget

import com.hyphenate.helpdesk.emojicon.Emojicon

/**
 * 输入框监听接口
 */
interface ChatInputListener {
    fun onRecorderCompleted(seconds: Float, filePath: String)

    fun onSendMessage(content: String)

    fun onBigExpressionClicked(emojicon: Emojicon)

    fun onExtendMenuItemClick(itemId: Int): Boolean
}
