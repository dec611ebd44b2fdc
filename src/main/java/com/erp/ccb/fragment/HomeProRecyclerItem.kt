/*
 * Binds one product row of the home list and also acts as the cart view for the presenter it
 * receives. The section name carried by the entity (the same strings the header rows match)
 * selects which cart button helper is wired, which flag icon is shown and whether a struck-through
 * original price appears. The same name later picks the detail page on tap. The fee-reduction
 * label, name, stock text, price and image are filled for every row whatever its section. The
 * presenter is attached once, at construction, before any row is bound.
 */
package com.erp.ccb.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.R
import com.erp.ccb.activity.ProductActivity
import com.erp.ccb.activity.home.DirectProDetailActivity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.business.initDirectSendCartButton
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatMoney

class HomeProRecyclerItem(val activity: VelveVoActivity, val cartPresenter: CartPresenter) : ItemViewDelegate<HomeRecyclerItemEntity>,
    CartView {

    /**
     * Attaching here ties this delegate to the presenter once, and every cart button helper wired
     * in convert is handed this same presenter.
     */
    init {
        cartPresenter.attachView(this, activity)
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_product
    }

    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == HOME_VIEW_TYPE_PRO
    }

    override fun convert(holder: ViewHolder?, item: HomeRecyclerItemEntity?, position: Int) {
        // The entity's any field must hold a ProductBean for product rows; any other value throws
        // ClassCastException here.
        val product = item!!.any as ProductBean
        val cart =
            holder?.getView<ConstraintLayout>(R.id.cart_transport_lessrate_cl)
        // Supplier products use the direct-send helper keyed by supplierId and hide the
        // fee-reduction bar, while the other two sections use the delivery helper keyed by
        // distDcId and show it. A name outside the three cases leaves the cart bar, flag and
        // original price as they were from the view's previous binding.
        when (item.name) {
            "服务商商品" -> {
                cart!!.visibility = View.GONE
                initDirectSendCartButton(
                    activity,
                    holder,
                    cartPresenter,
                    product.orderQty,
                    product.productId,
                    product.supplierId,
                    product
                )
                holder?.setImageResource(R.id.pro_flag, R.mipmap.fragment_recycler_good_supplier)
                // Hiding is needed because the promotion case makes this view visible and struck
                // through, and holders are reused across rows of different sections.
                holder?.getView<TextView>(R.id.pro_original_price)?.visibility = View.GONE
            }
            "热卖推荐" -> {

                cart!!.visibility = View.VISIBLE
                initDeliveryCartButton(
                    activity,
                    holder,
                    cartPresenter,
                    product.orderQty,
                    product.productId,
                    product.distDcId,
                    product
                )
                holder?.setImageResource(R.id.pro_flag, R.mipmap.fragment_recycler_good_sale_fire)
                holder?.getView<TextView>(R.id.pro_original_price)?.visibility = View.GONE
            }
            "爆品促销" -> {
                cart!!.visibility = View.VISIBLE
                initDeliveryCartButton(
                    activity,
                    holder,
                    cartPresenter,
                    product.orderQty,
                    product.productId,
                    product.distDcId,
                    product
                )
                holder?.setImageResource(R.id.pro_flag, R.mipmap.fragment_recycler_good_remote)
                val originalPrice = holder?.getView<TextView>(R.id.pro_original_price)
                originalPrice?.visibility = View.VISIBLE
                originalPrice?.text = formatMoney(activity, product.originalPrice)
                // OR-ing adds strike-through and keeps the other paint flags on this view.
                originalPrice?.paint?.flags = (originalPrice?.paint?.flags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }

        // A null or empty rate clears the label. A rate of "5" shows as "5%".
        if (!product.deliveryFeeReduceRate.isNullOrEmpty())
            holder?.setText(com.belteno.ccb.R.id.transport_lessrate, product.deliveryFeeReduceRate + "%")
        else
            holder?.setText(com.belteno.ccb.R.id.transport_lessrate, "")

        holder?.setText(com.belteno.ccb.R.id.pro_name, product.productName)
        // Passes both quantities, the stored showDistQty preference (false when absent) and the
        // two stock text views to changeDcDistQtyTextColor.
        changeDcDistQtyTextColor(product.dcDistQty, product.warnDistQty, getSharedPreBoolean("showDistQty",false),
            holder?.getView(R.id.pro_inventory_tv), holder?.getView(R.id.pro_can_inventory))

        holder?.setText(com.belteno.ccb.R.id.pro_price,formatMoney(activity,product.taxPrice))
        holder?.initImageData(R.id.pro_image, product.imgUrl)
        // Click routing repeats the name match. Supplier products open DirectProDetailActivity
        // with productId, supplierId and a "service" marker, and the other two sections open
        // ProductActivity with productId only. The listener captures this binding's product, so a
        // reused view opens whichever product it was last bound to.
        holder?.setItemOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                when (item?.name) {
                    "服务商商品" -> {
                        bundle.putString("productId", product.productId)
                        bundle.putString("supplierId", product.supplierId)
                        bundle.putString("service", "service")
                        activity.jumpNewPage(DirectProDetailActivity::class.java, bundle)
                    }
                    "热卖推荐", "爆品促销" -> {
                        bundle.putString("productId", product.productId)
                        activity.jumpNewPage(ProductActivity::class.java, bundle)
                    }
                }

            }

        })
    }
}
