/*
 * Multi-type adapter for the news list that dispatches each entry to the ad delegate or the list
 * delegate by its type code.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

/**
 * 资讯列表adapter
 *
 */
class FlipperRecyclerAdapter(activity: VelveVoActivity,
                             datas: ArrayList<FlipperRecyclerItemEntity>,
                             imageLoader: ImageLoader) :
        MultiItemTypeAdapter<FlipperRecyclerItemEntity>(activity, datas, PUBLIC_IMAGE_LOADER, false) {


    /**
     * Registers both delegates, and each row goes to whichever one's isForViewType accepts its
     * type.
     */
    init {
        //广告位
        addItemViewDelegate(FlipperADRecyclerItem(activity = activity))
        //列表项
        addItemViewDelegate(FlipperListRecyclerItems(activity = activity, imageLoader = imageLoader))

    }
}
