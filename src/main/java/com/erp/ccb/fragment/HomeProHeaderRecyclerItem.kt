/*
 * Binds the header row of a product section in the home list: the entity's name becomes the row
 * title, and the "more" button opens a full list page chosen by matching that same name. Rows are
 * claimed by type HOME_VIEW_TYPE_PRO_HEAD, and the name both labels the row and decides the target
 * page, so changing a section name also changes where "more" leads.
 */
package com.erp.ccb.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.R
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.erp.ccb.activity.home.SupplierProListActivity

class HomeProHeaderRecyclerItem(val activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity> {


    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_product_head
    }

    /**
     * Returns false for a null item, which matches convert asserting non-null with item!!.
     */
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == HOME_VIEW_TYPE_PRO_HEAD
    }

    override fun convert(holder: ViewHolder?, item: HomeRecyclerItemEntity?, position: Int) {
        holder?.setText(R.id.pro_head_name, item!!.name)
        holder?.setOnClickListener(R.id.pro_more, object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // A name matching none of the three cases makes the click do nothing. The first
                // two cases open the same activity and differ only by the isPromote flag, while
                // the third opens SupplierProListActivity with the same URL as the first.
                when (item!!.name) {
                    "热卖推荐" -> {
                        bundle.putString("httpUrl", "http://appapi.mall.example/product/hotProduct/")
                        activity.jumpNewPage(HotPromoteListActivity::class.java, bundle)
                    }
                    "爆品促销" -> {
                        bundle.putString("httpUrl", "http://appapi.mall.example/product/promotionProduct/")
                        bundle.putBoolean("isPromote", true)
                        activity.jumpNewPage(HotPromoteListActivity::class.java, bundle)
                    }
                    "服务商商品" -> {
                        bundle.putString("httpUrl", "http://appapi.mall.example/product/hotProduct/")
                        activity.jumpNewPage(SupplierProListActivity::class.java, bundle)
                    }
                }

            }

        })
    }


}
