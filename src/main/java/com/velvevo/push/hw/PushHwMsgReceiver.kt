/*
 * Receives Huawei push callbacks and logs messages and connection state. Token and event callbacks
 * are also forwarded to a chat push receiver, which is created by reflection the first time one of
 * them arrives. If that class cannot be loaded, forwarding is skipped.
 */
package com.velvevo.push.hw

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IS_LOG
import com.huawei.hms.support.api.push.PushReceiver
import java.nio.charset.Charset

class PushHwMsgReceiver : PushReceiver() {

    /**
     * Stays null while the chat receiver class cannot be loaded, so each token or event callback
     * tries again.
     */
    var chatHwPushReceiver: PushReceiver? = null

    override fun onToken(context: Context?, token: String?) {
        super.onToken(context, token)
        loadChatHwPushReceiver()
        chatHwPushReceiver?.onToken(context, token)
    }

    override fun onEvent(context: Context?, event: PushReceiver.Event?, bundle: Bundle?) {
        LogUtil_d(javaClass.simpleName, "onEvent()-Event：$event-Bundle:$bundle")
        loadChatHwPushReceiver()
        chatHwPushReceiver?.onEvent(context, event, bundle)
    }

    override fun onPushMsg(context: Context?, msg: ByteArray?, bundle: Bundle?): Boolean {
        LogUtil_d(javaClass.simpleName, "onPushMsg()-Bundle:$bundle")
        // Expects a pushMsg byte array in the bundle and decodes it as UTF-8; a missing bundle or
        // array throws.
        LogUtil_d(javaClass.simpleName, "onPushMsg()-Bundle:${String(bundle!!.getByteArray("pushMsg")!!, Charset.forName("UTF-8"))}")
        return super.onPushMsg(context, msg, bundle)
    }

    override fun onPushState(context: Context?, state: Boolean) {
        super.onPushState(context, state)
        LogUtil_d(javaClass.simpleName, "推送连接状态：$state")
    }


    /**
     * Returns at once once an instance exists. Loading and instantiation errors are swallowed and
     * only printed when logging is enabled, leaving the field null.
     */
    private fun loadChatHwPushReceiver() {

        if (chatHwPushReceiver != null) {
            return
        }

        try {
            val cls = Class.forName("com.velvevo.chat.ChatHwPushReceiver")
            chatHwPushReceiver = cls.newInstance() as PushReceiver
        } catch (e: ClassNotFoundException) {
            if (PUBLIC_IS_LOG) {
                e.printStackTrace()
            }
        } catch (e: IllegalAccessException) {
            if (PUBLIC_IS_LOG) {
                e.printStackTrace()
            }
        } catch (e: InstantiationException) {
            if (PUBLIC_IS_LOG) {
                e.printStackTrace()
            }
        }

    }
}
