/*
 * Fills each list row with a ProductBean's name, price and image and sizes the row from the screen
 * width. CommonAdapter calls convert once per position, and convert picks the price text by
 * productType. It gives position 0 an extra left inset and sets a click that opens
 * NewProSelectionActivity. The ImgBean passed to the constructor is shared by every row and
 * supplies the id sent on click.
 */
package com.erp.ccb.util

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ImgBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.activity.home.NewProSelectionActivity
import com.belteno.ccb.R

class RecommendComponentAdapter(private val context: Context, private val imgBean: ImgBean,
                                adapterContext: Context, layoutId: Int,
                                mImageLoader: ImageLoader?,
                                mList: List<ProductBean>) :
    CommonAdapter<ProductBean>(adapterContext, layoutId, mImageLoader, mList) {

    override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
        val item = holder!!.getView<RelativeLayout>(R.id.recycler_purchase_relative_layout)
        holder.setText(R.id.recycler_purchase_name, t!!.productName)
        val priceTextView = holder.getView<TextView>(R.id.recycler_purchase_price)
        // Product type "2" shows the minimum period price, with a suffix appended only when the
        // min and max period prices differ; every other type shows taxPrice.
        if (t.productType == "2") {
            priceTextView.text =
                context.formatMoney(
                    t.minPeriodPrice
                ) + "${
                    if (t.minPeriodPrice == t.maxPeriodPrice) "" else "起"
                }"
        } else {
            priceTextView.text = context.formatMoney(t.taxPrice)
        }

        // Only the first item gets a left inset; its width grows by the same amount.
        var padding = 40
        if (position == 0) {
            item!!.setPadding(padding, 0, 0, 0)
        } else {
            item!!.setPadding(0, 0, 0, 0)
            padding = 0
        }
        val priceLayoutParams = item.layoutParams
        // The width uses integer math: on a 1080 px screen 1080 * 2 / 7 = 308, so position 0 gets
        // 348 and every other row gets 308.
        priceLayoutParams.width = padding + retScreenWidthPx() * 2 / 7
        item.layoutParams = priceLayoutParams
        holder.loadImageAnytime(R.id.recycler_purchase_image, t.imgUrl, true)

        holder.setItemOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putString("BUNDLE_PRO_NEW_URL", "http://appapi.shop.example/product/material")
            // The id comes from imgBean, so every row sends the same id no matter which product
            // was tapped.
            bundle.putString("BUNDLE_PRO_NEW_ID", imgBean.id)
            jumpNewPage(context, NewProSelectionActivity::class.java, bundle)
        })
    }
}
