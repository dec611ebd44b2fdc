/*
 * Receives Xiaomi push callbacks and logs each one. Notification clicks and registration results
 * are also forwarded to a chat receiver that is loaded by class name when first needed. If that
 * class cannot be found or instantiated, the reference stays null, forwarding is skipped, and the
 * next forwarded callback tries to load it again.
 */
package com.velvevo.push.mi

import android.content.Context
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IS_LOG
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class PushMiMsgReceiver : PushMessageReceiver() {

    /**
     * Null until initChatMiPushReceiver succeeds; once set, it is reused.
     */
    var chatMiPushReceiver: PushMessageReceiver? = null

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        LogUtil_d(javaClass.simpleName, "收到通知")
    }


    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        LogUtil_d(javaClass.simpleName, "通知被点击")
        initChatMiPushReceiver()
        chatMiPushReceiver?.onNotificationMessageClicked(context, message)
    }

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        LogUtil_d(javaClass.simpleName, "收到透传消息")
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        LogUtil_d(javaClass.simpleName, "onReceiveRegisterResult:环信-收到注册结果")
        LogUtil_d(javaClass.simpleName, "onReceiveRegisterResult:注册结果=$message")
        initChatMiPushReceiver()
        chatMiPushReceiver?.onReceiveRegisterResult(context, message)
    }


    /**
     * Command results are only logged and are not forwarded.
     */
    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        LogUtil_d(javaClass.simpleName, "onCommandResult:信鸽-收到注册结果")
        LogUtil_d(javaClass.simpleName, "onCommandResult:注册结果=$message")
    }

    /**
     * 初始化环信注册器
     */
    private fun initChatMiPushReceiver() {
        if (chatMiPushReceiver != null) {
            return
        }
        try {
            // Loading by name needs no compile-time reference to the chat class. Failures are
            // printed only when PUBLIC_IS_LOG is set.
            chatMiPushReceiver = Class.forName("com.velvevo.chat.ChatMiPushReceiver").newInstance() as PushMessageReceiver
        } catch (e: ClassNotFoundException) {
            if (PUBLIC_IS_LOG) e.printStackTrace()
        } catch (e: IllegalAccessException) {
            if (PUBLIC_IS_LOG) e.printStackTrace()
        } catch (e: InstantiationException) {
            if (PUBLIC_IS_LOG) e.printStackTrace()
        }

    }


}
