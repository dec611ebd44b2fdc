/*
 * Binds one product row of a control list. The row payload is cast to a product. An order type
 * chooses between showing price, stock and cart controls or a rush-buy view, and a business type
 * chooses the cart button setup and the screen a tap opens. Rows match when their type equals the
 * brand-list view type.
 */
package com.erp.ccb.activity.home

import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.business.initDirectSendCartButton
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatProductPrice
import com.belteno.ccb.R

class BrandlListRecyclerItem(
        val activity: VelveVoActivity,
        val imageLoader: ImageLoader,
        var orderType: String,
        var bizType: String,
        var cartPresenter: CartPresenter
): ItemViewDelegate<ControlRecyclerItemEntity>{

    override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
        // Both holder and item are asserted non-null, and the payload must be a ProductBean or the
        // cast throws.
        val product = t!!.any as ProductBean
        // a non-empty brand restriction status replaces the order type
        orderType = t.brandRestrictionStatus.run {
            if(this.isNullOrEmpty()) orderType else this
        }
        holder!!.setText(R.id.tv_name, product.productName)
        // Order type "2" shows price, stock counts and cart; any other value hides them and shows
        // the rush-buy view instead.
        if ("2" == orderType) {
            // Passes the distributable and warning quantities, the saved showDistQty preference
            // with false as the given default, and both stock views.
            changeDcDistQtyTextColor(product.dcDistQty, product.warnDistQty, getSharedPreBoolean("showDistQty", false),
                    holder.getView(R.id.pro_inventory_tv) as TextView, holder.getView(R.id.pro_can_inventory) as TextView)
            holder.setVisible(R.id.pro_inventory_tv, true)
            holder.setVisible(R.id.pro_can_inventory, true)
            holder.setVisible(R.id.rush_buy,false)
            var mTvPrice = holder.getView(R.id.tv_price) as TextView
            // Product type "2" shows a range from minimum to maximum period price; other types
            // show the single tax price.
            if ("2" == product.productType) {
                formatProductPrice(mTvPrice, product.minPeriodPrice, product.maxPeriodPrice)
            } else {
                formatProductPrice(mTvPrice, product.taxPrice)
            }
            holder.setVisible(R.id.tv_price,true)
            //加入购物车
            if("1"==bizType) {
                initDeliveryCartButton(activity, holder, cartPresenter, product.orderQty, product.productId, product.distDcId, product)
            }else{
                initDirectSendCartButton(activity, holder, cartPresenter, product.orderQty, product.productId, product.supplierId, product)
            }
            holder.setVisible(R.id.cl_cart, true)
        } else {
            holder.setVisible(R.id.pro_inventory_tv, false)
            holder.setVisible(R.id.pro_can_inventory, false)
            holder.setVisible(R.id.tv_price, false)
            holder.setVisible(R.id.cl_cart, false)
            holder.setVisible(R.id.rush_buy, true)
        }
        // Image and click handler are set in both branches.
        holder.initImageData(R.id.item_product_imgv,product.imgUrl)
        holder.setItemOnClickListener {
            // Types "2" and "3" open the direct detail screen, passing an empty supplier id when
            // it is missing and a "service" tag only for "2"; every other type opens the product
            // screen.
            if("2"==bizType||"3"==bizType) {
                gotoDirectProDetail2Activity(activity, product.productId, if (product.supplierId.isNullOrEmpty()) "" else product.supplierId, if ("2" == bizType) "service" else "")
            }else{
                gotoProduct2Activity(activity, product.productId)
            }
        }
    }

    /**
     * A null item yields false, because the safe call gives null, which never equals the view
     * type.
     */
    override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean = item?.type == CONTROL_VIEW_TYPE_BRAND_LIST

    override fun getItemViewLayoutId(): Int = R.layout.section_item_brand_list

    override fun getItemViewType(): Int = CONTROL_VIEW_TYPE_BRAND_LIST
}
