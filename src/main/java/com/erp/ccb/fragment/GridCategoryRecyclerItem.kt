/*
 * Binds one cell of the category grid for entities of type 1, while the head delegate takes type
 * 0. A cell shows the category name and an icon. The icon comes from the bean's own icon URL when
 * it has one, or otherwise from a URL built from the category id. A tap opens the typed product
 * list filtered by the category code and flagged as not a brand.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.home.TypeProListActivity
import com.belteno.ccb.R

class GridCategoryRecyclerItem(
        val imageLoader: ImageLoader,
        val activity: VelveVoActivity
) : ItemViewDelegate<CategaryRecyclerItemEntity> {

    override fun isForViewType(item: CategaryRecyclerItemEntity?, position: Int) =
            item != null && item.type == getItemViewType()

    override fun convert(holder: ViewHolder?, t: CategaryRecyclerItemEntity?, position: Int) {
        // For a type-1 entity the any field must hold a CategoryBean, or this cast throws.
        val categoryBean = t!!.any as CategoryBean
        holder!!.setText(R.id.categary_name, categoryBean.name)
        // An empty icon falls back to the id-based URL. Both branches show the same solid
        // placeholder shape while loading.
        if(categoryBean.icon.isEmpty()){
            holder.loadImageAnytime(R.id.categary_img, categoryBean.id.getDrawableIdForCode(), true,R.drawable.shape_solid_f5f5f5)
        }else{
            holder.loadImageAnytime(R.id.categary_img, categoryBean.icon, true,R.drawable.shape_solid_f5f5f5)
        }
        holder.setItemOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("BUNDLE_PRO_IS_BRAND",false)
            // The list is filtered by code, while the fallback image is built from id, so the two
            // fields may differ.
            bundle.putString("BUNDLE_PRO_IS_ID", categoryBean.code)
            jumpNewPage(activity,TypeProListActivity::class.java,bundle)
        })
    }
    /**
     * Returns a URL string, not a resource id, by putting the receiver in as one path segment. For
     * example, an id of 12 becomes the segment just before logo.png.
     */
    private fun String.getDrawableIdForCode(): String = "https://static-cdn.example/category/$this/logo.png"

    override fun getItemViewLayoutId() = R.layout.section_item_categary_grid

    override fun getItemViewType() = 1
}
