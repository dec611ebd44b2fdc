/*
 * Recycler item delegate for MsgBean entries of type 1, with the same behaviour as
 * TopRecyclerItem. It sets a fixed title, shows or hides msg_num by count, and opens a chat
 * through openQwChat when the row is tapped. isForViewType and getItemViewType must both stay at
 * 1.
 */
package com.erp.ccb.activity.msg

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.MsgBean
import com.velvevo.erp.ccb.ProductDetail
import com.erp.ccb.util.openQwChat
import com.belteno.ccb.R

class TopRecyclerItem1(val activity: MsgActivity) : ItemViewDelegate<MsgBean> {


    override fun convert(holder: ViewHolder?, item: MsgBean?, position: Int) {
        holder!!.setItemOnClickListener(View.OnClickListener {
            consultService(activity, null, null, null)
        })
        val title: TextView = holder.getView(R.id.msg_title)
        title.text = "聊天记录"
        // item!! throws if the item is null. A count of 0 hides the badge, and every other count,
        // including negative ones, shows it.
        if (item!!.count == 0) {
            holder.setVisible(R.id.msg_num, false)
        } else {
            holder.setVisible(R.id.msg_num, true)
        }
    }

    /**
     * 打开客服会话
     */
    private fun consultService(context: Context, uri: String?, title: String?, productDetail: ProductDetail?) {
        // The arguments are ignored. Only openQwChat is called.
        openQwChat()
    }

    override fun isForViewType(item: MsgBean?, viewType: Int): Boolean {
        return item?.type == 1
    }

    private fun staffName(): String {
        return "示例客服"
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.msg_recycler_item_chat
    }

    override fun getItemViewType(): Int {
        return 1
    }
}
