/*
 * Shows a brand's details and its paged product list in a grid. It loads pages through
 * ControlApPresenter and updates single product rows when cart events arrive through receive.
 * onCreate reads four required intent extras, and doTimeTask then attaches both presenters, builds
 * the adapter over the shared list and starts the first load. productListSuccess appends each page
 * to list and records row positions in map, so that receive can find and redraw one product.
 * pageIndex holds the last page loaded, and every request asks for pageIndex + 1.
 */
package com.erp.ccb.activity.home

import android.os.Bundle
import android.widget.TextView

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ControlApPresenter
import com.velvevo.erp.ccb.ControlApView
import com.velvevo.erp.ccb.PageDatasBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

/**
 * Key of the intent extra read into bizType; a biz type of "1" changes how map keys are built.
 */
const val BUNDLE_CAD_BIZ_TYPE = "biz_type"

class ControlApDetailActivity : BaseActivity(), ControlApView, ProductView, CartView {
    private val controlApPresenter = ControlApPresenter()
    private val cartPresenter = CartPresenter()
    private lateinit var adapter: ControlRecyclersAdapter

    /**
     * Page index last reported by the presenter; 0 means nothing is loaded yet, so the next
     * request asks for page 1.
     */
    private var pageIndex = 0
    private var list = ArrayList<ControlRecyclerItemEntity>()
    // Positions of orderable items, keyed by product id (plus supplier id unless biz type is "1")
    private var map = SimpleArrayMap<String, Int>()

    private lateinit var brandId: String
    private lateinit var orderType: String
    private lateinit var brandName: String
    private lateinit var bizType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control_ap_detail)
        initData()
        // The toolbar starts with the brand name from the intent and is replaced by the server's
        // brand name when page 1 brings brandInfo.
        toolbarStyle(0, brandName)
    }

    private fun initData() {
        // The "productId" extra is stored as brandId, and each !! throws if the launching intent
        // omits that extra.
        brandId = intent.getStringExtra("productId")!!
        orderType = intent.getStringExtra("orderType")!!
        brandName = intent.getStringExtra("brandName")!!
        bizType = intent.getStringExtra(BUNDLE_CAD_BIZ_TYPE)!!
    }

    override fun doTimeTask() {
        // Both presenters are attached before the adapter receives them and before the first load
        // can call back.
        controlApPresenter.attachView(this)
        cartPresenter.attachView(this)
        adapter = ControlRecyclersAdapter(this, list, PUBLIC_IMAGE_LOADER, controlApPresenter, cartPresenter, orderType, bizType)
        // Ten spans per row, so a view type 0 row fills the row and a type 1 row takes half. For
        // example, header, label and three products lay out as header, label, two products, one
        // product.
        val manager = GridLayoutManager(this, 10)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = adapter.getItemViewType(position)
                return when (itemViewType) {
                    0 -> 10
                    1 -> 5
                    else -> 10
                }
            }
        }
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = manager
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load-more asks for the next page without a dialog.
                loadProductList(false)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 0 makes the request ask for page 1, which clears list and map
                // before the new rows are added.
                pageIndex = 0
                loadProductList(false)
            }
        })
        loadProductList()
    }

    private fun loadProductList(isShowDialog: Boolean = true) {
        controlApPresenter.productList("http://appapi.shop.example/brandRestriction/brandDetail/", pageIndex + 1, brandId = brandId, service = "service", bizType = bizType, isShowDialog = isShowDialog)
    }

    override fun productListSuccess(pageDataBean: PageDatasBean<ProductBean>) {
        // Page 1 replaces all content, and later pages only append.
        if (pageDataBean.pageIndex == 1) {
            list.clear()
            map.clear()
            if (pageDataBean.brandInfo != null) {
                pageDataBean.brandInfo.bizType = bizType
                list.add(ControlRecyclerItemEntity(type = 0, name = "品牌详情", any = pageDataBean.brandInfo))
                findViewById<TextView>(R.id.toolbar_title).text = pageDataBean.brandInfo.brandName
            }
        }
        pageIndex = pageDataBean.pageIndex
        if (pageDataBean.list != null && pageDataBean.list.isNotEmpty()) {
            // Each non-empty page adds its own type 2 row ahead of its products.
            list.add(ControlRecyclerItemEntity(any = brandName, type = 2))
            for (i in pageDataBean.list.indices) {
                val bean = pageDataBean.list[i]
                // Item status swaps "2" and "3" relative to the brand's restriction status
                val status = if ("2" == pageDataBean.brandInfo.brandRestrictionStatus) {
                    "3"
                } else if ("3" == pageDataBean.brandInfo.brandRestrictionStatus) {
                    "2"
                } else {
                    pageDataBean.brandInfo.brandRestrictionStatus
                }
                list.add(ControlRecyclerItemEntity(type = 1, any = bean, brandRestrictionStatus = status))
                // Positions are recorded only when the brand status is "3", so receive ignores
                // events for products of other brands. list.size - 1 is the row just added. For
                // example, with the header at 0 and the label at 1, the first product is stored as
                // 2.
                if (pageDataBean.brandInfo.brandRestrictionStatus == "3") {
                    if (bizType == "1") {
                        map.put(bean.productId, list.size - 1)
                    } else {
                        map.put(bean.productId + bean.supplierId, list.size - 1)
                    }
                }
            }
        }
        // Removing the previous decoration first keeps decorations from stacking up, one per
        // loaded page.
        if (findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.itemDecorationCount > 0) {
            findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.removeItemDecorationAt(0)
        }
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(ControlDetailDecoration())
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageDataBean.totalPage, pageDataBean.pageIndex)
    }

    /**
     * For the add events, the first string in list must match a map key in the same form built
     * when the page loaded; a null list or an unknown key leaves every row unchanged.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "NOTIFY_ADD_APPLY_JOIN" -> {
                // Reloads from page 1 with a dialog, rebuilding positions.
                pageIndex = 0
                loadProductList()
            }
            "add_pro_delivery" -> {
                val index_temp = map[list?.get(0)]
                // The cast holds because map only points at type 1 rows, which carry a
                // ProductBean.
                if (index_temp != null) {
                    (this@ControlApDetailActivity.list[index_temp].any as ProductBean).orderQty = orderQty
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(index_temp)
                }
            }
            "add_pro_direct_send" -> {
                // Handled the same way as a delivery add: the quantity is set and only that row is
                // redrawn.
                val index_temp = map[list?.get(0)]
                if (index_temp != null) {
                    (this@ControlApDetailActivity.list[index_temp].any as ProductBean).orderQty = orderQty
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(index_temp)
                }
            }
        }
    }
}
