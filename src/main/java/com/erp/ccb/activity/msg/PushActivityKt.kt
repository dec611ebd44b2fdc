/*
 * Maps a push message's target code to a screen and opens it from a given Context, optionally
 * first marking the message read through MessagePresenter. The top-level function picks its launch
 * style from isBackground: in the background it builds plain Intents, and in the foreground it
 * mostly delegates to jumpNewPage, jumpNewPageFromLeft and the goto helpers. The nullable Context
 * extension forwards to it. The BUNDLE_PUSH_MESSAGE_* keys are written by PushActivity and the
 * list items and read back by PushDetailActivity.
 */
@file:JvmName("PushActivityKt")

package com.erp.ccb.activity.msg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.pub.util.activitySize
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageFromLeft
import com.erp.ccb.activity.DirectProDetail2Activity
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.Product2Activity
import com.erp.ccb.activity.WebViewH5Activity
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.activity.home.ADDetail2Activity
import com.erp.ccb.activity.home.gotoADDetail2Activity
import com.erp.ccb.base.isBackground

/** 推送消息页面的参数 */
const val BUNDLE_PUSH_MESSAGE_ID = "push_message_id"//消息id
/**
 * Changing any key string breaks the handoff between the bundle writers and PushDetailActivity,
 * which reads the same constants.
 */
const val BUNDLE_PUSH_MESSAGE_TYPE = "message_type"//消息类型
const val BUNDLE_PUSH_MESSAGE_PAGE = "message_page"//跳转页面信息
const val BUNDLE_PUSH_MESSAGE_PAGE_ID = "message_page_id"//拼接参数
const val BUNDLE_PUSH_MESSAGE_SUPPLIER_ID = "message_supplier_id"//供应商ID

/**
 * 根据消息跳转参数 跳转消息详情或消息对应页面
 * pushMessageId:推送消息id（没有则空字符串）
 * messageType:消息类型（没有则空字符串）
 * jumpToPage消息跳转页面序号（0：消息详情，1：首页，2：商品详情，3：活动详情，4：直供，11：H5）
 * jumpToId:商品/活动Id，没有则传空字符串
 * supplierId:供应商ID
 */
fun jumpPushMsgDetail(context: Context,
                      pushMessageId: String = "",
                      messageType: String = "",
                      jumpToPage: String,
                      jumpToId: String,
                      supplierId:String,
                      bundle:Bundle
) {
    //推送消息已读，但是进入消息详情时重置应用角标数量
    if (jumpToPage!="0"&&pushMessageId.isNotEmpty()&&messageType.isNotEmpty()) {
        // Skipped for code "0" because PushDetailActivity handles the read change itself. It is
        // also skipped when either id is empty, which happens for list-item calls that leave both
        // at their "" defaults. The badge is not refreshed here.
        MessagePresenter().run{
            this.attachView(context)
            changeMsgReadStatus(pushMessageId = pushMessageId,msgType = messageType,isRefreshBadge = false)
        }
    }
    //应用在后台
    if (isBackground) {
        // Codes other than 0, 1, 2, 3, 4 and 11 fall to the empty else branch and open nothing.
        when(jumpToPage){
            "0" -> {//消息详情
                // Only the message-detail target forwards the caller's bundle unchanged; the other
                // targets build a fresh bundle holding just their own keys.
                val intent = Intent(context,PushDetailActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            "1" -> {//首页
                val intent = Intent(context,MainActivity::class.java)
                context.startActivity(intent)
            }
            "2" -> {//商品详情
                //跳转商品详情
                val intent = Intent(context,Product2Activity::class.java)
                val bundle = Bundle()
                bundle.putString("productId",jumpToId)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            "3" -> {//活动详情
                //跳转活动详情
                val intent = Intent(context,ADDetail2Activity::class.java)
                val bundle = Bundle()
                bundle.putString("BUNDLE_EVENT_ID",jumpToId)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            "4" -> {//直供
                //跳转直供详情
                val intent = Intent(context,DirectProDetail2Activity::class.java)
                // The supplier id travels only with the direct-supply target; service is always
                // sent empty.
                val bundle = Bundle()
                bundle.putString("productId",jumpToId)
                bundle.putString("supplierId",supplierId)
                bundle.putString("service","")
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            "11" -> {//H5
                //跳转H5页面
                val intent = Intent(context,WebViewH5Activity::class.java)
                // The H5 target always opens the same fixed address and ignores jumpToId.
                val bundle = Bundle()
                bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL","http://h5-app.example/#/")
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            else -> {}
        }
    }else{
        when(jumpToPage){
            "0" -> {//消息详情
                jumpNewPage(context,PushDetailActivity::class.java,bundle)
            }
            "1" -> {//首页
                // With exactly one activity alive, the home screen is started by a plain Intent;
                // otherwise jumpNewPageFromLeft is used.
                if (activitySize == 1) {
                    val intent = Intent(context,MainActivity::class.java)
                    context.startActivity(intent)
                } else {
                    jumpNewPageFromLeft(context,MainActivity::class.java)
                }
            }
            "2" -> {//商品详情
                //跳转商品详情
                gotoProduct2Activity(context,jumpToId)
            }
            "3" -> {//活动详情
                //跳转活动详情
                gotoADDetail2Activity(context,(jumpToId))
            }
            "4" -> {//直供
                //跳转直供详情
                gotoDirectProDetail2Activity(context,(jumpToId),supplierId,"")
            }
            "11" -> {//H5
                //跳转H5页面
                val intent = Intent(context,WebViewH5Activity::class.java)
                val bundle = Bundle()
                bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL","http://h5-app.example/#/")
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            else -> {}
        }
    }
}

/**
 * jumpPushMsgDetail called on a page (activity or fragment's activity); a null page opens nothing.
 */
@JvmName("jumpPushMsgDetailFrom")
fun Context?.jumpPushMsgDetail(pushMessageId: String = "",
                               messageType: String = "",
                               jumpToPage: String,
                               jumpToId: String,
                               supplierId: String,
                               bundle: Bundle
) {
    // A null receiver returns without doing anything. The @JvmName above keeps this extension from
    // clashing on the JVM with the top-level function, whose parameter list is identical once the
    // receiver becomes the first argument.
    if (this != null) {
        jumpPushMsgDetail(this, pushMessageId, messageType, jumpToPage, jumpToId, supplierId, bundle)
    }
}
