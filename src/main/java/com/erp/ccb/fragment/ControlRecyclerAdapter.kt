/*
 * Combines two row delegates into one multi-type adapter over the shared row list. The banner
 * delegate and the brand-list delegate, which also receives orderType, are registered here; the
 * base adapter then picks a delegate for each row.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.erp.ccb.activity.home.ControlListRecyclerItem
import com.erp.ccb.activity.home.ControlRecyclerItemEntity
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader

class ControlRecyclerAdapter(
    activity: VelveVoActivity,
    datas: ArrayList<ControlRecyclerItemEntity>, imageLoad: ImageLoader,orderType: String)
    : MultiItemTypeAdapter<ControlRecyclerItemEntity>(activity, datas, imageLoad) {

    init {
        addItemViewDelegate(ADRecyclerItems(imageLoad))
        addItemViewDelegate(ControlListRecyclerItem(activity, imageLoad,orderType))
    }
}
