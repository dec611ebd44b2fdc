/*
 * Binds one product cell of the two-column list. It handles entities whose type is 1 and casts
 * each entity's payload to a ProductBean, then fills the image, name, stock, price and
 * delivery-fee reduction fields from it. Cart buttons are wired through the shared CartPresenter,
 * and tapping the cell opens the product screen by productId.
 */
package com.erp.ccb.activity.home

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

class BrandListRecyclerItem(val activity: VelveVoActivity,
                            val imageLoader: ImageLoader, var cartPresenter: CartPresenter)
    : ItemViewDelegate<BrandRecyclerItemEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.recycler_item_hot_promote_grid
    }

    override fun isForViewType(item: BrandRecyclerItemEntity?, position: Int): Boolean {
        // Only type 1 is handled here; a null item or any other type, such as the activity's type
        // 0 header, is not.
        return item != null && item.type == 1

    }

    override fun convert(holder: ViewHolder?, t: BrandRecyclerItemEntity?, position: Int) {
        // The double-bang and cast rely on isForViewType having accepted this item, so its any
        // field must hold a ProductBean; anything else throws.
        val product = t!!.any as ProductBean
        holder!!.initImageData(R.id.pro_icon, product.imgUrl)
        changeTextColor(holder.getView<View>(R.id.pro_name) as TextView, product.productName, "")
        // Whether distribution quantity is shown is read from the showDistQty shared preference on
        // every bind and defaults to false.
        changeDcDistQtyTextColor(product.dcDistQty, product.warnDistQty, getSharedPreBoolean("showDistQty", false),
                holder.getView(R.id.pro_inventory_tv) as TextView, holder.getView(R.id.pro_can_inventory) as TextView)
        holder.setText(R.id.pro_price, formatMoney(activity, product.taxPrice))
        // A non-empty rate gets a percent sign, e.g. "5" shows as "5%"; otherwise the rate label
        // is cleared.
        if (product.deliveryFeeReduceRate != null && !product.deliveryFeeReduceRate.isNullOrEmpty()) {
            holder.setText(R.id.reduce_rate, product.deliveryFeeReduceRate.toString() + "%")

        } else {
            holder.setText(R.id.reduce_rate, "")
        }
        // The cart button receives the product's current orderQty, so it reflects quantities that
        // the activity's receive handler has updated.
        initDeliveryCartButton(activity as Activity, holder, cartPresenter,
                product.orderQty, product.productId, product.distDcId, product)
        holder.setItemOnClickListener(View.OnClickListener { gotoProduct2Activity(activity, product.productId) })
    }

    override fun getItemViewType(): Int {
        // This must match the type that isForViewType checks and the span lookup that gives type 1
        // a single column.
        return 1
    }
}
