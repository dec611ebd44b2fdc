package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader

/**
 * Adapter for category rows that mixes head, grid category and brand category item layouts.
 */
class RightRecyclerAdapter(activity: VelveVoActivity, datas: ArrayList<CategaryRecyclerItemEntity>, PUBLIC_IMAGE_LOADER: ImageLoader) :
        MultiItemTypeAdapter<CategaryRecyclerItemEntity>(activity, datas, PUBLIC_IMAGE_LOADER, false) {
    /**
     * All three delegates share the adapter's image loader.
     */
    init {
        addItemViewDelegate(GridHeadRecyclerItem(PUBLIC_IMAGE_LOADER))
        addItemViewDelegate(GridCategoryRecyclerItem(PUBLIC_IMAGE_LOADER, activity))
        addItemViewDelegate(BrandCategoryRecyclerItem(PUBLIC_IMAGE_LOADER, activity))
    }
}
