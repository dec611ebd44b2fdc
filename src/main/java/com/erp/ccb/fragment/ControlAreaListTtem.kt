/*
 * Binds one product row of the control-area list, claimed for entities whose type is 1. It loads
 * the product's brand banner into the row image and shows a status badge chosen from the approval
 * status. A tap opens the detail screen with a bundle built from the product. It shares the
 * adapter with the type-0 header delegate, and the adapter asks each delegate through
 * isForViewType which one owns an entity.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.home.ControlApDetailActivity
import com.belteno.ccb.R

class ControlAreaListTtem(
    val activity: VelveVoActivity,
    val imageLoader: ImageLoader
) : ItemViewDelegate<ControlAreaRecyclerItemEntity> {

    override fun isForViewType(item: ControlAreaRecyclerItemEntity?, position: Int) =
            item != null && item.type == getItemViewType()

    override fun convert(
        holder: ViewHolder?,
        t: ControlAreaRecyclerItemEntity?,
        position: Int
    ) {
        // For a type-1 entity the any field must hold a ProductBean, or this cast throws
        // ClassCastException.
        val product = t!!.any as ProductBean
        val view = holder!!.getView<ImageView>(R.id.control_img)
        holder.loadImageAnytime(R.id.control_img, product.brandBannerUrl, true)

        // A null, empty or "0" status hides the badge, while "1", "2" and "3" each pick a
        // different badge image.
        if (!product.approveStatus.isNullOrEmpty() && product.approveStatus != "0") {
            if (product.approveStatus == "1") {
                holder.setVisible(R.id.control_status, true)
                holder.setImageResource(R.id.control_status, R.mipmap.control_check)
            } else if (product.approveStatus == "2") {
                holder.setVisible(R.id.control_status, true)
                holder.setImageResource(R.id.control_status, R.mipmap.control_return)
            } else if (product.approveStatus == "3") {
                holder.setVisible(R.id.control_status, true)
                holder.setImageResource(R.id.control_status, R.mipmap.control_ok)
            }
        } else {
            holder.setVisible(R.id.control_status, false)
        }
        holder.setItemOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putString("productId", product.brandId)//品牌id
            // A null or empty status is sent as "0", so orderType always carries a value.
            bundle.putString("orderType", if (product.approveStatus.isNullOrEmpty()) "0" else product.approveStatus)
            // biz_type is "1" when supplierId is null, empty or "0". Otherwise it is "2" when
            // isService is "1", else "3". For example, supplierId "15" with isService "0" gives
            // "3".
            bundle.putString("biz_type", if (product.supplierId.isNullOrEmpty() || product.supplierId == "0")
                "1"
                else
                if (!product.isService.isNullOrEmpty() && product.isService == "1") "2" else "3")
            bundle.putString("brandName", product.brandName)
            jumpNewPage(activity,ControlApDetailActivity::class.java,bundle)
        })
    }

    override fun getItemViewLayoutId() = R.layout.section_item_control_area_list

    /**
     * This differs from the header delegate's 0, so no entity matches both delegates.
     */
    override fun getItemViewType() = 1
}
