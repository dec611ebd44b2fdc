/*
 * Builds the recycler adapter for the ad detail screen. The base adapter picks, for each
 * ADRecyclerItemEntity row, one of the eight item delegates registered here. Those delegates share
 * the activity and the public image loader.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

class ADRecyclerAdapter(activity: ADDetailActivity, data: List<ADRecyclerItemEntity> ) :
        MultiItemTypeAdapter<ADRecyclerItemEntity>(activity, data, PUBLIC_IMAGE_LOADER, false) {

    /**
     * Registration order is the order the base adapter keeps its delegates in, and each delegate
     * is bound to the same activity.
     */
    init {
        addItemViewDelegate(ADImgRecyclerItem(activity))
        addItemViewDelegate(ADMainRecyclerItem(activity))
        addItemViewDelegate(ADHotHeadRecyclerItem(activity))
        addItemViewDelegate(ADHotContentRecyclerItem(activity))
        addItemViewDelegate(ADHeaderRecyclerItem(activity))
        addItemViewDelegate(ADContentRecyclerItem1(activity))
        addItemViewDelegate(ADContentRecyclerItem2(activity))
        addItemViewDelegate(ADContentRecyclerItem3(activity))
    }
}
