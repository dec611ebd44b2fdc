/*
 * Wraps the message endpoints in POST requests whose replies go to caller lambdas rather than to a
 * view. The read-status calls go through changed or allChanged, which broadcast receiver keys
 * before running the caller's success, so badges and lists elsewhere are told first. Those calls
 * override both success() and successAny(), so the same follow-up runs whichever one the network
 * layer invokes.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.notifyReceivers
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Push messages and arrival notices: lists, detail, read flags and the unread counts of the bells.
 * Every change of a read flag tells the receivers to reload their counts and lists.
 */
class MessagePresenter : BasePresenter<BaseView>() {

    /**
     * 消息列表（推送消息、到货通知或两者合并，由 url 决定）
     */
    fun loadMsgList(url: String, isShowDialog: Boolean, pageIndex: Int, success: (PageDataBean<MsgBean>) -> Unit) {
        val map = HashMap<String, String>()
        map["pageIndex"] = pageIndex.toString()
        // Pages are fixed at 20 items, and pageIndex is sent as a string.
        map["pageSize"] = "20"
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The whole reply is parsed as a page of MsgBean.
                success(generateEntity(result.toString(), object : TypeToken<PageDataBean<MsgBean>>() {}.type))
            }
        })
    }

    /**
     * 消息详情
     */
    fun msgDetail(isLoadingVisible: Boolean = false, pushMessageId: String, msgType: String, success: (MsgBean) -> Unit) {
        val map = HashMap<String, String>()
        map["pushMessageId"] = pushMessageId
        // The server gets the message id together with its type.
        map["messageType"] = msgType
        PUBLIC_NETWORK_MANAGER.post(this, "http://api.store.example/message/detail", map,
                object : NetworkCallbackImpl(isLoadingVisible, activity) {
                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        success(generateEntity(result.toString(), object : TypeToken<MsgBean>() {}.type))
                    }
                })
    }

    /**
     * 推送消息设为已读；isRefreshBadge 为 true 时刷新未读数量
     */
    fun changeMsgReadStatus(isLoadingVisible: Boolean = false, pushMessageId: String, msgType: String,
                            isRefreshBadge: Boolean = true, success: () -> Unit = {}) {
        val map = HashMap<String, String>()
        map["pushMessageId"] = pushMessageId
        map["messageType"] = msgType
        PUBLIC_NETWORK_MANAGER.post(this, "http://api.store.example/message/updateReadStatus", map,
                object : NetworkCallbackImpl(isLoadingVisible, activity) {
                    // Both success callbacks run the same follow-up, so it happens whichever of
                    // the two the network layer calls.
                    override fun success() {
                        super.success()
                        // With isRefreshBadge false, no receiver is notified, but success still
                        // runs.
                        changed(isRefreshBadge, "push_refresh_unread_size", success)
                    }

                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        changed(isRefreshBadge, "push_refresh_unread_size", success)
                    }
                })
    }

    /**
     * 全部推送消息设为已读
     */
    fun changeAllMsgReadStatus(success: () -> Unit) {
        PUBLIC_NETWORK_MANAGER.post(this, "http://api.store.example/message/updateAllReadStatus", HashMap<String, String>(),
                object : NetworkCallbackImpl(true, activity) {
                    override fun success() {
                        super.success()
                        allChanged(success)
                    }

                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        allChanged(success)
                    }
                })
    }

    /**
     * 到货通知设为已读
     */
    fun changeNoticeReadStatus(isLoadingVisible: Boolean, id: String, success: () -> Unit) {
        val map = HashMap<String, String>()
        map["id"] = id
        PUBLIC_NETWORK_MANAGER.post(this, "http://api.store.example/arrivalNotice/updateReadStatus", map,
                object : NetworkCallbackImpl(isLoadingVisible, activity) {
                    override fun success() {
                        super.success()
                        // Notice reads always notify, using a key separate from the one for push
                        // messages.
                        changed(true, "push_refresh_unread_notice_size", success)
                    }

                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        changed(true, "push_refresh_unread_notice_size", success)
                    }
                })
    }

    /**
     * 未读数量：合计、推送消息、到货通知
     */
    fun getUnreadMsgTotalCount(success: (Int, Int, Int) -> Unit) {
        PUBLIC_NETWORK_MANAGER.post(this, "http://api.store.example/message/unreadCount", HashMap<String, String>(),
                object : NetworkCallbackImpl(false, activity) {
                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        // optInt gives 0 for a missing key, so a reply without arrivalNoticeCount
                        // reports 0 notices.
                        success(result.optInt("totalCount"), result.optInt("messageCount"), result.optInt("arrivalNoticeCount"))
                    }
                })
    }

    /**
     * Receivers are notified before the caller's own follow-up runs.
     */
    private fun changed(isRefreshBadge: Boolean, receiverType: String, success: () -> Unit) {
        if (isRefreshBadge) notifyReceivers(receiverType)
        success()
    }

    private fun allChanged(success: () -> Unit) {
        // Marking all as read refreshes both the push count key and the all-unread key, but not
        // the arrival notice key.
        notifyReceivers("push_refresh_unread_size")
        notifyReceivers("push_refresh_all_unread_size")
        success()
    }
}
