/*
 * Shows the hot-products header row by putting the entity's str in hot_change. The activity
 * rewrites that str on every countdown tick and calls notifyItemChanged on this row, which binds
 * it here again.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.belteno.ccb.R

internal class ADHotHeadRecyclerItem(val activity: ADDetailActivity)
    : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun getItemViewType(): Int = SECTION_ITEM_AD_DETAIL_HOT_HEAD
    override fun getItemViewLayoutId(): Int = R.layout.section_item_ad_detail_hot_head
    override fun isForViewType(item: ADRecyclerItemEntity?, position: Int): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_HOT_HEAD
    }

    override fun convert(holder: ViewHolder?, item: ADRecyclerItemEntity?, position: Int) {
        holder!!.setText(R.id.hot_change, item!!.str)
    }
}
