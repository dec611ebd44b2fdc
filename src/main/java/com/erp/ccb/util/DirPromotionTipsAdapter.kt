/*
 * Binds each product to a numbered list row showing its formatted tax price, its quantity and its
 * name, with a gift icon before the name for gift items.
 */
package com.erp.ccb.util

import android.app.Activity
import android.content.Context
import android.widget.TextView

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.belteno.ccb.R

open class DirPromotionTipsAdapter(private val activity: Activity, layoutId: Int, loader: ImageLoader?, items: List<ProductBean>) :
    CommonAdapter<ProductBean>(activity, layoutId, loader,items) {

    override fun convert(holder: ViewHolder?, item: ProductBean, position:Int) {
        // Rows are numbered from one, so position 0 shows "1.".
        holder!!.setText(R.id.count_num, "${position + 1}.")
            .setText(R.id.item_pro_price, activity.formatMoney(item.taxPrice))
            .setText(R.id.pro_num, "X${item.currentReturnSize?:item.orderQty}")

        val mTitle = holder.getView<TextView>(R.id.item_bill_title)
        val giftType = item.giftType
        // Only giftType 1 gets the drawable prefix; any other value shows the plain product name.
        if (item.giftType == 1) {//isGift
            mTitle.text = activity.getSpannableString(
                R.drawable.order_benefit_gift,
                item.productName
            )
        } else {
            mTitle.text = item.productName
        }
    }
}
