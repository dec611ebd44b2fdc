/*
 * Binds the section headers of the category grid: an entity of type 0 shows only its name in the
 * header text, and the type-1 cell delegate handles everything else.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader
import com.belteno.ccb.R

class GridHeadRecyclerItem(
        val imageLoader: ImageLoader
) : ItemViewDelegate<CategaryRecyclerItemEntity> {

    override fun isForViewType(item: CategaryRecyclerItemEntity?, position: Int) =
            item != null && item.type == getItemViewType()

    override fun convert(holder: ViewHolder?, t: CategaryRecyclerItemEntity?, position: Int) {
        // The entity's name defaults to an empty string, so a header built without a name shows
        // blank text.
        holder!!.setText(R.id.category_name, t!!.name)
    }

    override fun getItemViewLayoutId() = R.layout.section_item_categary_head

    override fun getItemViewType() = 0
}
