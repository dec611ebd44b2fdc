/*
 * Recycler item delegate for MsgBean entries of type 2, with the same behaviour as
 * PushTopRecyclerItem. It binds the push-top layout and sends a tap on allRead2Msg to the
 * presenter's mark-all-read call. isForViewType and getItemViewType must agree on 2.
 */
package com.erp.ccb.activity.msg

import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.erp.ccb.MsgBean
import com.belteno.ccb.R

class PushTopRecyclerItem1(val activity: MsgActivity, private val msgPresenter: MessagePresenter) : ItemViewDelegate<MsgBean> {


    override fun convert(holder: ViewHolder?, item: MsgBean?, position: Int) {
        // holder!! throws on a null holder. The listener is set again each time the row is bound.
        holder!!.setOnClickListener(R.id.allRead2Msg, View.OnClickListener {
            msgPresenter.changeAllMsgReadStatus {

            }
        })
    }

    override fun isForViewType(item: MsgBean?, viewType: Int): Boolean {
        // A null item never matches, since null == 2 is false.
        return item?.type == 2
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.msg_recycler_item_push_top
    }

    override fun getItemViewType(): Int {
        return 2
    }
}
