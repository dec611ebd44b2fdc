/*
 * Builds the mine list adapter by registering two row delegates at construction, the first for
 * type 0 entries.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

/**
 * The imageLoader argument goes only to the delegates, while the base class always receives
 * PUBLIC_IMAGE_LOADER.
 */
class MineRecyclersAdapter(activity: VelveVoActivity, datas: ArrayList<MineRecyclerItemEntity>,imageLoader: ImageLoader, selectCsTypePopupWindow: VelveVoPopupWindow) : MultiItemTypeAdapter<MineRecyclerItemEntity>(activity, datas, PUBLIC_IMAGE_LOADER) {
    init{
        addItemViewDelegate(MineFirstRecyclerItem(activity, imageLoader))
        addItemViewDelegate(MineSecondRecyclerItem(activity, imageLoader,selectCsTypePopupWindow))
    }
}
