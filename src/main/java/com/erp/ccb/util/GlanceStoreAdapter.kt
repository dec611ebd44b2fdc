/*
 * Binds one row per supplier in a store showcase: the store name, up to two optional labels, and a
 * horizontal strip of that supplier's products. The store image opens the supplier's business
 * page. Each product opens either the product screen or the direct-send detail screen, chosen by
 * its serviceType. Contexts are taken from the GlanceNiceStoreCallback component.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoPlatformBusinessesActivity
import com.erp.ccb.activity.gotoProduct2Activity
import com.belteno.ccb.R

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "NestedLambdaShadowedImplicitParameter"
)
class GlanceStoreAdapter(
    private val component: GlanceNiceStoreCallback,
    private val suppliers: ArrayList<SupplierListBean>, mContext: Context, layoutId: Int, imageLoader: ImageLoader, dataList: List<SupplierListBean>) :
    CommonAdapter<SupplierListBean>(mContext, layoutId, imageLoader, dataList) {
    override fun convert(holder: ViewHolder, t: SupplierListBean, p: Int) {
        holder.setOnClickListener(R.id.glance_nice_store_img, View.OnClickListener {
            // Passes the supplier's id and name, with an empty string as the last argument.
            gotoPlatformBusinessesActivity(component.context, t.content.id, t.content.name, "")
        })
        holder.setText(R.id.glance_nice_store_name, t.content.name)
        // Each label is shown only when it is non-null and non-empty; otherwise it is hidden, so a
        // recycled row doesn't keep a previous supplier's label.
        if (!t.content.label1.isNullOrEmpty()) {
            holder.setVisible(R.id.glance_nice_store_tv1, true)
            holder.setText(R.id.glance_nice_store_tv1, t.content.label1)
        } else {
            holder.setVisible(R.id.glance_nice_store_tv1, false)
        }
        if (!t.content.label2.isNullOrEmpty()) {
            holder.setVisible(R.id.glance_nice_store_tv2, true)
            holder.setText(R.id.glance_nice_store_tv2, t.content.label2)
        } else {
            holder.setVisible(R.id.glance_nice_store_tv2, false)
        }

        (holder.getView<RecyclerView>(R.id.item_recycler)?.run {
            // A new inner adapter over t.productList is built on every bind. If the item_recycler
            // lookup gives null, the whole block is skipped. The inner convert's holder parameter
            // shadows the outer holder.
            val adapter = object : CommonAdapter<ProductBean>(component.context, R.layout.section_item_ad_detail_glance_store_item,
                PUBLIC_IMAGE_LOADER, t.productList) {
                override fun convert(holder: ViewHolder, t2: ProductBean, position: Int) {
                    holder.setText(R.id.tv_ad_product_item_name, t2.productName)
                    holder.loadImageAnytime(R.id.iv_ad_product_item_img, t2.imgUrl, true)
                    // The price is shown only when areaProduct is "0"; any other value, null
                    // included, hides the price view.
                    if(t2.areaProduct == "0"){
                        holder.setVisible(R.id.tv_ad_product_item_price, true)
                            val tv = (holder.getView<TextView>(R.id.tv_ad_product_item_price))
                            // There is no empty check here, but a null productType still differs
                            // from "2" and takes taxPrice. Both branches format through
                            // formatMoney, and "起" is appended only when the min and max period
                            // prices differ.
                            if (t2.productType != "2") {
                                tv.text = component.context.formatMoney(t2.taxPrice)
                            } else {
                                tv.text =
                                    "${component.context.formatMoney(t2.minPeriodPrice)}${if (t2.minPeriodPrice == t2.maxPeriodPrice) "" else "起"}"
                            }
                    }else{
                        holder.setVisible(R.id.tv_ad_product_item_price, false)
                    }
                    holder.setItemOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Type "2" opens the product screen by productId alone. Other types
                            // also pass supplierId, with a last argument of "" for "0" and
                            // "service" for any other value.
                            if (t2.serviceType == "2") { //自营
                                gotoProduct2Activity(component.container.context, t2.productId)
                            } else {
                                //  0：标准直送    1：定制直送     2：自营
                                gotoDirectProDetail2Activity(component.container.context!!, t2.productId, t2.supplierId,if(t2.serviceType == "0") "" else "service")
                            }
                        }
                    })
                }
            }
            // A fresh horizontal layout manager is set on each bind, along with the new adapter
            // below, replacing whatever the recycled row held before.
            layoutManager = LinearLayoutManager(component.context, LinearLayoutManager.HORIZONTAL, false)
            // Turns off the overscroll edge effect on the nested product strip.
            overScrollMode = View.OVER_SCROLL_NEVER
            this.adapter = adapter
        })
    }

}
