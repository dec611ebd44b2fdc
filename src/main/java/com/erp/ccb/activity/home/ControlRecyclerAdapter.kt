/*
 * Draws the control rows through two item delegates: a header delegate, and a list delegate given
 * the activity, image loader and orderType. Each row is drawn by whichever delegate accepts it.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader

class ControlRecyclerAdapter(activity: VelveVoActivity, datas: ArrayList<ControlRecyclerItemEntity>, imageLoader: ImageLoader, orderType: String) : MultiItemTypeAdapter<ControlRecyclerItemEntity>(activity, datas, imageLoader, false) {

    init {
        this.addItemViewDelegate(ControlHeadRecyclerItem())
        this.addItemViewDelegate(ControlListRecyclerItem(activity, imageLoader, orderType))
    }
}
