/*
 * Builds the control-area list adapter over the given entities from two delegates: the header for
 * type 0 and the product row for type 1. The adapter picks a delegate for each position by the
 * entity's type.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader

class ControlAreaRecyclerAdapter(
        activity: VelveVoActivity,
        datas: ArrayList<ControlAreaRecyclerItemEntity>,
        imageLoader: ImageLoader
) : MultiItemTypeAdapter<ControlAreaRecyclerItemEntity>(activity,datas, imageLoader, false) {
    init {
        addItemViewDelegate(ControlAreaTopTtem(activity,imageLoader))
        addItemViewDelegate(ControlAreaListTtem(activity,imageLoader))
    }
}
