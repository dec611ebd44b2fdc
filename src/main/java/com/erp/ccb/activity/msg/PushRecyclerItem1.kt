/*
 * Adapts MsgBean items of type 3 into message-list rows and opens their targets on tap. Tapping a
 * row whose readStatus is "1" sends a read-status change with a loading indicator, and navigation
 * runs inside that call's callback. Rows with other statuses navigate immediately through
 * jumpPushMsgDetail.
 */
package com.erp.ccb.activity.msg

import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.erp.ccb.MsgBean
import com.erp.ccb.util.changeDate
import com.belteno.ccb.R

/**
 * 消息列表对接
 */
class PushRecyclerItem1(val activity: MsgActivity, private val msgPresenter: MessagePresenter) : ItemViewDelegate<MsgBean> {
    override fun convert(holder: ViewHolder?, bean: MsgBean?, position: Int) {
        holder!!.setItemOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //判断消息是否已读，修改消息为已读状态，刷新角标
                if (bean!!.readStatus=="1"){
                    msgPresenter.changeMsgReadStatus(isLoadingVisible = true,pushMessageId = bean.pushMessageId,msgType = bean.messageType){
                        gotoPushMsgDetail(bean)
                    }
                }else {
                    //消息已读状态，直接跳转
                    gotoPushMsgDetail(bean)
                }
            }
        })

        holder.setText(R.id.msg_title,bean!!.title)
        holder.setText(R.id.msg_content,bean.content)
        holder.setText(R.id.msg_date,changeDate(bean.sendTime))
        // The marker hides only for status "0"; every other value, "1" included, leaves it
        // visible.
        if (bean.readStatus=="0"){
            holder.setVisible(R.id.msg_status,false)
        } else {
            holder.setVisible(R.id.msg_status,true)
        }
    }

    override fun getItemViewType(): Int {
        // This view type pairs with the type == 3 check in isForViewType; the two must change
        // together.
        return 3
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.msg_recycler_item_push
    }

    override fun isForViewType(item: MsgBean?, position: Int): Boolean {
        return item!=null&&item.type==3
    }

    //跳转
    private fun gotoPushMsgDetail(bean: MsgBean){
        //根据消息跳转参数跳转
        val bundle = Bundle()

        bundle.putString(BUNDLE_PUSH_MESSAGE_ID,bean.pushMessageId)
        bundle.putString(BUNDLE_PUSH_MESSAGE_TYPE,bean.messageType)
        // Passing false means the detail page will not send a second read request.
        bundle.putBoolean(BUNDLE_PUSH_MESSAGE_STATUS,false)
        // pushMessageId and messageType are omitted, so the empty defaults make jumpPushMsgDetail
        // skip its read-status block.
        jumpPushMsgDetail(activity,jumpToPage = bean.jumpToPage,jumpToId = bean.jumpToId,supplierId = bean.supplierId,bundle = bundle)
    }
}
