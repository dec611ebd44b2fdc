/*
 * Binds the fixed header for the theme section. It takes HOME_VIEW_TYPE_THEME_HEAD items and
 * writes the same two literal strings into them.
 */
package com.erp.ccb.fragment

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.erp.ccb.R

internal class ThemePromoteRecyclerItem(val activity: VelveVoActivity) :
    ItemViewDelegate<HomeRecyclerItemEntity> {
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        return item?.type == HOME_VIEW_TYPE_THEME_HEAD
    }

    /**
     * The entity and the position are ignored, so every header looks the same.
     */
    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        holder?.setText(R.id.pro_head_name, "主题活动")
        holder?.setText(R.id.pro_head_content, "缤纷主题 钜惠来袭")
    }

    override fun getItemViewLayoutId(): Int {
        // The brand header layout is reused, so it must keep the pro_head_name and
        // pro_head_content views.
        return R.layout.section_item_home_brand_head
    }
}
