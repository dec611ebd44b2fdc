/*
 * Renders the second product row type of the ad detail list the same way as the first. It claims
 * SECTION_ITEM_AD_DETAIL_CONTENT_2 entities, uses its own layout, and hands product and cart
 * presenter to showProduct.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R

class ADContentRecyclerItem2(val activity: ADDetailActivity) : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun convert(
        holder: ViewHolder?,
        item: ADRecyclerItemEntity?,
        position: Int
    ) {
        val product = item!!.data as ProductBean
        // The two unnamed false values fill showProduct's parameters after the presenter in
        // declaration order. Only isSpecial is named.
        holder!!.showProduct(product,activity.cartPresenter,false,false,isSpecial = false)
    }

    override fun isForViewType(
        item: ADRecyclerItemEntity?,
        position: Int
    ): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_CONTENT_2
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_ad_detail_content_2
    }

    override fun getItemViewType(): Int {
        return SECTION_ITEM_AD_DETAIL_CONTENT_2
    }
}
