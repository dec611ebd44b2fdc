/*
 * Shows one brand advertisement image in a home-list row and routes taps to the owning
 * HomeFragment. The adapter selects this delegate by the brand-list type, and convert then reads
 * the item's payload as an AdProductBean. The bean supplies the image URL and the id that gates
 * the tap. On a tap, the bean is handed back to the fragment, which performs the navigation.
 */
package com.erp.ccb.fragment

import android.text.TextUtils
import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.AdProductBean
import com.velvevo.erp.ccb.CartView
import com.velvevo.pub.VelveVoActivity
import com.erp.ccb.R

internal class BrandProRecyclerItem(val homeFragment: HomeFragment, val activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity>, CartView {

    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean =
        item?.type == HOME_VIEW_TYPE_BRAND_LIST

    override fun convert(holder: ViewHolder?, item: HomeRecyclerItemEntity?, position: Int) {
        // isForViewType checks only the type, so every brand-list item must carry an AdProductBean
        // in any.
        val brandProBean = item!!.any as AdProductBean
        holder?.initImageData(R.id.pro_image, brandProBean.url)
        holder?.setItemOnClickListener(View.OnClickListener {
            // Beans with an empty id still show their image, but tapping them does nothing.
            if (!TextUtils.isEmpty(brandProBean.id)){
                // 跳转
                brandProBean.eventType
                homeFragment.startActivityForEventType(brandProBean)
            }
        })
    }

    override fun getItemViewLayoutId(): Int =
        R.layout.section_item_home_brand_img
}
