/*
 * Builds a multi-type adapter over category item entities by registering three item view
 * delegates, each sharing the given image loader.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader

class RightRecyclerAdapter(activity: VelveVoActivity, datas: ArrayList<CategaryRecyclerItemEntity>, imageLoader: ImageLoader) :
        MultiItemTypeAdapter<CategaryRecyclerItemEntity>(activity, datas, imageLoader, false) {
    /**
     * Delegates are added during construction, before the adapter can be handed out.
     */
    init {
        addItemViewDelegate(GridHeadRecyclerItem(imageLoader))
        addItemViewDelegate(GridCategoryRecyclerItem(imageLoader, activity))
        addItemViewDelegate(BrandCategoryRecyclerItem(imageLoader, activity))
    }
}
