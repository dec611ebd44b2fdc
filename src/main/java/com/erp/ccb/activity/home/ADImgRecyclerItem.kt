/*
 * Shows the detail image row at the top of the list. The item's data must be the image URL as a
 * String. The view and that URL go to the shared loader's recalculateWidthAndHeight, with the
 * activity as context.
 */
package com.erp.ccb.activity.home

import android.widget.ImageView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.image.recalculateWidthAndHeight
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.belteno.ccb.R

internal class ADImgRecyclerItem(val activity: ADDetailActivity)
    : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun getItemViewType(): Int = SECTION_ITEM_AD_DETAIL_IMG
    override fun getItemViewLayoutId(): Int = R.layout.section_item_ad_detail_img
    override fun isForViewType(item: ADRecyclerItemEntity?, position: Int): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_IMG
    }

    override fun convert(holder: ViewHolder?, item: ADRecyclerItemEntity?, position: Int) {
        val imgview = holder!!.getView(R.id.item_img) as ImageView
        PUBLIC_IMAGE_LOADER.recalculateWidthAndHeight(activity, imgview, item!!.data as String, true)
    }
}
