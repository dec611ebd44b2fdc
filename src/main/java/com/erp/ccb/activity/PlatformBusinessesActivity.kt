/*
 * Shows one supplier's products in a scrolling list that can switch between one column and a
 * two-column grid, with search, sort, filter, pull-to-refresh and load-more. The query criteria
 * live in the activity's fields, and each change sets isClickOther and calls loadProductList.
 * loadProductList restarts paging when isClickOther is set and asks ProductPresenter for the next
 * page. productListSuccess replaces or extends proList, which both adapters share, and rebuilds
 * map so that cart events arriving in receive can update one row's quantity. The layout setters
 * use the adapters that doTimeTask creates, so they can only run after doTimeTask has.
 */
package com.erp.ccb.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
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
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.initSortPopupWindow
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R

/**
 * The activity is attached to both presenters in doTimeTask, so the product-list results and cart
 * events come back through the overrides below.
 */
class PlatformBusinessesActivity : BaseActivity(), ProductView, CartView {
    private val productPresenter = ProductPresenter()
    private val cartPresenter = CartPresenter()
    private lateinit var popupWindow: VelveVoPopupWindow
    /**
     * Both adapters read this same list, so switching layout shows the loaded rows again without a
     * new request.
     */
    private val proList = ArrayList<ProductBean>()
    /**
     * Holds the page number of the last successful response; loadProductList always requests
     * pageIndex + 1, so 0 means the next request fetches page 1.
     */
    private var pageIndex = 0
    /**
     * True while criteria have changed or a refresh is pending; loadProductList then restarts from
     * page 1, and only a successful response clears it.
     */
    private var isClickOther = false//对筛选框、搜索框、筛选以外的参数进行修改
    /**
     * Maps productId + supplierId, joined as plain strings, to that product's index in proList;
     * for example productId "12" and supplierId "5" give the key "125".
     */
    private val map = SimpleArrayMap<String, Int>()
    private var productCondition = ""//搜索词(模糊查询)
    private var productCategoryName = ""//商品类型名称
    private var productCategoryCode = ""//商品类型id
    private var productPropertyName = ""//商品属性名称
    private var productPropertyId = ""//商品属性id
    private var productBrandName = ""//商品品牌名称
    private var productBrandId = ""//品牌id
    /**
     * start and end are sent to the filter page and the query, and onActivityResult treats them as
     * one pair.
     */
    private var start: String = ""//起始时间
    private var end: String = ""//结束时间
    /**
     * orderCondition and orderConditionType take the first and second values of the pair chosen in
     * the sort popup.
     */
    private var orderCondition = ""//排序条件
    private var orderConditionType = ""//排序方式
    /**
     * -1 means no position has been recorded; otherwise the layout toggle scrolls back to this
     * index after switching.
     */
    private var firstVisiblePosition: Int = -1
    private lateinit var mSupplierId: String
    private lateinit var mSupplierName: String
    private var mSupplierTel: String? = null
    //recycler的adapter
    private lateinit var linearAdapter: CommonAdapter<ProductBean>
    private lateinit var gridAdapter: CommonAdapter<ProductBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_platform_businesses)
        toolbarStyle(4, "DirectProListActivity")
        // The extras are read with !!, so starting this screen without them throws a
        // NullPointerException here.
        mSupplierId = intent.getStringExtra("suppliderId")!!
        mSupplierName = intent.getStringExtra("suppliderName")!!
        mSupplierTel = intent.getStringExtra("tel")!!
        // The click only acts when the chosen name differs from the current sort label, so
        // choosing the same entry again does not reload; the dismiss listener hides content_bg,
        // which the sort views show when they open the popup.
        popupWindow = initSortPopupWindow(this, R.layout.popup_window_recyclerview, 3, object : PopupWindowClick {
            override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                if (findViewById<TextView>(R.id.tv_sort_name).text != name) {
                    findViewById<TextView>(R.id.tv_sort_name).text = name
                    isClickOther = true
                    orderCondition = pair.first
                    orderConditionType = pair.second
                    loadProductList(true)
                }
            }

        }, PopupWindow.OnDismissListener { findViewById<View>(R.id.content_bg).visibility = View.GONE })
        findViewById<TextView>(R.id.store_name).text = mSupplierName
        initListener()
    }


    private fun initListener() {
        // Only ACTION_DOWN of Enter is handled, and it is consumed (returns true) even when the
        // trimmed text equals the current term, which then causes no reload; other keys and the
        // key-up fall through with false.
        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    val temp = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString().trim()
                    if (productCondition != temp) {
                        productCondition = temp
                        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.hideKeyboard()
                        isClickOther = true
                        loadProductList(true)
                    }
                    return@OnKeyListener true
                }
            }

            false
        })
        // Clearing always reloads from page 1, even if the term was already empty.
        findViewById<VelveVoEditText>(R.id.toolbar_search).setClearListener(View.OnClickListener {
            productCondition = ""
            isClickOther = true
            loadProductList(true)
        })
        // Unlike the Enter path, this text is not trimmed, and empty text returns early, so this
        // button cannot clear the search.
        findViewById<TextView>(R.id.search_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<VelveVoEditText>(R.id.toolbar_search).editText.hideKeyboard()
                val temp = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString()
                if (temp.isEmpty()) {
                    return;
                }
                productCondition = temp
                isClickOther = true
                loadProductList(true)
            }
        })


        // flag false selects the grid and true the linear list; the saved position is restored
        // afterwards so the same item stays in view across the switch.
        findViewById<VelveVoImageState>(R.id.toolbar_recycler_type).setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(flag: Boolean) {
                if (!flag) {
                    setGridRecyclerView()
                } else if (flag) {
                    setLinearRecyclerView()
                }
                if (firstVisiblePosition != -1) {
                    findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.scrollToPosition(firstVisiblePosition)
                }
            }
        })


        // Both sort views open the same popup under the tapped view and show the content_bg
        // overlay.
        findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_sort_name).setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
        }


        // Sends the current filter state to ProFilterActivity, which answers through
        // onActivityResult; the sort order and supplier are not sent.
        findViewById<TextView>(R.id.tv_filtrate).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("from", "PlatformBusinessesActivity")
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            bundle.putString("start", start)
            bundle.putString("end", end)
            jumpNewPageForResult(this, ProFilterActivity::class.java, bundle)
        }


    }

    /**
     * Attaches both presenters before any request, builds one adapter per layout over proList,
     * starts in linear mode and loads page 1 with a dialog.
     */
    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        //线性
        linearAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_plat_business_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder, t: ProductBean, position: Int) {
                // productCondition is read at bind time, so rows are drawn with the current search
                // term.
                holder.showProduct(t, cartPresenter, false, false, productCondition)
            }
        }
        gridAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_plat_business_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder, t: ProductBean, position: Int) {
                holder.showProduct(t, cartPresenter, false, false, productCondition)
            }
        }
        setLinearRecyclerView()
        loadProductList(true)
    }

    /**
     * Runs after every layout switch. The network-failure retry reloads with a dialog.
     * Pull-to-refresh sets isClickOther so the list restarts at page 1, without a dialog.
     */
    private fun setRefreshAndOnReload() {
        //重新加载
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(View.OnClickListener { loadProductList(true) })
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取可视的第一个view
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                }
            }
        })
        //加载
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isClickOther = true
                loadProductList(false)
            }
        })
    }

    /**
     * @description 设置为线性
     */
    private fun setLinearRecyclerView() {
        // The old decoration is removed first so that only the one added next applies.
        removeItemDecoration()
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(LineLinearLayoutDecoration(8F, 8F))
        //设置adapter
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(linearAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadProductList(false)
        })
        //设置白色背景
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.white)
        setRefreshAndOnReload()
    }

    /**
     * @description 设置为网格
     */
    private fun setGridRecyclerView() {
        removeItemDecoration()
        // Two columns per row.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(this, 2)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(gridAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadProductList(false)
        })
        //设置透明背景
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.transparent)
        setRefreshAndOnReload()
    }

    /**
     * @description 移除分割线
     */
    private fun removeItemDecoration() {
        // The layout setters add one decoration each, so only a count of exactly 1 is removed;
        // with any other count nothing is removed.
        if (findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.itemDecorationCount == 1) {
            findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.removeItemDecorationAt(0)
        }
    }

    /**
     * 设置产品列表
     */
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // pageIndex is taken from the response, not counted locally. Page 1 replaces proList and
        // map; later pages append. Example: with 20 rows loaded, a 10-item page 2 gives startIndex
        // 20, inserts rows 20 to 29, and adds map keys only for those indices.
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        var startIndex = 0
        if (pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            startIndex = proList.size
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, startIndex, pageDataBean.list.size)
        }
        //添加到map中，方便查询
        for (i in startIndex until proList.size) {
            //productId+supplierId
            map.put(proList[i].productId + proList[i].supplierId, i)
        }
    }

    override fun productListFailure() {
        // Passes isClickOther, which stays true after a failed new query, so a retry again starts
        // from page 1.
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
    }

    /**
     * An add event uses the first string in list as the map key and sets that row's orderQty; a
     * delete event sets orderQty to "0" for every listed key. Keys must have the productId +
     * supplierId form used to build map, and unknown keys are ignored.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "add_pro_direct_send" -> {
                val position = map[list?.get(0)]
                if (position != null) {
                    val productBean = proList[position]
                    productBean.orderQty = orderQty
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(position)
                }
            }
            "delete_pro_direct_send" -> {
                // list is dereferenced with !!, so a delete event with a null list throws.
                list!!.forEach { productId ->
                    val position = map[productId]
                    if (position != null) {
                        val productBean = proList[position]
                        productBean.orderQty = "0"
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Runs before every request, so the filter label and icon turn red whenever isFilterd is true.
     */
    private fun setFilterState() {
        if (isFilterd()) {
            findViewById<TextView>(R.id.filtrate_tv).setTextColor(resources.getColor(R.color.colorRed))
            findViewById<ImageView>(R.id.filtrate_iv).setImageResource(R.mipmap.pro_filter_selected)
        } else {
            findViewById<TextView>(R.id.filtrate_tv).setTextColor(resources.getColor(R.color.tv_text_3))
            findViewById<ImageView>(R.id.filtrate_iv).setImageResource(R.mipmap.pro_filter)
        }
    }

    /**
     * Counts the search term, brand, property and category as a filter; the dates and the sort
     * order do not change the indicator.
     */
    fun isFilterd() = !TextUtils.isEmpty(productCondition) || !TextUtils.isEmpty(
            productBrandId) || !TextUtils.isEmpty(productPropertyId) || !TextUtils.isEmpty(productCategoryCode)


    /**
     * requestCode and resultCode are not checked; any non-null result is read, and each extra must
     * be present or !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        val tempProductCondition = data.getStringExtra("productCondition")!!
        // The names are stored unconditionally, but only changes to the term, ids or dates set
        // isClickOther.
        productCategoryName = data.getStringExtra("productCategoryName")!!
        val tempProductCategoryCode = data.getStringExtra("productCategoryCode")!!
        productBrandName = data.getStringExtra("productBrandName")!!
        val tempProductBrandId = data.getStringExtra("productBrandId")!!
        productPropertyName = data.getStringExtra("productPropertyName")!!
        val tempProductPropertyId = data.getStringExtra("productPropertyId")!!
        val tempStart = data.getStringExtra("start")!!
        val tempEnd = data.getStringExtra("end")!!
        if (productCondition != tempProductCondition) {//再次判断，属性是否更改
            isClickOther = true
            productCondition = tempProductCondition
            // Keeps the search box showing the term chosen on the filter page.
            findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText(productCondition)
        }
        if (productCategoryCode != tempProductCategoryCode) {//再次判断，属性是否更改
            isClickOther = true
            productCategoryCode = tempProductCategoryCode
        }
        if (productBrandId != tempProductBrandId) {//再次判断，属性是否更改
            isClickOther = true
            productBrandId = tempProductBrandId
        }
        if (productPropertyId != tempProductPropertyId) {//再次判断，属性是否更改
            isClickOther = true
            productPropertyId = tempProductPropertyId
        }
        // Changing either date alone is enough to replace both.
        if (tempStart != start || tempEnd != end) {//再次判断，属性是否更改
            isClickOther = true
            start = tempStart
            end = tempEnd
        }
        // isClickOther may already be true from an earlier failed load, in which case this reloads
        // even when nothing changed.
        if (isClickOther) {
            loadProductList(true)
        }
    }

    /**
     * When criteria changed, paging and the saved scroll position are reset before the request.
     * Example: after page 3 with no changes it asks for page 4, while after a sort change it asks
     * for page 1.
     */
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {//是否对搜索框、筛选框其他地方有操作
            pageIndex = 0
            firstVisiblePosition = -1
        }
        setFilterState()
        productPresenter.productList(
                "http://api.shop.example/product/supplier/list/",
                pageIndex + 1, 0, productCondition, productCategoryCode, productPropertyId, productBrandId,
                orderCondition, orderConditionType,
                "", start, end,
                mSupplierId, "", "", "", "", "", "",
                isShowDialog)
    }

}
