/*
 * Renders type-0 ControlRecyclerItemEntity rows as a single ad image whose background comes from
 * the entity's drawableId, using layout section_item_control_ad.
 */
package com.erp.ccb.activity.home

import android.widget.ImageView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader
import com.erp.ccb.base.adMap
import com.belteno.ccb.R

class ADRecyclerItems(val imageLoader: ImageLoader) : ItemViewDelegate<ControlRecyclerItemEntity> {

    override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
        // Only non-null rows with type 0 are claimed, and this matches the view type returned
        // below.
        return item != null && item.type == 0
    }

    /**
     * Both branches of the adMap check set the same drawableId background. A null holder or entity
     * throws at the non-null assertions.
     */
    override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
        var view = holder?.getView<ImageView>(R.id.home_ad)
        if(!adMap[1].isNullOrEmpty()){
            view!!.setBackgroundResource(t!!.drawableId)
        }else{
            view!!.setBackgroundResource(t!!.drawableId)
        }


    }

    override fun getItemViewLayoutId(): Int = R.layout.section_item_control_ad

    override fun getItemViewType(): Int = 0
}
