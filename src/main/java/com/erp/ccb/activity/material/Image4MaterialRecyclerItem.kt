/*
 * Accepts type-4 material entries and passes them to handleHolderData, using the image item layout
 * that all ten numbered delegates reuse.
 */
package com.erp.ccb.activity.material

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.belteno.ccb.R

class Image4MaterialRecyclerItem : ItemViewDelegate<MaterialRecyclerItemEntity>{

    override fun convert(holder: ViewHolder?, item: MaterialRecyclerItemEntity?, position: Int) {
        // Asserting here makes a null holder or item fail at once with a NullPointerException.
        handleHolderData(holder!!, item!!, position)
    }

    override fun isForViewType(item: MaterialRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == 4
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.recycler_item_material_img
    }

    override fun getItemViewType(): Int {
        return 4
    }
}
