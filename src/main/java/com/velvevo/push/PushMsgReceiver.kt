/*
 * Receives push SDK events as an XGPushBaseReceiver subclass. Only a shown notification has an
 * effect beyond logging: it calls notifyReceivers on the push_refresh_unread_size string. Clicks,
 * text messages, and registration, tag, account and attribute results are written to the debug log
 * and otherwise ignored. Changing behavior for any of them means adding code to the matching
 * callback here.
 */
package com.velvevo.push

import android.content.Context

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.notifyReceivers
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

class PushMsgReceiver : XGPushBaseReceiver() {

    override fun onNotificationShowedResult(p0: Context?, p1: XGPushShowedResult?) {
        // Fires on every notification shown, regardless of what p1 contains.
        LogUtil_d(javaClass.simpleName,"通知被展示[" + p1.toString() + ']')
        "push_refresh_unread_size".notifyReceivers()
    }

    /**
     * A click only logs, and no screen is opened here.
     */
    override fun onNotificationClickedResult(p0: Context?, p1: XGPushClickedResult?) {
        LogUtil_d(javaClass.simpleName,"通知被点击[" + p1.toString() + ']')
    }

    /**
     * The message in p1 is not logged or handled.
     */
    override fun onTextMessage(p0: Context?, p1: XGPushTextMessage?) {
        LogUtil_d(javaClass.simpleName,"收到消息")
    }

    /**
     * errorCode is not logged, only the register result object.
     */
    override fun onRegisterResult(p0: Context?, errorCode: Int, p2: XGPushRegisterResult?) {
        LogUtil_d(javaClass.simpleName,"注册结果=" + p2)
    }

    override fun onSetTagResult(p0: Context?, errorCode: Int, tag: String?) {
        LogUtil_d(javaClass.simpleName,"设置标签[errorCode=" + errorCode + " tag=" + tag + "]")
    }

    override fun onDeleteTagResult(p0: Context?, errorCode: Int, tag: String?) {
        LogUtil_d(javaClass.simpleName,"删除标签[errorCode=" + errorCode + " tag=" + tag + "]")
    }

    override fun onUnregisterResult(p0: Context?, errorCode: Int) {
        LogUtil_d(javaClass.simpleName,"反注册结果=$errorCode")
    }

    override fun onDeleteAccountResult(p0: Context?, errorCode: Int, p2: String?) {
        LogUtil_d(javaClass.simpleName,"onDeleteAccountResult[errorCode=" + errorCode + " tag=" + p2 + "]")
    }

    override fun onSetAccountResult(p0: Context?, errorCode: Int, p2: String?) {
        LogUtil_d(javaClass.simpleName,"onSetAccountResult[errorCode=" + errorCode + " tag=" + p2 + "]")
    }

    override fun onQueryTagsResult(p0: Context?, errorCode: Int, tags: String?, tagz: String?) {
        LogUtil_d(javaClass.simpleName,"onSetAccountResult[errorCode=$errorCode tag=$tags tag=$tagz]")
    }

    override fun onSetAttributeResult(p0: Context?, errorCode: Int, tag: String?) {
        // Logs only the method name, so errorCode and tag are dropped.
        LogUtil_d(javaClass.simpleName,"onSetAttributeResult")
    }

    override fun onDeleteAttributeResult(p0: Context?, errorCode: Int, tag: String?) {
        LogUtil_d(javaClass.simpleName,"onDeleteAttributeResult[errorCode=" + errorCode + " tag=" + tag + "]")
    }
}
