/*
 * Renders one product row type of the ad detail list. The delegate claims entities whose type is
 * SECTION_ITEM_AD_DETAIL_CONTENT_1, inflates the matching layout, and passes the product and the
 * activity's cart presenter to showProduct.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R

class ADContentRecyclerItem1(val activity: ADDetailActivity) : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun convert(
        holder: ViewHolder?,
        item: ADRecyclerItemEntity?,
        position: Int
    ) {
        // A null item throws here. So does data that is not a ProductBean, so only ProductBean
        // entities may carry this type.
        val product = item!!.data as ProductBean
        holder!!.showProduct(product,activity.cartPresenter,isPreSell = false,isSpecial = false)
    }

    override fun isForViewType(
        item: ADRecyclerItemEntity?,
        position: Int
    ): Boolean {
        // getItemViewType returns this same constant, so matching and layout lookup stay in step.
        return item!!.type == SECTION_ITEM_AD_DETAIL_CONTENT_1
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_ad_detail_content_1
    }

    override fun getItemViewType(): Int {
        return SECTION_ITEM_AD_DETAIL_CONTENT_1
    }
}
