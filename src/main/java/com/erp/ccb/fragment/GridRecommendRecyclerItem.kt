/*
 * Binds the home feed's recommended-products section as one view type of a multi-type list.
 * isForViewType claims entities of the recommend type, and convert fills each one with a
 * horizontal nested list of its products. The banner image and every product cell open the same
 * selection page, built from the first entry of the entity's aterialsInfo list. initClView sets
 * each cell's width by position, so the first cell is wider by its left padding.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.R
import com.erp.ccb.activity.mine.NewProSelectionActivity
import com.erp.ccb.util.formatMoney

class GridRecommendRecyclerItem(activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity>, CartView {


    val activity: VelveVoActivity = activity
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        // A null item never matches, and only entities tagged with the recommend type are handled
        // by this delegate.
        return item != null && item.type == HOME_VIEW_TYPE_RECYCLER_RECOMMEND
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_home_recommend
    }

    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        val item = t!!
        val adProductBeans = item.aterialsInfo
        val productBeans = item.list
        // Copying into a fresh list gives the adapter an empty list rather than null when the
        // entity has no products.
        var productBeanList = ArrayList<ProductBean>()
        productBeans?.let {
            if (!it.isNullOrEmpty()) {
                productBeanList.addAll(it)
            }
        }
        holder?.setOnClickListener(R.id.recommend_img, View.OnClickListener {
            adProductBeans?.let {
                // Navigation happens only when the ad list is non-empty and its first entry is
                // non-null; otherwise the click does nothing. For example, an eventAction of 42
                // yields a URL ending in /product/42/.
                if (adProductBeans.isNotEmpty() && adProductBeans[0] != null) {
                    val bundle = Bundle()
                    bundle.putString("BUNDLE_PRO_NEW_URL", "http://api.store.example/product/" + adProductBeans[0].eventAction + "/")
                    bundle.putString("BUNDLE_PRO_NEW_ID", adProductBeans[0]?.id)
                    holder.context.jumpNewPage(NewProSelectionActivity::class.java, bundle)
                }
            }
        })
        // A new adapter is built on every bind, backed by the copied product list.
        val mAdapter = object : CommonAdapter<ProductBean>(activity, R.layout.section_item_home_recycler_item_purchase,PUBLIC_IMAGE_LOADER, productBeanList) {
            override fun convert(holder: ViewHolder?, bean: ProductBean?, position: Int) {
                var relativeLayout = holder?.getView<RelativeLayout>(R.id.relativeLayout)
                holder!!.setText(R.id.recycler_purchase_name, bean!!.productName)
                holder.setText(R.id.recycler_purchase_price, activity.formatMoney(bean.taxPrice))
                // The first cell gets 40px of left padding, and its width grows by the same 40px
                // so the visible content keeps the shared width. On a 1080px screen that is 308px,
                // or 348px for the first cell.
                if (position == 0) {
                    relativeLayout!!.setPadding(40, 0, 0, 0)
                    initClView(relativeLayout!!, 40)
                } else {
                    relativeLayout!!.setPadding(0, 0, 0, 0)
                    initClView(relativeLayout!!)
                }
                holder!!.initImageData(R.id.pro_image,bean!!.imgUrl)
                // The cell click reads the section's ad entry, not this bean, so every cell opens
                // the same page as the banner.
                holder.setItemOnClickListener(View.OnClickListener {
                    adProductBeans?.let {
                        if (adProductBeans.isNotEmpty() && adProductBeans[0] != null) {
                            val bundle = Bundle()
                            bundle.putString("BUNDLE_PRO_NEW_URL", "http://api.store.example/product/" + adProductBeans[0].eventAction + "/")
                            bundle.putString("BUNDLE_PRO_NEW_ID", adProductBeans[0]?.id)
                            holder.context.jumpNewPage(NewProSelectionActivity::class.java, bundle)
                        }
                    }
                })

            }
        }
        val recyclerView = holder?.convertView?.findViewById<RecyclerView>(com.belteno.ccb.R.id.recyclerView)
        // If the bound view has no view with this id, no layout manager or adapter is attached.
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = mAdapter
    }

    // Item width is 2/7 of the screen width, widened by the given padding.
    private fun initClView(relativeLayout: RelativeLayout?, paddingWidth: Int = 0) {
        // Multiplying before dividing keeps integer precision: 1080 * 2 = 2160, then / 7 = 308.
        val width: Int = retScreenWidthPx() * 2 / 7
        val params = relativeLayout!!.layoutParams
        params.width = (width + paddingWidth)
        relativeLayout.layoutParams = params
    }
}
