/*
 * Renders a category head row. It takes items of type SECTION_ITEM_AD_DETAIL_HEAD and shows their
 * data in item_name. That data must be a String, and any other type throws on the cast.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.belteno.ccb.R

internal class ADHeaderRecyclerItem(val activity: ADDetailActivity)
    : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun getItemViewType(): Int = SECTION_ITEM_AD_DETAIL_HEAD
    override fun getItemViewLayoutId(): Int = R.layout.section_item_ad_detail_head
    override fun isForViewType(item: ADRecyclerItemEntity?, position: Int): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_HEAD
    }

    override fun convert(holder: ViewHolder?, item: ADRecyclerItemEntity?, position: Int) {
        holder!!.setText(R.id.item_name, item!!.data as String)
    }
}
