/*
 * Renders the CONTROL_VIEW_TYPE_TITLE rows of the control-area list, taking the header text and
 * icon from the entity's name and drawableId.
 */
package com.erp.ccb.activity.home

import android.widget.ImageView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.util.LogUtil_d
import com.belteno.ccb.R

class ControlHeadRecyclerItem: ItemViewDelegate<ControlRecyclerItemEntity> {
  override fun getItemViewLayoutId(): Int {
    return R.layout.section_item_control_head
  }

  override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
    return item != null && item.type == CONTROL_VIEW_TYPE_TITLE
  }

  override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
    LogUtil_d("ControlHeadRecyclerItem", "================t!!.name:${t!!.name}" )
    var iv: ImageView? = null
    if (holder != null) {
      // iv stays null when holder is null, and the branches below force it with !!.
      iv = holder.getView(R.id.pro_head_name_iv) as ImageView
    }
    // Only these three names set text and icon. Any other name leaves the recycled row's previous
    // text and image in place.
    when (t!!.name) {
      "小红马优选品牌" -> {
        holder?.setText(R.id.pro_head_name, "小红马优选品牌")
        iv!!.setImageResource(t!!.drawableId)
      }

      "服务商品牌" -> {
        holder?.setText(R.id.pro_head_name, "服务商品牌")
        iv!!.setImageResource(t!!.drawableId)
      }

      "平台商家品牌" -> {
        holder?.setText(R.id.pro_head_name, "平台商家品牌")
        iv!!.setImageResource(t!!.drawableId)
      }
    }
  }

  override fun getItemViewType(): Int {
    return CONTROL_VIEW_TYPE_TITLE
  }

}
