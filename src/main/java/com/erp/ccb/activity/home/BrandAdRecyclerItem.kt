/*
 * Renders type-0 BrandRecyclerItemEntity rows as a brand ad banner. When the row's payload is a
 * non-empty string, the holder loads it into the image. Otherwise the entity's drawableId becomes
 * the background.
 */
package com.erp.ccb.activity.home

import android.widget.ImageView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader
import com.belteno.ccb.R

class BrandAdRecyclerItem(val imageLoader: ImageLoader) : ItemViewDelegate<BrandRecyclerItemEntity> {

    override fun isForViewType(item: BrandRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == 0
    }

    override fun convert(holder: ViewHolder?, t: BrandRecyclerItemEntity?, position: Int) {
        // The payload must be a String, which may be empty; a null or non-string value fails this
        // cast.
        val adimage = t!!.any as String
        var view = holder?.getView<ImageView>(R.id.home_ad)
        // An empty string, for example "", takes the fallback branch and shows the local drawable
        // instead.
        if(adimage.isNotEmpty()){
            holder?.initImageData(R.id.home_ad, adimage)
        }else{
            view!!.setBackgroundResource(t.drawableId)
        }


    }

    override fun getItemViewLayoutId(): Int = R.layout.section_item_brand_ad

    override fun getItemViewType(): Int = 0
}
