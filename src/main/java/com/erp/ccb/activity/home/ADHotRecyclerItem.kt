/*
 * Renders the hot-products section of the ad detail list as one row of equal-width product cells.
 * Each cell shows an image, a name and a formatted price, and opens the product page when tapped.
 * The delegate claims items whose type is SECTION_ITEM_AD_DETAIL_HOT_HEAD and treats their data as
 * a list of ADHotEntity.
 */
package com.erp.ccb.activity.home

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.R
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.gotoProductActivity

private class ADHotRecyclerItem(val activity: ADDetailActivity) : ItemViewDelegate<ADRecyclerItemEntity> {

    override fun convert(holder: ViewHolder?, item: ADRecyclerItemEntity?, position: Int) {
        holder!!.setText(R.id.hot_change,item!!.str)
        val list = item.data as ArrayList<ADHotEntity>
        val llayout = holder.getView(R.id.hot_product) as LinearLayout
        // A recycled holder still carries its previous cells, so the row is cleared before it is
        // refilled.
        llayout.removeAllViews()
        list.forEach({hot ->
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_ad_hot_item,null)
            val product_image = view.findViewById<ImageView>(R.id.pro_image)
            val product_category = view.findViewById<TextView>(R.id.pro_category)
            val product_price = view.findViewById<TextView>(R.id.pro_price)
            PUBLIC_IMAGE_LOADER.showImage(activity,product_image,hot.pro.imgUrl)
            product_category.text = hot.name
            product_price.text = formatMoney(activity, hot.pro.taxPrice)
            // The cell is inflated without a parent, so it has LinearLayout params only after
            // addView. Setting weight 1 afterwards gives every cell the same share of the row.
            llayout.addView(view)
            (view.layoutParams as LinearLayout.LayoutParams).weight = 1f

            view.setOnClickListener {
                gotoProductActivity(activity,hot.pro.productId)
            }
        })
    }

    override fun isForViewType(item: ADRecyclerItemEntity?, position: Int): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_HOT_HEAD
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_ad_detail_hot
    }
}
