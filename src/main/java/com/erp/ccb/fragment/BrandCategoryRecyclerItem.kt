/*
 * Binds type-2 entities to brand grid cells, since isForViewType and getItemViewType both answer
 * type 2. The list's delegate dispatch therefore routes those rows here, and convert reads each
 * row's BrandBean out of the entity's any field. A brand with an empty name renders as a blank
 * grey placeholder cell with no click handling. A named brand shows its name and image, and a tap
 * opens TypeProListActivity with the brand's category code, category name and id in a bundle.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.home.TypeProListActivity
import com.belteno.ccb.R

/**
 *
 * 品牌model
 *
 */
class BrandCategoryRecyclerItem(val imageLoader: ImageLoader, val activity: VelveVoActivity) : ItemViewDelegate<CategaryRecyclerItemEntity> {

    override fun isForViewType(item: CategaryRecyclerItemEntity?, position: Int): Boolean = item?.type == 2

    override fun convert(holder: ViewHolder?, t: CategaryRecyclerItemEntity, position: Int) {
        // Every type-2 entity must carry a BrandBean in any; null or any other value makes this
        // cast throw.
        val brandBean = t.any as BrandBean

        if (brandBean.name.isEmpty()) {
            holder!!.setText(R.id.brand_name, "")
            holder.setImageResource(R.id.brand_img, R.drawable.shape_solid_f5f5f5)
            // Recycled holders may still hold a previous brand's listener, so the placeholder
            // clears it explicitly.
            holder.setItemOnClickListener(null)
        } else {
            holder!!.setText(R.id.brand_name, brandBean.name)
            holder.loadImageAnytime(R.id.brand_img, brandBean.imgUrl, true, R.drawable.shape_solid_f5f5f5)
            holder.setItemOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                bundle.putBoolean("BUNDLE_PRO_IS_BRAND", true)
                bundle.putString("BUNDLE_PRO_CATEGORY_CODE", brandBean.categoryCode)
                bundle.putString("BUNDLE_PRO_CATEGORY_NAME", brandBean.categoryName)
                bundle.putString("BUNDLE_PRO_IS_ID", brandBean.brandId)
                jumpNewPage(activity, TypeProListActivity::class.java, bundle)
            })
        }
    }

    override fun getItemViewType(): Int =2

    override fun getItemViewLayoutId(): Int = R.layout.section_item_categary_brand
}
