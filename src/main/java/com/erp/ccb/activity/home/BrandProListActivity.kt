/*
 * Shows a titled product list for one event in a two-column grid. A header entity built from the
 * detail URL sits at position 0, and products loaded through ProductPresenter fill the positions
 * after it. onCreate reads the intent extras and adds the header, and doTimeTask then attaches the
 * presenters, creates the adapter and requests the first page, so the adapter exists only after
 * that call. Each successful load rebuilds every product entry and maps each productId to its list
 * position, which receive uses to update order quantities after cart changes.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_brand_pro_list.*

@Deprecated(message = "使用[ADDetailActivity]替代")
class BrandProListActivity: BaseActivity(), ProductView, CartView {
    private val productPresenter = ProductPresenter()
    private val cartPresenter = CartPresenter()
    // Adapter data: index 0 is the header entity, and indexes 1 and up are products in proList
    // order.
    private var list = ArrayList<BrandRecyclerItemEntity>()
    // Products accumulated across pages; the list is cleared when page 1 arrives.
    private val proList = ArrayList<ProductBean>()
    private lateinit var adapter: BrandRecyclerAdapter
    // Last page index reported by a successful load; the next request asks for pageIndex + 1.
    private var pageIndex = 0
    // Set by pull-to-refresh so the next load restarts from page 1; a successful load clears it.
    private var isClickOther = false
    private lateinit var decoration: BrandProductDecoration
    // Maps productId to adapter position, e.g. the third product maps to 3 because of the header.
    private val map = SimpleArrayMap<String, Int>()
    /**第一个可见的item位置*/
    private var firstVisiblePosition = -1
    private var url = ""
    private var detailUrl = ""
    private var materialId = ""
    private var titleBarName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_pro_list)
        // Each extra is required, so a missing one throws at launch; the keys match the constants
        // at the end of the file.
        titleBarName = intent.getStringExtra("BUNDLE_EVENT_TITLEBAR_NAME")!!
        toolbarStyle(0, titleBarName)
        url = intent.getStringExtra("BUNDLE_EVENT_URL")!!
        detailUrl = intent.getStringExtra("BUNDLE_EVENT_DETAIL_URL")!!
        materialId = intent.getStringExtra("BUNDLE_EVENT_ID")!!
        initList()
        initListener()
    }



    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        adapter = BrandRecyclerAdapter(this, list, PUBLIC_IMAGE_LOADER, cartPresenter)
        setRecyclerView()
        loadProductList(true)
    }

    private fun initListener() {

    }

    private fun initList() {
        // This type 0 header stays at position 0 because clearPreProduct never removes index 0.
        list.add(BrandRecyclerItemEntity(0, R.mipmap.recycler_home_brand_recommend, "", detailUrl))

    }

    /**
     * 刷新和重新加载
     */
    private fun setRefreshAndOnReload() {
        //点击重新加载按钮
        recycler.getNetworkFail().setOnReloadListener(View.OnClickListener {
            loadProductList(true)
        })
        //刷新
        recycler.setEnabled(true)
        recycler.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Forces the following load back to page 1.
            isClickOther = true
            loadProductList(false)
        })
    }

    private fun setRecyclerView() {
        val manager = GridLayoutManager(this, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The header (type 0) and unknown types span both columns, while products take one
                // column each, giving two per row.
                val type = adapter.getItemViewType(position)
                return when (type) {
                    0 -> 2
                    1 -> 1
                    else -> 2
                }
            }
        }
        recycler.getRecyclerView().layoutManager = manager
        // Load-more leaves isClickOther false, so it requests the page after pageIndex.
        recycler.setAdapter(adapter, LoadMoreWrapper.OnLoadMoreListener { loadProductList(false) })
        recycler.changeLoadMoreViewBg(R.color.transparent)
        setRefreshAndOnReload()
    }

    /**
     * 加载产品列表
     */
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            // Resetting to 0 makes the request below ask for page 1.
            pageIndex = 0
            firstVisiblePosition = -1
        }
        // A page size of Int.MAX_VALUE is requested, and materialId is passed as the event id.
        productPresenter.productList(url, pageIndex + 1,
                Int.MAX_VALUE, "", "",
                "", "", "", "",
                "", "", "", "", "", "",
                "", materialId, "", "", isShowDialog)
    }

    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        var sum = 0
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        // Page 1 replaces the products; later pages append, and sum marks where the new ones
        // start. E.g. with 10 existing and 5 new products, sum is 10 and map gains positions 11 to
        // 15.
        if (pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
        } else {
            sum = proList.size
            proList.addAll(pageDataBean.list)
        }
        for (i in sum..proList.size - 1) {
            map.put(proList[i].productId, i + 1)
        }
        // Every product entry is dropped and rebuilt from the full proList, so list holds the
        // header plus all products.
        clearPreProduct()
        if (!proList.isEmpty()) {
            for (productBean in proList) {
                list.add(BrandRecyclerItemEntity(1, 0, "", productBean))
            }
        }
        if (list.size > sum) {
            // The decoration is created and attached once; after that only its length is updated,
            // so decorations are not stacked.
            if (::decoration.isInitialized) {
                decoration.setLength(list.size)
            } else {
                decoration = BrandProductDecoration()
                decoration.setLength(list.size)
                recycler.getRecyclerView().addItemDecoration(decoration)
            }
        }
        recycler.notifyDataSetChanged()
    }

    private fun clearPreProduct() {
        // Removes entries from the end down to index 1, keeping the header at index 0.
        var i = list.size - 1
        while (i >= 1) {
            list.removeAt(i)
            i--
        }
    }

    override fun productListFailure() {
        // Passes whether the failed load came from a refresh.
        recycler.failure(isClickOther)
    }

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "add_pro_delivery" -> {
                // Only the first id is used, and its mapped position indexes list directly because
                // map values already include the header offset.
                val position = map[list?.get(0)]
                if (position != null) {
                    (this.list[position].any as ProductBean).orderQty = orderQty
                    recycler.notifyItemChanged(position)
                }
            }
            "delete_pro_delivery" -> {
                // Each deleted id is zeroed; ids not in this list are skipped.
                for (proId in list!!) {
                    val position = map[proId]
                    if (position != null) {
                        // map values are list positions, which are offset by the header item
                        (proList[position - 1]).orderQty = "0"
                        recycler.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when a result carries data while a refresh is still pending.
        if (data != null && isClickOther) {
            loadProductList(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached so their callbacks stop reaching the destroyed activity.
        productPresenter.detachView()
        cartPresenter.detachView()
    }
}

/**
 * View types that match the entity type field: 0 for the header and 1 for product cells.
 */
const val CONTROL_VIEW_TYPE_BRAND_AD = 0
const val CONTROL_VIEW_TYPE_BRAND_LIST = 1

/**
 * Intent extra keys that onCreate reads.
 */
const val BUNDLE_EVENT_URL = "BUNDLE_EVENT_URL"//链接
const val BUNDLE_EVENT_DETAIL_URL = "BUNDLE_EVENT_DETAIL_URL"//活动详情
const val BUNDLE_EVENT_TITLEBAR_NAME = "BUNDLE_EVENT_TITLEBAR_NAME"//活动名称
const val BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID"//活动id
