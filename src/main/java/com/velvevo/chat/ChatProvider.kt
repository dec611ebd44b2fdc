/*
 * Holds the single chat notifier. The shared instance exists from class load, but notifier must be
 * set by init before any read.
 */
package com.velvevo.chat

import android.content.Context

/**
 * 聊天全局单例，持有新消息提醒 notifier；ChatConstant.initChat 时 init
 */
class ChatProvider private constructor() {

    lateinit var notifier: ChatNotifier
        private set

    fun init(context: Context) {
        // The application context is used, so the notifier does not keep an activity alive.
        notifier = ChatNotifier(context.applicationContext)
    }

    companion object {
        private val instance = ChatProvider()

        @JvmStatic
        fun getInstance(): ChatProvider {
            return instance
        }
    }
}
