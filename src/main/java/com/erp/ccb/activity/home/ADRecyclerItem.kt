/*
 * Shows list entries of type 0 as a single image: the delegate inflates the ad section layout and
 * sets the entry's drawable resource as the image view's background.
 */
package com.erp.ccb.activity.home

import android.widget.ImageView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader
import com.erp.ccb.R
import com.erp.ccb.base.adMap

class ADRecyclerItem(
        val imageLoader: ImageLoader
) : ItemViewDelegate<ControlRecyclerItemEntity> {
    /**
     * Only the header entry created with type 0 matches here, so brand rows added with type 1 go
     * to other delegates.
     */
    override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == 0
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_control_ad
    }

    override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
        val imgHead = holder?.getView(R.id.home_ad) as ImageView
        val adMsg = adMap[1]
        if (adMsg.isNullOrEmpty()) {
            // Both outcomes of the adMap lookup use the entry's drawableId, so the background
            // never depends on the map's content.
            imgHead.setBackgroundResource(t!!.drawableId)
        } else {
            imgHead.setBackgroundResource(t!!.drawableId)
        }
    }
}
