/*
 * Last numbered image delegate. It accepts type 9, inflates the shared image layout and sends
 * holder, entity and position on to handleHolderData.
 */
package com.erp.ccb.activity.material

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.belteno.ccb.R

class Image9MaterialRecyclerItem : ItemViewDelegate<MaterialRecyclerItemEntity>{

    override fun convert(holder: ViewHolder?, item: MaterialRecyclerItemEntity?, position: Int) {
        handleHolderData(holder!!, item!!, position)
    }

    override fun isForViewType(item: MaterialRecyclerItemEntity?, position: Int): Boolean {
        // Null items and every type but 9 return false.
        return item != null && item.type == 9
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.recycler_item_material_img
    }

    override fun getItemViewType(): Int {
        return 9
    }
}
