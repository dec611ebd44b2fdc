/*
 * Registers three item delegates over the same row entity: a brand info delegate given the control
 * presenter, a header list delegate, and a product list delegate given orderType, bizType and the
 * cart presenter. The base adapter always gets PUBLIC_IMAGE_LOADER, while the imageLoader argument
 * goes only to the delegates.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ControlApPresenter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

class ControlRecyclersAdapter(activity: VelveVoActivity, datas: ArrayList<ControlRecyclerItemEntity>, imageLoader: ImageLoader, controlApPresenter: ControlApPresenter, cartPresenter: CartPresenter, orderType: String, bizType: String) : MultiItemTypeAdapter<ControlRecyclerItemEntity>(activity, datas, PUBLIC_IMAGE_LOADER) {
    init {
        this.addItemViewDelegate(BrandInfoRecyclerItem(activity, imageLoader, controlApPresenter))
        this.addItemViewDelegate(BrandHeaderListRecyclerItem(activity))
        this.addItemViewDelegate(BrandlListRecyclerItem(activity, imageLoader, orderType, bizType, cartPresenter))
    }
}
