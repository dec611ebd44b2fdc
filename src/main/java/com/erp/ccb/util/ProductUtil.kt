package com.erp.ccb.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.business.initDirectSendCartButton
import com.belteno.ccb.R

/**
 * 运费减免比例: period products ("2") show "min%" or "min%-max%"; others show
 * deliveryFeeReduceRate + "%". An empty rate leaves the text empty.
 */
fun formatFeeReduceRate(textView: TextView, product: ProductBean) {
    val rate = if (product.productType == "2") {
        val min = product.minDeliveryFeeReduceRate
        val max = product.maxDeliveryFeeReduceRate
        if (min.isNullOrEmpty()) "" else if (max.isNullOrEmpty() || min == max) "$min%" else "$min%-$max%"
    } else {
        if (product.deliveryFeeReduceRate.isNullOrEmpty()) "" else "${product.deliveryFeeReduceRate}%"
    }
    textView.text = rate
}

@JvmName("formatFeeReduceRateOf")
fun TextView.formatFeeReduceRate(product: ProductBean) = formatFeeReduceRate(this, product)

/**
 * Opens the product page of productId.
 */
fun gotoProductActivity(activity: Activity, productId: String) {
    gotoProduct2Activity(activity, productId)
}

//商城配送商品进商城详情，其余进厂商直送详情
private fun openProduct(context: Context, product: ProductBean) {
    if (product.serviceType == "2") gotoProduct2Activity(context, product.productId)
    else gotoDirectProDetail2Activity(context, product.productId, product.supplierId, if (product.serviceType == "0") "" else "service")
}

/**
 * Binds a product row of the lists (pro_image, pro_name, pro_price, stock, transport_lessrate and
 * the cart buttons of layout_cart) and opens the product on a tap. The name highlights the search
 * words (productCondition, filterStr); hadDeleted (a product no longer on sale), hasEdited (a row
 * in edit mode) and showCart false hide the cart buttons.
 */
fun showProduct(holder: ViewHolder, product: ProductBean, cartPresenter: CartPresenter, hasEdited: Boolean = false,
                hadDeleted: Boolean = false, productCondition: String? = null, isPromotion: Boolean = false,
                filterStr: String = "", showCart: Boolean = true) {
    val context = holder.convertView.context
    holder.getView<android.widget.ImageView>(R.id.pro_image)?.let { PUBLIC_IMAGE_LOADER.showImage(context, it, product.imgUrl) }
    holder.getView<TextView>(R.id.pro_name)?.let { changeTextColor(it, product.productName, productCondition?.ifEmpty { null } ?: filterStr) }
    holder.getView<TextView>(R.id.pro_price)?.let {
        if (product.productType == "2") formatProductPrice(it, product.minPeriodPrice, product.maxPeriodPrice)
        else formatProductPrice(it, product.taxPrice)
    }
    val showDistQty = getSharedPreBoolean("showDistQty", false)
    changeDcDistQtyTextColor(if (product.serviceType == "2") product.dcDistQty else product.distQty, product.warnDistQty, showDistQty,
        holder.getView(R.id.pro_inventory_tv), holder.getView(R.id.pro_can_inventory))
    holder.getView<TextView>(R.id.transport_lessrate)?.let { formatFeeReduceRate(it, product) }
    if (!showCart || hadDeleted || hasEdited) {
        holder.getView<View>(R.id.layout_cart)?.visibility = View.INVISIBLE
    } else if (context is Activity) {
        holder.getView<View>(R.id.layout_cart)?.visibility = View.VISIBLE
        if (product.serviceType == "2") {
            initDeliveryCartButton(context, holder, cartPresenter, product.orderQty, product.productId, product.distDcId, product)
        } else {
            initDirectSendCartButton(context, holder, cartPresenter, product.orderQty, product.productId, product.supplierId, product,
                if (product.serviceType == "0") "" else "service", if (isPromotion) product.promotionId else "")
        }
    }
    holder.convertView.setOnClickListener { openProduct(context, product) }
}

/**
 * The same row binding called on the holder; isPreSell and isSpecial rows (pre-sale and special
 * offer) take no cart buttons here, keyword highlights the name.
 */
@JvmName("showProductOf")
fun ViewHolder.showProduct(product: ProductBean, cartPresenter: CartPresenter, hasEdited: Boolean = false, hadDeleted: Boolean = false,
                           productCondition: String? = null, isPreSell: Boolean = false, isSpecial: Boolean = false,
                           isPromotion: Boolean = false, keyword: String? = null) =
    showProduct(this, product, cartPresenter, hasEdited, hadDeleted, productCondition ?: keyword, isPromotion,
        showCart = !isPreSell && !isSpecial)

/**
 * Binds a mall (delivery) product row of ProductHelper's lists.
 */
fun showDeliveryProduct(holder: ViewHolder, product: ProductBean, position: Int, cartPresenter: CartPresenter) =
    showProduct(holder, product, cartPresenter)
