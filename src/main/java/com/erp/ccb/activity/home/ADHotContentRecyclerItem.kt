/*
 * Renders the hot-products row by building one tile per ADHotEntity inside hot_product. Each tile
 * shows the product image, the hot tag as its label, a price, and a tap that calls
 * gotoProductDetail. The row is bound again each time the activity's countdown swaps the batch.
 */
package com.erp.ccb.activity.home

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

internal class ADHotContentRecyclerItem(val activity: ADDetailActivity)
    : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun getItemViewType(): Int = SECTION_ITEM_AD_DETAIL_HOT_CONTENT
    override fun getItemViewLayoutId(): Int = R.layout.section_item_ad_detail_hot_content
    override fun isForViewType(item: ADRecyclerItemEntity?, position: Int): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_HOT_CONTENT
    }

    override fun convert(holder: ViewHolder?, item: ADRecyclerItemEntity?, position: Int) {
        val list = item!!.data as ArrayList<*>
        val hot_product = holder!!.getView(R.id.hot_product) as LinearLayout
        // Tiles are rebuilt from scratch on every bind, so removing the old ones stops them piling
        // up and no recycled tile state carries over.
        hot_product.removeAllViews()
        for (pro in list) {
            pro as ADHotEntity
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_ad_hot_item, null)
            val proImg = view.findViewById<ImageView>(R.id.pro_img)
            val proCategory = view.findViewById<TextView>(R.id.pro_category)
            val proPrince = view.findViewById<TextView>(R.id.pro_price)
            PUBLIC_IMAGE_LOADER.showImage(activity, proImg, pro.pro.imgUrl)
            proCategory.text = pro.name
            // Area products hide the price. Period products show the lowest price, with 起 appended
            // when min and max differ.
            if (pro.pro.areaProduct == "1") {
                proPrince.visibility = View.INVISIBLE
            }else{
                //价格
                if (pro.pro.productType == "2") {
                    proPrince.text = "${formatMoney(activity, pro.pro.minPeriodPrice)}${if (pro.pro.minPeriodPrice == pro.pro.maxPeriodPrice) "" else "起"}"
                } else {
                    proPrince.text = "${formatMoney(activity, pro.pro.taxPrice)}"
                }
            }
            hot_product.addView(view)
            // Inflated with no parent, the tile gets default LinearLayout params from addView,
            // which is why the cast holds; weight 1 lets the tiles share the row.
            val layoutParams = view.layoutParams
            (layoutParams as LinearLayout.LayoutParams).weight = 1f
            view.setOnClickListener {
                gotoProductDetail(activity, pro.pro)
            }
        }
    }
}
