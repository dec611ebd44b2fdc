/*
 * Binds ControlRecyclerItemEntity items of type 0 into section_item_control_ad by setting the
 * entry's drawableId as the background of the home_ad image.
 */
package com.erp.ccb.fragment

import android.widget.ImageView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader
import com.erp.ccb.activity.home.ControlRecyclerItemEntity
import com.erp.ccb.R
import com.erp.ccb.base.adMap

class ADRecyclerItems(val imageLoader: ImageLoader) : ItemViewDelegate<ControlRecyclerItemEntity> {

    override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
        if (item != null)
            // Only type 0 matches, and a null item returns false.
            return item.type == 0
        else
            return false
    }

    override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
        val imageView = holder?.getView<ImageView>(R.id.home_ad)
        // Both branches set the same background, so whether adMap has an entry under key 1 does
        // not change what is shown.
        val controlAd = adMap[1]

        if (controlAd != null && controlAd.isNotEmpty() ) {
            imageView!!.setBackgroundResource(t!!.drawableId)
        }else{
            imageView!!.setBackgroundResource(t!!.drawableId)
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_control_ad
    }

}
