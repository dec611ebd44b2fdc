/*
 * Declares the callback for handing a conversation list to an adapter.
 */
package com.velvevo.chat.widget

import com.hyphenate.chat.Conversation

import java.util.ArrayList

interface ChatConversationList {
    /**
     * 加载会话列表
     */
    fun addConversationList(list: ArrayList<Conversation>)
}
