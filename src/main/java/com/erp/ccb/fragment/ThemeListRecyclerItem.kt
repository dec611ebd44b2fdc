/*
 * Binds one theme image tile on the home list. It loads the entity's themeUrl into pro_image. A
 * tap passes the entity's product to homeFragment.startActivityForEventType, which decides where
 * to go.
 */
package com.erp.ccb.fragment

import android.text.TextUtils

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartView
import com.velvevo.pub.VelveVoActivity
import com.erp.ccb.R

internal class ThemeListRecyclerItem(val homeFragment: HomeFragment, val activity: VelveVoActivity) :
    ItemViewDelegate<HomeRecyclerItemEntity>, CartView {
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        return item?.type == HOME_VIEW_TYPE_THEME_LIST
    }

    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        // The !! throws if the entity is null. The product itself is only dereferenced later,
        // inside the tap handler.
        val product = t!!.dProductBeana
        holder?.initImageData(R.id.pro_image, t.themeUrl)
        holder?.setItemOnClickListener {
            // TextUtils.isEmpty is true for both a null and an empty id, so taps on such tiles do
            // nothing. A null product still throws here because of the !!.
            if (!TextUtils.isEmpty(product!!.id)) {
                product.eventType
                homeFragment.startActivityForEventType(
                    product
                )
            }
        }

    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_home_theme_img
    }
}
