package com.velvevo.chat.message

import android.view.View
import android.view.ViewGroup

import com.hyphenate.chat.Message

/**
 * 自定义消息行，由 ChatFragment.onSetCustomChatRowProvider 提供
 */
interface CustomChatRowProvider {
    /**
     * 返回该消息的行视图；返回 null 时使用默认的消息行
     */
    fun getCustomChatRow(message: Message, convertView: View?, parent: ViewGroup): View?
}
