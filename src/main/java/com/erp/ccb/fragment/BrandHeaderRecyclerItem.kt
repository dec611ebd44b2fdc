/*
 * Declares the delegate that claims home-list items of the brand-head type and supplies their
 * fixed layout; nothing is bound to the view per item.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.erp.ccb.R

internal class BrandHeaderRecyclerItem(val activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity> {

    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean =
        item?.type == HOME_VIEW_TYPE_BRAND_HEAD

    /**
     * The layout is left exactly as inflated, because no item data is read.
     */
    override fun convert(holder: ViewHolder?, item: HomeRecyclerItemEntity?, position: Int) {

    }

    override fun getItemViewLayoutId(): Int =
        R.layout.section_item_home_brand_head
}
