/*
 * When a push notification with non-empty content is tapped, logs into chat and opens the chat
 * screen on both success and failure. The conversation is taken from the "f" field of the
 * content's JSON.
 */
package com.velvevo.chat

import android.content.Context

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.hyphenate.chat.EMMipushReceiver
import com.hyphenate.helpdesk.callback.Callback
import com.xiaomi.mipush.sdk.MiPushMessage

import org.json.JSONObject

class ChatMiPushReceiver : EMMipushReceiver() {
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        if (message != null && message.content.length > 0) {
            LogUtil_d(javaClass.simpleName, message.toString())
            ChatConstant.login(object : Callback {
                override fun onSuccess() {
                    gotoChatActivity(message.content)
                }
                override fun onError(code: Int, error: String?) {
                    gotoChatActivity(message.content)
                }
                override fun onProgress(progress: Int, status: String?) {
                }
            })
        }
    }

    private fun gotoChatActivity(content: String) {
        val intent = ChatConstant.gotoChatActivity()
        // optString returns "" when "f" is absent, so the intent then carries an empty ID. A
        // sender of "admin" is replaced by the customer-service conversation ID.
        var conversationId = JSONObject(content).optString("f")
        //来自 admin 的消息转到客服会话
        if(conversationId.length>0
            && conversationId == "admin")conversationId = ChatConstant.CHAT_CS_SERVICE
        intent.putExtra(BUNDLE_CHAT_CONVERSATION_ID, conversationId)
        PUBLIC_APPLICATION.startActivity(intent)
    }

}
