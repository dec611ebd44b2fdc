/*
 * Renders type-2 ControlRecyclerItemEntity rows as a section header reading "<brand>商品". The brand
 * comes from the row's payload, or is "品牌" when the payload is null.
 */
package com.erp.ccb.activity.home

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.belteno.ccb.R

class BrandHeaderListRecyclerItem(val activity: VelveVoActivity) :
        ItemViewDelegate<ControlRecyclerItemEntity> {


    override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == 2
    }

    override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
        // With a null payload the header reads "品牌商品". With a payload of "ABC" it reads "ABC商品",
        // because toString() is applied to any object.
        var str = "品牌"
        if(null != t!!.any){
            str = t.any.toString()
        }

        holder!!.setText(R.id.brand_name,str + "商品")


    }

    override fun getItemViewLayoutId(): Int = R.layout.section_item_brand_head

    override fun getItemViewType(): Int = 2


}
