/*
 * Renders one shortcut button in the home list, with its icon and label taken from the item, and
 * opens a product-list screen when it is tapped. The target is chosen from the row's adapter
 * position rather than from the item. So the order of the button items in the adapter fixes which
 * screen each button opens. Each branch builds a Bundle of extras, mostly the list URL, and starts
 * the activity through jumpNewPage.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.R
import com.erp.ccb.activity.home.ControlAreaPriceActivity
import com.erp.ccb.activity.home.DirectProListActivity
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.erp.ccb.activity.home.NewProListActivity

internal class ButtonRecyclerItem(val activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity> {

    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean =
            item?.type == HOME_VIEW_TYPE_BUTTON

    override fun convert(holder: ViewHolder?, item: HomeRecyclerItemEntity?, position: Int) {
        holder?.setImageResource(R.id.home_button_img, item!!.drawableId)
        holder?.setText(R.id.home_button_name, item!!.name)
        // The click lambda captures the position from this bind. A row that is moved without being
        // rebound keeps its old target.
        holder?.convertView?.setOnClickListener {
            val bundle = Bundle()
            // The buttons start one slot after position 0. For example, adapter position 1 gives
            // case 0. Any position outside 1..5 matches no branch, so the click does nothing.
            when (position - 1) {
                0 -> {
                    // Same screen as case 2, but the isPromote flag tells it this list is the
                    // promotion list.
                    bundle.putString("httpUrl", "http://appapi.mall.example/product/promotionProduct/")
                    bundle.putBoolean("isPromote", true)
                    jumpNewPage(activity, HotPromoteListActivity::class.java, bundle)
                }
                1 -> {
                    bundle.putString("httpUrl", "http://appapi.mall.example/product/categoryProduct/")
                    // The only branch that opens NewProListActivity, with the category-product
                    // URL.
                    jumpNewPage(activity, NewProListActivity::class.java, bundle)
                }
                2 -> {
                    // Reuses HotPromoteListActivity without isPromote, pointed at the hot-product
                    // URL.
                    bundle.putString("httpUrl", "http://appapi.mall.example/product/hotProduct/")
                    jumpNewPage(activity, HotPromoteListActivity::class.java, bundle)
                }
                3 -> {
                    // 按区域价格
                    jumpNewPage(activity, ControlAreaPriceActivity::class.java)
                }
                4 -> {
                    // A fresh Bundle shadowing the outer one, holding the supplier id and name
                    // keys.
                    val bundle = Bundle()
                    bundle.putString("suppliderId", "")
                    bundle.putString("suppliderName", "")
                    jumpNewPage(activity, DirectProListActivity::class.java, bundle)
                }
            }
        }
    }

    override fun getItemViewLayoutId(): Int =
            R.layout.section_item_button
}
