/*
 * Base activity for product-list screens: it attaches a product presenter and a cart presenter to
 * itself, then builds a ProductHelper around the cart presenter. Adapter creation, RecyclerView
 * setup, page parsing and received events are all handed to that helper. Subclasses supply
 * loadProList, which the helper calls back when the list needs data. Because mProductHelper is
 * lateinit, the helper-backed methods must only run after onCreate.
 */
package com.erp.ccb.base

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.erp.ccb.DirectSendBean
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.ProBrandBean
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.erp.ccb.ProPropertyBean
import com.velvevo.erp.ccb.ProSupplier
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.erp.ccb.SpecialSendBean
import com.velvevo.pub.bean.PageDataBean
import com.erp.ccb.helper.ProductHelper

abstract class BaseProListActivity : BaseActivity(),
    ProductView, CartView {

    protected val productPresenter: ProductPresenter = ProductPresenter()

    protected val cartPresenter: CartPresenter = CartPresenter()

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mProductHelper: ProductHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        // Built after both presenters are attached, so the helper gets a cart presenter that
        // already has this activity as its view.
        mProductHelper = ProductHelper(this, cartPresenter)
    }

    /**
     * item布局、数据加载完 回调
     */
    fun createAdapter(
        layoutId: Int,
        after: (viewHolder: ViewHolder, data: ProductBean, position: Int) -> Unit = { _, _, _ -> }
    ): CommonAdapter<ProductBean> {
        return mProductHelper.createAdapter(layoutId, after)
    }

    /**
     * 快速发货 购物车 列表 item布局、数据加载完 回调
     */
    fun createDeliveryAdapter(
        layoutId: Int,
        after: (viewHolder: ViewHolder, data: ProductBean, position: Int) -> Unit = { _, _, _ -> }
    ): CommonAdapter<ProductBean> {
        return mProductHelper.createDeliveryAdapter(layoutId, after)
    }

    /**
     * 初始化 列表布局样式
     */
    fun initRecyclerView(
        recycler: VelveVoRecyclerView,
        layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this),
        itemDecoration: RecyclerView.ItemDecoration =
            LineLinearLayoutDecoration(8f, 8f),
        refresh: Boolean = true,
        loadMoreMsg: String = "没有更多商品了",
        other: () -> Unit = {},
        hasNotData: String = "",
        adapter: CommonAdapter<ProductBean>
    ) {
        // Set before handing over to the helper; with the default, the empty-list text is blank.
        recycler.emptyText.text = hasNotData
        // All three callbacks forward to loadProList, so subclasses only implement data loading,
        // not the list wiring.
        mProductHelper.initRecyclerView(
            recycler,
            layoutManager,
            itemDecoration,
            refresh,
            loadMoreMsg,
            other,
            adapter,
            { e, p ->
                loadProList(e, p)
            },
            { e, p ->
                loadProList(e, p)
            }
        ) {
            // Only one argument is passed, so pageIndex falls back to its default of 0 and the
            // first page is requested.
            loadProList(it)
        }
    }

    /**
     * 加载商品列表
     */
    abstract fun loadProList(isShowDialog: Boolean = false, pageIndex: Int = 0)

    /**
     * 解析商品数据
     */
    fun parseAllProList(pageDataBean: PageDataBean<ProductBean>) {
        mProductHelper.parseAllProList(pageDataBean)
    }

    /**
     * Runs the inherited handling first, then lets the helper react to the same event with the
     * same arguments.
     */
    override fun receive(
        type: String,
        list: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        super.receive(type, list, orderQty, index, any)
        mProductHelper.receive(type, list, orderQty, index, any)
    }

}
