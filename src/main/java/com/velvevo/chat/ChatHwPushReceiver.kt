/*
 * Handles a tap on a push notification by reading the sender from the push extras, logging in to
 * chat, and then opening the chat screen for that conversation.
 */
package com.velvevo.chat

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.huawei.hms.support.api.push.PushReceiver
import com.hyphenate.helpdesk.callback.Callback

import org.json.JSONArray

/**
 * 华为推送的聊天部分，由 PushHwMsgReceiver 反射加载并转发回调
 */
class ChatHwPushReceiver : PushReceiver() {

    override fun onEvent(context: Context?, event: PushReceiver.Event?, bundle: Bundle?) {
        // 只处理点击通知栏；附加信息 pushMsg 是键值对象的 JSON 数组，"f" 为发送方
        val content = bundle?.getString("pushMsg")
        // Only a tap on the notification that carries a non-empty pushMsg continues.
        if (event != PushReceiver.Event.NOTIFICATION_OPENED || content.isNullOrEmpty()) return
        LogUtil_d(javaClass.simpleName, content)
        val extras = JSONArray(content)
        var conversationId = ""
        for (i in 0 until extras.length()) {
            // optString falls back to the value found so far, so the last object with an "f" key
            // wins. For example, [{"f":"a"},{"x":1}] gives "a", and no "f" at all leaves "".
            conversationId = extras.getJSONObject(i).optString("f", conversationId)
        }
        // 同 ChatMiPushReceiver：登录成功或失败都打开聊天页面
        ChatConstant.login(object : Callback {
            override fun onSuccess() {
                gotoChatActivity(conversationId)
            }

            override fun onError(code: Int, error: String?) {
                gotoChatActivity(conversationId)
            }

            override fun onProgress(progress: Int, status: String?) {
            }
        })
    }

    /**
     * Builds the chat intent from ChatConstant and starts it from the application context.
     */
    private fun gotoChatActivity(from: String) {
        val intent = ChatConstant.gotoChatActivity()
        //来自 admin 的消息转到客服会话
        intent.putExtra(BUNDLE_CHAT_CONVERSATION_ID, if (from == "admin") ChatConstant.CHAT_CS_SERVICE else from)
        PUBLIC_APPLICATION.startActivity(intent)
    }
}
