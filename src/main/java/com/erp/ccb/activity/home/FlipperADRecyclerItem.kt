/*
 * Renders the advertisement row at the head of the news list: it claims entries whose type is the
 * ad code and inflates a fixed layout with no per-item binding.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.belteno.ccb.R

class FlipperADRecyclerItem(val activity: VelveVoActivity) :
        ItemViewDelegate<FlipperRecyclerItemEntity> {

    override fun isForViewType(item: FlipperRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == FLIPPER_VIEW_TYPE_AD
    }

    /**
     * Binds nothing, so the ad row shows only what its layout defines.
     */
    override fun convert(holder: ViewHolder?, t: FlipperRecyclerItemEntity?, position: Int) {
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_flipper_list_ad
    }

    override fun getItemViewType(): Int {
        return FLIPPER_VIEW_TYPE_AD
    }

}
