/*
 * Binds a brand-recommendation row: it fills an ad pager with the item's material image URLs,
 * gives every page the same placeholder, and sends page taps to HomeFragment. The URL list and the
 * AdProductBean list come from the same item. They are paired by index, so the page a user taps
 * selects the bean at that position. If the item has no URLs, the pager is not initialised at all.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.VelveVoADViewPager
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.AdProductBean
import com.velvevo.erp.ccb.CartView
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.R

internal class BrandRecommendRecyclerItem(val homeFragment: HomeFragment, val activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity>, CartView {

    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean =
        item?.type == HOME_VIEW_TYPE_BRAND_RECOMMEND

    override fun convert(holder: ViewHolder?, item: HomeRecyclerItemEntity?, position: Int) {

        // Looked up from the row's own view. If the holder or view is missing, this is null and
        // the later ?. call skips initialisation.
        val recommendImage: VelveVoADViewPager? = holder?.convertView?.findViewById(R.id.recommend_image)

        val urls: List<String>? = item!!.aterialsUrl
        val images: List<AdProductBean>? = item.aterialsInfo
        // 占位图片的id
        val idArray = arrayListOf<Int>()
        // 显示图片
        if (urls != null && urls.size > 0) {
            // One placeholder is added per URL so both lists have the same length. For example, 3
            // URLs give 3 copies of the same mipmap.
            val size  = urls.size
            for (i in 0 until size){
                idArray.add(R.mipmap.recycler_home_brand_recommend)
            }
            // The listener's position is a page index into aterialsInfo. That list therefore has
            // to be at least as long as aterialsUrl.
            recommendImage?.initData(PUBLIC_IMAGE_LOADER, urls, idArray, VelveVoADViewPagerClickListener { position ->
                if (images != null && images[position] != null) {
                    images[position].eventType
                    // The tapped bean goes to the fragment, which decides where to navigate.
                    homeFragment.startActivityForEventType(images[position])

                }
            })
        }
    }

    override fun getItemViewLayoutId(): Int =
        R.layout.section_item_home_brand_recommend
}
