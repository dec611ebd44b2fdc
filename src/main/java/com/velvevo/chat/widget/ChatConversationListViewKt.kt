@file:JvmName("ChatConversationListViewKt")

package com.velvevo.chat.widget

/**
 * 通知刷新会话列表
 */
const val NOTIFY_CHAT_REFRESH_CONVERSATION_LIST = "chat_refresh_conversation_list"

/**
 * 通知刷新未读消息总数量
 */
const val NOTIFY_CHAT_REFRESH_UNREAD_SIZE = "chat_refresh_unread_size"
