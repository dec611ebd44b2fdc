/*
 * Binds product tiles for a brand section, where the final row can become a "more" cell that opens
 * an ad detail screen. Every other row shows an image, a name and a price, and opens the product
 * screen when tapped.
 */
package com.erp.ccb.util

import android.content.Context
import android.widget.TextView

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.activity.home.gotoADDetailActivity
import com.belteno.ccb.R

@Suppress("USELESS_CAST")
class BrandProductAdapter(
        private val context: Context,
        private val proList: ArrayList<ProductBean>,
        mContext: Context, layoutId: Int, imageLoader: ImageLoader,
        dataList: List<ProductBean>
) :
        CommonAdapter<ProductBean>(mContext, layoutId, imageLoader, dataList) {
    override fun convert(holder: ViewHolder, t: ProductBean, position: Int) {
        // The last position becomes the "more" cell only when its bean has a non-null other, which
        // is cast to String and passed to the ad detail screen. A last item without other renders
        // as a normal product.
        if (position == datas.lastIndex && t.other != null) {
            holder.setVisible(R.id.group_brand, false)
            holder.setVisible(R.id.more, true)
            holder.setItemOnClickListener {
                gotoADDetailActivity(context, t.other as String)
            }
        } else {
            (holder.setVisible(R.id.group_brand, true) as ViewHolder).setVisible(R.id.more, false)
            holder.loadImageAnytime(R.id.iv_ad_product_item_img, t.imgUrl, true)
            holder.setText(R.id.tv_ad_product_item_name, t.productName)
            val tv = (holder.getView<TextView>(R.id.tv_ad_product_item_price))
            // A null or empty productType is also not "2", so every type except "2" shows
            // taxPrice.
            if (t.productType.isNullOrEmpty() || t.productType != "2") {
                tv.text = t.taxPrice
            } else {
                // For type "2" the minimum period price is shown, with "起" appended unless min
                // equals max. For example, min "10" and max "20" give "10起", while both "10" give
                // "10".
                tv.text = "${t.minPeriodPrice}${if (t.minPeriodPrice == t.maxPeriodPrice) "" else "起"}"
            }
            holder.setItemOnClickListener {
                gotoProduct2Activity(context, t.productId)
            }
        }
    }
}
