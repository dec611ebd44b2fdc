/*
 * Binds the third product row type directly rather than through showProduct. Tapping opens the
 * product detail, image and name are always set, and areaProduct chooses the row's shape. Code "0"
 * shows the transport block with price and fee-reduction rate. Any other value, null included,
 * shows the area product block and leaves the price untouched.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.erp.ccb.util.formatFeeReduceRate
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

class ADContentRecyclerItem3(val activity: ADDetailActivity) : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun convert(
        holder: ViewHolder?,
        item: ADRecyclerItemEntity?,
        position: Int
    ) {
        val product = item!!.data as ProductBean
        // The listener is set again on every bind, so a recycled holder opens the product it now
        // shows.
        holder!!.setItemOnClickListener {
            gotoProductDetail(activity, product)
        }
        holder.apply {
            loadImageAnytime(R.id.asivProductImg,product.imgUrl,true)
            setText(R.id.tvProductName,product.productName)
            // Both branches set the same three views with opposite flags, so a recycled holder
            // never keeps the previous row's layout.
            when (product.areaProduct) {
                "0" -> {
                    //普通商品
                    setInvisible(R.id.transport_cl, true)
                    setInvisible(R.id.area_pro_cl, false)
                    setInvisible(R.id.product_price, true)
                    formatFeeReduceRate(getView(R.id.transport_lessrate),product)
                    // Type "2" shows the lowest period price and adds 起 only when it differs from
                    // the highest. For example, min 10 and max 12 give the formatted 10 followed
                    // by 起.
                    if (product.productType == "2"){
                        setText(R.id.product_price,"${formatMoney(activity,product.minPeriodPrice)}${if(product.minPeriodPrice == product.maxPeriodPrice)  "" else "起"}")
                    }else{
                        setText(R.id.product_price,formatMoney(activity,product.taxPrice))
                    }

                }
                else -> {
                    //地产商品
                    setVisible(R.id.transport_cl, false)
                    setVisible(R.id.area_pro_cl, true)
                    setInvisible(R.id.product_price, false)
                }
            }
        }
    }

    override fun isForViewType(
        item: ADRecyclerItemEntity?,
        position: Int
    ): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_CONTENT_3
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_ad_detail_content_3
    }

    override fun getItemViewType(): Int {
        return SECTION_ITEM_AD_DETAIL_CONTENT_3
    }
}
