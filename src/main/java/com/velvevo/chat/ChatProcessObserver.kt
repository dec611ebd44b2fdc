/*
 * Keeps the global IS_BACKGROUND flag in step with the lifecycle it observes and listens for chat
 * messages from onCreate until onDestroy. On create it schedules a chat login 15 seconds later if
 * activitySize is still 0. Each batch of incoming messages may refresh the conversation list, then
 * either goes to the notifier's background handling or plays tones for messages outside the open
 * conversation. Finally it broadcasts a conversation-list refresh and updates the unread count.
 */
package com.velvevo.chat

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.activitySize
import com.velvevo.pub.util.notifyReceivers
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.ChatManager
import com.hyphenate.chat.Message

//进程是否在后台
var IS_BACKGROUND = false

class ChatProcessObserver : DefaultLifecycleObserver, ChatManager.MessageListener {

    override fun onCreate(owner: LifecycleOwner) {
        //注册消息监听,进程在后台启动时延迟登录聊天
        LogUtil_d(javaClass.simpleName, "onCreate")
        ChatClient.getInstance().chatManager().addMessageListener(this)

        // 15000 ms is 15 seconds. The flag and login are set only when activitySize is 0 at that
        // moment; otherwise onStart and onStop manage IS_BACKGROUND.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                if (activitySize == 0) {
                    LogUtil_d(this@ChatProcessObserver.javaClass.simpleName, "onCreate-当前进程正在后台运行")
                    IS_BACKGROUND = true
                    ChatConstant.login(null)
                }
            }
        }, 15000)
    }

    override fun onStart(owner: LifecycleOwner) {
        //app进入前台
        LogUtil_d(javaClass.simpleName, "onStart")
        IS_BACKGROUND = false
    }

    override fun onResume(owner: LifecycleOwner) {
        LogUtil_d(javaClass.simpleName, "onResume")
        // The notifier is reset only when it exists.
        if (ChatProvider.getInstance().notifier != null) ChatProvider.getInstance().notifier.reset()
    }

    override fun onStop(owner: LifecycleOwner) {
        //app退出到后台
        LogUtil_d(javaClass.simpleName, "onStop")
        IS_BACKGROUND = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        //销毁了
        LogUtil_d(javaClass.simpleName, "onDestroy")
        ChatClient.getInstance().chatManager().removeMessageListener(this)
    }

    override fun onMessage(msgs: List<Message>?) {
        val TAG = javaClass.simpleName
        LogUtil_d(TAG, TAG + "-收到新消息")
        for (msg in msgs!!) {
            // The check runs per message, so three messages from unknown senders trigger three
            // conversation-list refreshes.
            if (!ChatConstant.CHAT_CONVERSATION_ID_LIST.contains(msg.from())) {
                LogUtil_d(TAG, "创建新会话")
                ChatConstant.refreshConversationList()
            }
        }

        if (IS_BACKGROUND)
            ChatProvider.getInstance().notifier.onNewMsg(msgs)
        else {
            //当前未打开对应的会话窗口,则正常提示
            //当前不是会话窗口界面
            if (ChatConstant.CHAT_CUR_CONVERSATION_ID.length > 0) {
                for (msg in msgs) {
                    msg.from()?.let {
                        if (it != ChatConstant.CHAT_CUR_CONVERSATION_ID)//不是当前打开的会话界面
                            ChatProvider.getInstance().notifier.vibrateAndPlayTone(msg)
                    }
                }
            } else {
                ChatProvider.getInstance().notifier.vibrateAndPlayTone(msgs)
            }
        }
        //消息变动触发刷新会话页面,更新未读消息
        notifyReceivers("chat_refresh_conversation_list")
        //更新小红点
        ChatConstant.refreshUnreadSize()
    }

    override fun onCmdMessage(msgs: List<Message>?) {

    }

    override fun onMessageSent() {

    }

    override fun onMessageStatusUpdate() {

    }

}
