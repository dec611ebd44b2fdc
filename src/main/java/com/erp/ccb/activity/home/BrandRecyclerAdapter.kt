/*
 * Builds a multi-type list adapter over brand item entities by registering two item view delegates
 * at construction; the cart presenter is passed only to the second delegate.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader

class BrandRecyclerAdapter(activity: VelveVoActivity, datas: ArrayList<BrandRecyclerItemEntity>, imageLoader: ImageLoader,cartPresenter: CartPresenter) : MultiItemTypeAdapter<BrandRecyclerItemEntity>(activity, datas,imageLoader){
    init {
        addItemViewDelegate(BrandAdRecyclerItem(imageLoader))
        addItemViewDelegate(BrandListRecyclerItem(activity,imageLoader,cartPresenter))
    }
}
