/*
 * Receives a push tap as a data URI, copies its five query parameters into a Bundle under the
 * shared BUNDLE_PUSH_MESSAGE_* keys, and routes it. With no live activities the bundle goes to
 * SplashActivity; otherwise jumpPushMsgDetail runs only when the main activity is flagged active.
 * It finishes itself in every case.
 */
package com.erp.ccb.activity.msg

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.activitySize
import com.erp.ccb.activity.MAIN_ACTIVITY_IS_ACTIVE
import com.erp.ccb.activity.SplashActivity
import com.erp.ccb.base.ENTER_APP_TYPE

/**
 * 推送消息进入的页面
 * 接收跳转参数，应用没有页面时先跳转启动页处理消息，否则直接跳转对应页面，之后关掉PushActivity
 */
class PushActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The intent must carry a data URI or this throws; any missing query parameter comes back
        // null and is stored as null.
        val uri = intent.data!!
        val pushMessageId = uri.getQueryParameter("pushMessageId")//消息id
        val messageType = uri.getQueryParameter("messageType")//消息类型
        val jumpToPage = uri.getQueryParameter("jumpToPage")//跳转页面信息
        val jumpToId = uri.getQueryParameter("jumpToId")//拼接参数
        val supplierId = uri.getQueryParameter("supplierId")//供应商ID

        val bundle = Bundle()
        bundle.putString(BUNDLE_PUSH_MESSAGE_ID, pushMessageId)
        bundle.putString(BUNDLE_PUSH_MESSAGE_TYPE, messageType)
        bundle.putString(BUNDLE_PUSH_MESSAGE_PAGE, jumpToPage)
        bundle.putString(BUNDLE_PUSH_MESSAGE_PAGE_ID, jumpToId)
        bundle.putString(BUNDLE_PUSH_MESSAGE_SUPPLIER_ID, supplierId)

        LogUtil_d("PushActivity", "======page:$jumpToPage")

        val activityCount = activitySize
        LogUtil_d(javaClass.simpleName, "ActivitySize=$activityCount")

        if (activityCount == 0) {
            //当前应用进程已死，跳转启动页，在启动页处理推送消息
            val intent = Intent(this,SplashActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            //当前应用进程不是已死，判断mainActivity状态，在处理推送消息。
                if (MAIN_ACTIVITY_IS_ACTIVE) {
                    //添加入口类型
                    ENTER_APP_TYPE = pushMessageId?:""
                    // Nulls become empty strings here, so a push with no pushMessageId leads
                    // jumpPushMsgDetail to skip its read-status update.
                    jumpPushMsgDetail(this,pushMessageId?:"",messageType?:"",jumpToPage?:"",jumpToId?:"",supplierId?:"",bundle)
                }
            }
        // Runs on both branches, including when the main activity is inactive and nothing is
        // opened.
        finish()
    }
}
