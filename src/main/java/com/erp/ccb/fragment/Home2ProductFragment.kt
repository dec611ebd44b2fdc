/*
 * Shows one page of products as a two-column grid and forwards cart events to a ProductHelper. The
 * pager adapter fills proList before the view exists, or later through refreshList;
 * onActivityCreated copies it into the helper's list that the grid adapter shows. refreshList and
 * scrollToTop work with or without a view: without one they store the list or a pending scroll for
 * view creation and onViewStateRestored.
 */
package com.erp.ccb.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.helper.ProductHelper
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_main_home2_product.*

/**
 * 推荐商品|更多好货|热卖榜列表
 */
class Home2ProductFragment : VelveVoFragment(), CartView {

    private lateinit var mProductHelper: ProductHelper

    internal val proList = ArrayList<ProductBean>()

    // Set when scrollToTop runs with no view; onViewStateRestored performs the scroll and clears
    // it.
    private var mIsScrollToTop = false
    private val mCartPresenter: CartPresenter = CartPresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The presenter reports cart results back through receive.
        mCartPresenter.attachView(this)
        mProductHelper = ProductHelper(activity!!, mCartPresenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_home2_product, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        recycler.let {
            mProductHelper.recyclerView = it

            // The helper's list starts as a copy of proList, which the pager adapter may have
            // filled before the view existed.
            mProductHelper.proList.clear()
            mProductHelper.proList.addAll(proList)
            mProductHelper.handleProList()

            it.recyclerView.isVerticalScrollBarEnabled = false//隐藏滚动条
            it.recyclerView.layoutManager = GridLayoutManager(activity!!, 2)
            it.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(8f))

            it.setAdapter(object : CommonAdapter<ProductBean>(activity!!, R.layout.section_item_product, PUBLIC_IMAGE_LOADER, mProductHelper.proList) {
                override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                    holder!!.loadImageAnytime(R.id.pro_icon, product!!.imgUrl, true)

                    // Promotion is checked first, so a product with both ids set to 1 shows the
                    // promotion flag; a product with neither gets only its image.
                    if (product.promotionId == "1") {
                        holder.setImageResource(R.id.pro_flag, R.mipmap.fragment_recycler_good_remote)
                        showProduct(holder, product, mCartPresenter, false, false, null)
                    } else if (product.hotProductId == "1") {
                        holder.setImageResource(R.id.pro_flag, R.mipmap.fragment_recycler_good_sale_fire)
                        showProduct(holder, product, mCartPresenter, false, false, null)
                    }
                }
            })
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (mIsScrollToTop) {
            recycler.recyclerView.scrollToPosition(0)

            mIsScrollToTop = false
        }
    }

    fun scrollToTop() {
        // recycler is null when the fragment has no view, for example while detached by the pager.
        if (null != recycler) {
            recycler.recyclerView.scrollToPosition(0)
        } else {
            mIsScrollToTop = true
        }
    }

    fun refreshList(list: List<ProductBean>) {
        proList.clear()
        proList.addAll(list)

        // Without a view only proList changes; onActivityCreated copies it over when the view is
        // built.
        if (null != recycler) {
            mProductHelper.proList.clear()
            mProductHelper.proList.addAll(proList)

            // The grid adapter was built on mProductHelper.proList, which was just refilled, and
            // handleProList runs again as in onActivityCreated.
            recycler.notifyDataSetChanged()
            mProductHelper.handleProList()
        }
    }

    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, any: Any?) {
        mProductHelper.receive(type, proIdList, orderQty, index, any)
    }

}
