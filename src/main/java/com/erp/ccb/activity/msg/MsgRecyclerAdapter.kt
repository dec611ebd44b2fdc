package com.erp.ccb.activity.msg

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.erp.ccb.MsgBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

/**
 * The message list: type 1 the chat entry, type 2 the "mark all read" row, type 3 a push message.
 */
class MsgRecyclerAdapter(activity: MsgActivity, list: ArrayList<MsgBean>, msgPresenter: MessagePresenter) :
        MultiItemTypeAdapter<MsgBean>(activity, list, PUBLIC_IMAGE_LOADER) {
    init {
        addItemViewDelegate(TopRecyclerItem(activity))
        addItemViewDelegate(PushTopRecyclerItem(activity, msgPresenter))
        addItemViewDelegate(PushRecyclerItem(activity, msgPresenter))
    }
}
