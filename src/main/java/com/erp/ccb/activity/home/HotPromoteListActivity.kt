/*
 * Shows a paged product list fetched from the URL passed in the intent extra "httpUrl", with
 * search, a sort popup, a filter screen and a toggle between list and two-column grid layouts.
 * onCreate reads the URL, builds the sort popup and wires listeners, and doTimeTask attaches the
 * presenters, builds both adapters and requests the first page. loadProductList sends the current
 * search, filter and sort fields, restarting from page one whenever isClickOther is set.
 * productListSuccess replaces or extends proList and records each row's position in one of two
 * maps. receive() uses those maps to update the order quantity of matching rows when cart events
 * arrive.
 */
package com.erp.ccb.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.database.SHistoryPresenter
import com.erp.ccb.database.SHistoryView
import com.erp.ccb.util.initSortPopupWindow
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_new_pro_list.*

class HotPromoteListActivity : BaseActivity(), ProductView, CartView, SHistoryView {
    // These presenters are attached to this activity in doTimeTask, before the first product
    // request is made.
    private val productPresenter = ProductPresenter()
    private val cartPresenter = CartPresenter()
    private val mSHistoryPresenter = SHistoryPresenter()
    // Both adapters are built over this same list, so switching layouts shows the same rows
    // without reloading.
    private val proList = ArrayList<ProductBean>()// 产品列表
    // Maps a productId to a comma-separated list of row positions in proList, such as "3,17", for
    // products whose serviceType is "2".
    private val mMap = SimpleArrayMap<String, String>()// 延期收货
    // Maps productId concatenated with supplierId to comma-separated row positions, for every
    // product whose serviceType is not "2".
    private val mPlatformMap = SimpleArrayMap<String, String>()// 直配
    private lateinit var linearAdapter: CommonAdapter<ProductBean>
    private lateinit var gridAdapter: CommonAdapter<ProductBean>
    // Holds the last page number reported by the server, and 0 before anything has loaded; each
    // request asks for pageIndex + 1.
    private var pageIndex = 0
    // Set when the query, filters or sort change, or on pull-to-refresh, so the next load restarts
    // at page one; productListSuccess clears it.
    private var isClickOther = false
    // The search text; it is also handed to showProduct for every bound row.
    private var productCondition = ""
    private var productCategoryName = ""
    private var productCategoryCode = ""
    private var productPropertyName = ""
    private var productPropertyId = ""
    private var productBrandName = ""
    private var productBrandId = ""
    // "0" counts as no stock filter in isFilter; any other value marks the filter as active.
    private var havingStock = "0"
    // Filled from the first and second parts of the Pair chosen in the sort popup; the sort
    // direction defaults to "desc".
    private var orderCondition = ""
    private var orderConditionType = "desc"
    // Set to -1 when the position is unknown; it is updated whenever scrolling stops and is
    // restored after a layout switch.
    private var firstVisiblePosition = -1
    private lateinit var popupWindow: VelveVoPopupWindow
    private var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pro_list)
        toolbarStyle(4)
        // The !! throws if the extra is missing, so callers must always pass "httpUrl".
        url = intent.getStringExtra("httpUrl")!!
        // A popup choice only reloads when its label differs from the one shown, so picking the
        // current sort again does nothing; dismissing the popup hides the dim background that
        // tv_sort shows.
        popupWindow=initSortPopupWindow(this,R.layout.popup_window_recyclerview,1,object : PopupWindowClick{
            override fun click(type: Pair<String, String>,name:String,list:Any?) {
                if (tv_sort_name.text != name) {
                    tv_sort_name.text = name
                    isClickOther = true
                    orderCondition = type.first
                    orderConditionType = type.second
                    loadProductList(true)
                }
            }},PopupWindow.OnDismissListener {
            content_bg.visibility = View.GONE
        })
        initListener()
    }

    // The adapters are lateinit and created here, so setLinearRecyclerView and loadProductList can
    // only run after them; the list starts in linear mode.
    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        mSHistoryPresenter.attachView(this)

        // Both adapters bind rows through showProduct with the same arguments; only the item
        // layout differs between them.
        linearAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_hot_promote_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                showProduct(holder!!, product!!, cartPresenter,false, false, productCondition,false)
            }
        }

        gridAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_hot_promote_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                showProduct(holder!!, product!!, cartPresenter,false, false, productCondition,false)
            }
        }

        setLinearRecyclerView()
        loadProductList(true)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // On Enter, only ACTION_DOWN is handled, and it is consumed even when no search runs. A
        // search runs only for non-empty trimmed text that differs from the current condition, and
        // that text is also saved to search history.
        toolbar_search.editText.setOnKeyListener({ v, keyCode, event ->
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    val mSearch = toolbar_search.editText.text.toString().trim()
                    if (mSearch.isNotEmpty() && productCondition != mSearch) {
                        productCondition = mSearch
                        mSHistoryPresenter.addHistory(productCondition)
                        hideKeyboard(toolbar_search.editText)
                        isClickOther = true
                        loadProductList(true)
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        })

        // Clearing the search box drops the search text and reloads from page one.
        toolbar_search.setClearListener(View.OnClickListener { // 删除搜索
            productCondition = ""
            isClickOther = true
            loadProductList(true)
        })

        // 搜索
        search_tv.setOnClickListener {
            // Unlike the Enter path, this button does not trim the text, skip repeated text or
            // save history; empty text only hides the keyboard.
            hideKeyboard(toolbar_search.editText)
            val mSearch = toolbar_search.editText.text.toString()
            if (mSearch.isEmpty()) {
                return@setOnClickListener
            }
            productCondition = mSearch
            isClickOther = true
            loadProductList(true)
        }

        // 转换显示效果
        toolbar_recycler_type.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            // Unchecked switches to the grid and checked switches to the list. The last idle
            // scroll position is then reapplied, because replacing the layout manager loses the
            // scroll position.
            override fun onCheckedChanged(isChecked: Boolean) {
                if (!isChecked) {
                    setGridRecyclerView()
                } else if (isChecked) {
                    setLinearRecyclerView()
                }
                if (firstVisiblePosition != -1) {
                    recycler.recyclerView.scrollToPosition(firstVisiblePosition)
                }
            }
        })

        // 排序
        tv_sort.setOnClickListener {
            // Both sort labels open the same popup and show the dim background, which the popup's
            // dismiss listener hides again.
            popupWindow.showAsDropDown(it,0,0)
            content_bg.visibility=View.VISIBLE
        }

        tv_sort_name.setOnClickListener {
            popupWindow.showAsDropDown(it,0,0)
            content_bg.visibility=View.VISIBLE
        }

        // 筛选
        tv_filtrate.setOnClickListener {
            // Passes the current search and filter state to the filter screen; its result comes
            // back through onActivityResult.
            val bundle = Bundle()
            bundle.putString("from", "HotPromoteListActivity")
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            bundle.putString("havingStock", havingStock)
            jumpNewPageForResult(this@HotPromoteListActivity, ProFilterActivity::class.java, bundle)
        }
    }

    private fun setRefreshAndOnReload() {
        // A network-failure reload retries with the loading dialog. The cast to
        // LinearLayoutManager also holds in grid mode, because GridLayoutManager extends it.
        // Pull-to-refresh sets isClickOther, so it restarts at page one without the dialog.
        recycler.networkFail.setOnReloadListener(View.OnClickListener { loadProductList(true) })
        recycler.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstVisiblePosition =
                            linearLayoutManager.findFirstVisibleItemPosition()
                }
            }
        })
        recycler.isEnabled = true
        recycler.setOnRefreshListener {
            isClickOther = true
            loadProductList(false)
        }
    }

    // Each layout switch runs this full setup: one decoration, a new adapter whose load-more
    // fetches the next page, a load-more background and the listeners.
    private fun setLinearRecyclerView() {
        removeItemDecoration()
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f))
        recycler.setAdapter(linearAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadProductList(false)
        })
        recycler.changeLoadMoreViewBg(R.color.white)
        setRefreshAndOnReload()
    }

    private fun setGridRecyclerView() {
        removeItemDecoration()
        // Two columns per row.
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 2)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(false))
        recycler.setAdapter(gridAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadProductList(false)
        })
        recycler.changeLoadMoreViewBg(R.color.transparent)
        setRefreshAndOnReload()
    }

    // Each layout adds exactly one decoration, so removing it when the count is 1 stops spacing
    // from piling up across switches.
    private fun removeItemDecoration() {
        if (recycler.recyclerView.itemDecorationCount == 1) {
            recycler.recyclerView.removeItemDecorationAt(0)
        }
    }

    // For example, after page 3 a load-more has pageIndex 3 and requests page 4, while a new
    // search resets pageIndex to 0 and requests page 1. The filter indicator is refreshed before
    // each request, 20 rows per page.
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            pageIndex = 0
            firstVisiblePosition = -1
        }
        setFilterState()
        productPresenter.productList(url, pageIndex + 1, 20, productCondition,
                productCategoryCode, productPropertyId, productBrandId, orderCondition,
                orderConditionType, havingStock, isShowDialog = isShowDialog)
    }

    // Page 1 clears the list and both maps before filling them. Later pages append: with 20 rows
    // already shown, a 20-row page 2 starts at index 20 and maps positions 20 to 39.
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        val index: Int
        if (pageIndex == 1) {
            proList.clear()
            mMap.clear()
            mPlatformMap.clear()
            proList.addAll(pageDataBean.list)
            index = 0
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            index = proList.size
            proList.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, index, pageDataBean.list.size)
        }
        // Only the newly added rows are mapped. A product that appears on several rows gathers all
        // of their positions under one key.
        for (i in index until proList.size) {
            val product = proList[i]
            if (product.serviceType == "2") {
                putMap(product, i.toString())
            } else {
                putPlatformMap(product, i.toString())
            }
        }
        // The watermark container is shown only while the list has rows.
        if (proList.size > 0) {
            water_mark_cl.visibility = View.VISIBLE
        } else {
            water_mark_cl.visibility = View.GONE
        }
    }

    override fun productListFailure() {
        // isClickOther is still true when a fresh load fails, so the recycler is told whether the
        // failed request was a fresh load or a next-page load.
        recycler.failure(isClickOther)
    }

    // Adds a position to the productId entry: a first row 5 stores "5", and a later row 12 turns
    // it into "5,12".
    private fun putMap(product: ProductBean, index: String) {
        if (mMap.containsKey(product.productId)) {
            val oldString = mMap[product.productId]!!
            val newString = "$oldString,$index"
            mMap.put(product.productId, newString)
        } else {
            mMap.put(product.productId, index)
        }
    }

    private fun putPlatformMap(product: ProductBean, index: String) {
        // The key joins productId and supplierId with no separator, and receive() builds its
        // lookup keys the same way.
        if (mPlatformMap.containsKey(product.productId + product.supplierId)) {
            val oldString = mPlatformMap[product.productId + product.supplierId]!!
            val newString = "$oldString,$index"
            mPlatformMap.put(product.productId + product.supplierId, newString)
        } else {
            mPlatformMap.put(product.productId + product.supplierId, index)
        }
    }

    // Positions are indexes into proList as it was when mapped. The maps are rebuilt on every
    // page-1 load, so the indexes match the current list.
    private fun handleReceive(position: String, orderQty: String) {
        val positionArr = if (position.contains(",")) {
            position.split(",").toTypedArray()
        } else {
            arrayOf(position)
        }
        for (i in positionArr.indices) {
            val index = Integer.parseInt(positionArr[i])
            proList[index].orderQty = orderQty
            recycler.notifyItemChanged(index)
        }
    }

    // Add events look up only the first id in the list and apply the given orderQty. Delete events
    // reset every listed id to "0". Direct-send events use the platform map, with any used as the
    // supplierId, and delivery events use mMap. Ids with no entry and unknown types are ignored.
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        var position: String? = null
        when (type) {
            "add_pro_direct_send" -> {
                position = mPlatformMap[list?.get(0)]
                if (position != null) {
                    handleReceive(position, orderQty)
                }
            }
            "delete_pro_direct_send" -> for (s in list!!) {
                position = mPlatformMap[s + any as String]
                position?.let { handleReceive(it, "0") }
            }
            "delete_pro_delivery" -> for (s in list!!) {
                position = mMap[s]
                position?.let { handleReceive(it, "0") }
            }
            "add_pro_delivery" -> {
                val s = mMap[list?.get(0)]
                s?.let { handleReceive(it, orderQty) }
            }
            else -> {
            }
        }
    }

    // Red text and the selected icon mark that some search or filter is active.
    private fun setFilterState() {
        if (isFilter()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    // Only ids, codes, the search text and the stock flag count; the display names play no part.
    private fun isFilter(): Boolean {
        return !TextUtils.isEmpty(productCondition) ||
                !TextUtils.isEmpty(productBrandId) ||
                !TextUtils.isEmpty(productPropertyId) ||
                !TextUtils.isEmpty(productCategoryCode) ||
                havingStock != "0"
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // 搜索词
            val condition = data.getStringExtra("productCondition")!!
            // 品类
            productCategoryName = data.getStringExtra("productCategoryName")!!
            val category = data.getStringExtra("productCategoryCode")!!
            // 品牌
            productBrandName = data.getStringExtra("productBrandName")!!
            val brandId = data.getStringExtra("productBrandId")!!
            // 专柜
            productPropertyName = data.getStringExtra("productPropertyName")!!
            val propertyId = data.getStringExtra("productPropertyId")!!
            // 是否有库存
            val stock = data.getStringExtra("havingStock")!!
            if (productCondition != condition) {
                isClickOther = true
                productCondition = condition
                toolbar_search.editText.setText(productCondition)
            }
            if (productCategoryCode != category) {
                isClickOther = true
                productCategoryCode = category
            }
            if (productBrandId != brandId) {
                isClickOther = true
                productBrandId = brandId
            }
            if (productPropertyId != propertyId) {
                isClickOther = true
                productPropertyId = propertyId
            }
            if (havingStock != stock) {
                isClickOther = true
                havingStock = stock
            }
            if (isClickOther) {
                loadProductList(true)
            }
        }
    }
}
