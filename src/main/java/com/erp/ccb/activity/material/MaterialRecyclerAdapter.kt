/*
 * Builds the multi-type list adapter for material entries. It hands the activity, data list and
 * PUBLIC_IMAGE_LOADER to MultiItemTypeAdapter, then registers one delegate per entry kind: types 0
 * to 9, poster and video.
 */
package com.erp.ccb.activity.material

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import java.util.ArrayList

class MaterialRecyclerAdapter(activity: VelveVoActivity, data: ArrayList<MaterialRecyclerItemEntity>) : MultiItemTypeAdapter<MaterialRecyclerItemEntity>(activity, data, PUBLIC_IMAGE_LOADER) {

    /**
     * Each numbered delegate tests a different type value, so their registration order does not
     * change which one matches an entry.
     */
    init {
        addItemViewDelegate(Image0MaterialRecyclerItem())
        addItemViewDelegate(Image1MaterialRecyclerItem())
        addItemViewDelegate(Image2MaterialRecyclerItem())
        addItemViewDelegate(Image3MaterialRecyclerItem())
        addItemViewDelegate(Image4MaterialRecyclerItem())
        addItemViewDelegate(Image5MaterialRecyclerItem())
        addItemViewDelegate(Image6MaterialRecyclerItem())
        addItemViewDelegate(Image7MaterialRecyclerItem())
        addItemViewDelegate(Image8MaterialRecyclerItem())
        addItemViewDelegate(Image9MaterialRecyclerItem())
        addItemViewDelegate(PosterMaterialRecyclerItem())
        addItemViewDelegate(VideoMaterialRecyclerItem())
    }
}
