/*
 * Lists one supplier's products page by page, with keyword search, a sort popup, a separate filter
 * screen and a switch between a one-column and a two-column layout. Every trigger updates the
 * query fields and calls loadProductList, which restarts at page 1 when isClickOther is set.
 * productListSuccess replaces or appends to proList, which both adapters share, and extends the
 * map from product-plus-supplier key to row index. receive uses that map to change a row's order
 * quantity in place. The presenters are attached in doTimeTask, which also issues the first load.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.database.SHistoryPresenter
import com.erp.ccb.database.SHistoryView
import com.erp.ccb.util.initSortPopupWindow
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R

/**
 * Key under which the caller passes the supplier id; onCreate reads the same literal string
 * directly rather than the constant.
 */
const val BUNDLE_DIR_SUPPLIER_ID = "suppliderId"//供应商id

/**
 * Key for the supplier name, read in onCreate the same way.
 */
const val BUNDLE_DIR_SUPPLIER_NAME = "suppliderName"//供应商姓名

class DirectProListActivity : BaseActivity(), ProductView, CartView, SHistoryView {
    /**
     * Last page number reported by the server; 0 makes the next load ask for page 1.
     */
    private var pageIndex = 0
    private lateinit var gridAdapter: CommonAdapter<ProductBean>
    private lateinit var linearAdapter: CommonAdapter<ProductBean>
    private lateinit var popupWindow: VelveVoPopupWindow
    /**
     * Set by a new search, sort, filter, tab change or refresh, so the next loadProductList starts
     * again at page 1. Only productListSuccess clears it, and productListFailure passes it on to
     * the list view.
     */
    private var isClickOther = false
    private val productPresenter = ProductPresenter()
    private val cartPresenter = CartPresenter()
    private val mSHistoryPresenter = SHistoryPresenter()
    /**
     * Backing list shared by both adapters, so switching layout needs no reload.
     */
    private val proList = mutableListOf<ProductBean>()
    /**
     * Maps productId concatenated with supplierId to a row index in proList; productId "A" with
     * supplierId "B" gives the key "AB". Cleared with page 1 and extended for each appended page.
     */
    private val map = SimpleArrayMap<String, Int>()

    private var productCondition = ""
    private var productCategoryName = ""
    private var productCategoryCode = ""
    private var productPropertyName = ""
    private var productPropertyId = ""
    private var productBrandName = ""
    private var productBrandId = ""
    private var productSupplierName = ""
    private var productSupplierId = ""
    private var newProductFlag = "0"
    private var orderCondition = ""
    private var orderConditionType = ""

    /**
     * First visible row, saved when scrolling stops; -1 means none. Restored after a layout switch
     * and reset to -1 when a new query starts.
     */
    private var firstVisiblePosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_pro_list)
        toolbarStyle(4, "DirectProListActivity")

        // A missing extra becomes an empty string, so the request then carries an empty supplier
        // id.
        productSupplierId = intent.getStringExtra("suppliderId") ?: ""
        productSupplierName = intent.getStringExtra("suppliderName") ?: ""

        // The popup hands back a code pair and a display name. Choosing the name already shown
        // does nothing; a new choice stores the pair as orderCondition and orderConditionType and
        // reloads from page 1. Dismissing it hides the content_bg overlay that the sort views
        // show.
        popupWindow = initSortPopupWindow(this@DirectProListActivity, R.layout.popup_window_recyclerview,
                3, object : PopupWindowClick {
            override fun click(code: Pair<String, String>, name: String, anyAttach: Any?) {
                val tvName = findViewById<TextView>(R.id.tv_sort_name)
                if (tvName.text != name) {
                    findViewById<TextView>(R.id.tv_sort_name).text = name
                    isClickOther = true
                    orderCondition = code.first
                    orderConditionType = code.second
                    loadProductList(true)
                }
            }
        }, PopupWindow.OnDismissListener {
            findViewById<View>(R.id.content_bg).visibility = View.GONE
        })
        initListener()
    }

    private fun initListener() {
        // Only the Enter key's down event is acted on, and it is consumed even when nothing
        // changes; other keys and Enter's up event return false. A search runs only for trimmed
        // text that is non-empty and differs from the current condition, and that text is also
        // saved to the search history.
        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    val etCode = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString().trim()

                    if (etCode.isNotEmpty() && etCode != productCondition) {
                        productCondition = etCode

                        mSHistoryPresenter.addHistory(productCondition)

                        hideKeyboard(this@DirectProListActivity.findViewById<VelveVoEditText>(R.id.toolbar_search).editText)
                        isClickOther = true
                        loadProductList(true)
                    }
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }

        // Clearing the box drops the search text and reloads from page 1.
        findViewById<VelveVoEditText>(R.id.toolbar_search).setClearListener(View.OnClickListener {
            productCondition = ""
            isClickOther = true
            loadProductList(true)
        })

        // Unlike Enter, the search button uses the text untrimmed, reloads even when it equals the
        // current condition and saves nothing to the history. Empty text does nothing.
        findViewById<TextView>(R.id.search_tv).setOnClickListener {
            hideKeyboard(findViewById<VelveVoEditText>(R.id.toolbar_search).editText)

            val searchText = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString()

            if (searchText.isEmpty()) {
                return@setOnClickListener
            }
            productCondition = searchText

            isClickOther = true
            loadProductList(true)
        }

        // Unchecked shows the two-column grid and checked shows the linear list. The saved first
        // visible row is then scrolled to, so the same products stay in view.
        findViewById<VelveVoImageState>(R.id.toolbar_recycler_type).setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                if (!isChecked) {
                    setGridRecyclerView()
                } else if (isChecked) {
                    setLinearRecyclerView()
                }
                if (firstVisiblePosition != -1) {
                    findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.scrollToPosition(firstVisiblePosition)
                }
            }
        })

        // Both sort views open the popup below the tapped view and show the content_bg overlay,
        // which the popup's dismiss listener hides again.
        findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_sort_name).setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
        }

        // Sends every current search and filter value to the filter screen; its answer comes back
        // in onActivityResult.
        findViewById<TextView>(R.id.tv_filtrate).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("from", "DirectProListActivity")
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            bundle.putString("productSupplierId", productSupplierId)
            bundle.putString("productSupplierName", productSupplierName)
            jumpNewPageForResult(this@DirectProListActivity, ProFilterActivity::class.java, bundle)
        }

        // Any tab change first clears the search and all filters, including the supplier taken
        // from the intent. It then sets newProductFlag to "0" for rb_1 or "1" for rb_2 and reloads
        // page 1.
        findViewById<RadioGroup>(R.id.toolbar_rg).setOnCheckedChangeListener { _, checkedId ->
            resetFilter()
            when (checkedId) {
                R.id.rb_1 -> {
                    newProductFlag = "0"
                }
                R.id.rb_2 -> {
                    newProductFlag = "1"
                }
            }

            isClickOther = true
            loadProductList(true)
        }
    }

    /**
     * orderCondition and orderConditionType are left as they are, so the chosen sort survives a
     * reset.
     */
    private fun resetFilter() {
        productCondition = ""
        newProductFlag = ""
        productCategoryName = ""
        productCategoryCode = ""
        productPropertyName = ""
        productPropertyId = ""
        productBrandName = ""
        productBrandId = ""
        productSupplierName = ""
        productSupplierId = ""
    }


    /**
     * The presenters are attached before the first request so that its callbacks reach this view.
     * Both adapters are built over the same proList, the linear layout is installed first, and
     * page 1 is then requested with a dialog.
     */
    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        mSHistoryPresenter.attachView(this)

        linearAdapter = object : CommonAdapter<ProductBean>(this@DirectProListActivity, R.layout.recycler_item_direct_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                // productCondition is read at bind time, so rows bound after a new search get the
                // new text.
                holder!!.showProduct(product!!, cartPresenter, hadDeleted = false, productCondition = productCondition)
            }
        }


        gridAdapter = object : CommonAdapter<ProductBean>(this@DirectProListActivity, R.layout.recycler_item_direct_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                holder!!.showProduct(product!!, cartPresenter, hasEdited = false, hadDeleted = false, productCondition = productCondition)
            }
        }


        setLinearRecyclerView()

        loadProductList(true)

    }

    /**
     * Wires the failure reload, scroll tracking and pull-to-refresh on the list; both layout
     * setters call it after installing their adapter.
     */
    private fun setRefreshAndOnReload() {
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener {
            loadProductList(true)
        }

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast holds in both layouts, because GridLayoutManager extends
                    // LinearLayoutManager.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                }
            }
        })

        findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)

        (findViewById(R.id.recycler) as VelveVoRecyclerView).setOnRefreshListener {
            isClickOther = true
            loadProductList(false)
        }
    }

    /**
     * The previous decoration is removed first so that exactly one stays attached, which
     * removeItemDecoration relies on. Load more asks for the next page without a dialog.
     */
    private fun setLinearRecyclerView() {
        removeItemDecoration()
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(this@DirectProListActivity)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(LineLinearLayoutDecoration(8.0f, 8.0f))
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(linearAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadProductList(false)
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.white)

        setRefreshAndOnReload()
    }

    private fun setGridRecyclerView() {
        removeItemDecoration()
        // Two columns; the zero-spacing grid decoration replaces the line divider.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(this@DirectProListActivity, 2)

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(gridAdapter, LoadMoreWrapper.OnLoadMoreListener {
            loadProductList(false)
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.transparent)

        setRefreshAndOnReload()
    }

    /**
     * Removes a decoration only when exactly one is present, which is the state both layout
     * setters leave behind.
     */
    private fun removeItemDecoration() {
        if (findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.itemDecorationCount == 1) {
            findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.removeItemDecorationAt(0)
        }
    }

    /**
     * Takes the page number from the response. Page 1 replaces proList and the map, and a later
     * page appends and notifies only the inserted range. For example, page 1 with 20 items maps
     * rows 0 to 19; page 2 with 15 then sets start to 20 and maps rows 20 to 34.
     */
    override fun productListSuccess(pageData: PageDataBean<ProductBean>) {
        pageIndex = pageData.pageIndex
        isClickOther = false
        val start: Int
        if (pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageData.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageData.totalPage, pageIndex)
            start=0
        } else {
            start = proList.size
            proList.addAll(pageData.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(pageData.totalPage, pageIndex, start, pageData.list.size)
        }

        for (i in start until proList.size) {
            map.put(proList[i].productId + proList[i].supplierId, i)
        }
        // water_mark_cl is shown only while at least one product is listed.
        findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = if (proList.size > 0)
            View.VISIBLE
        else View.GONE
    }

    override fun productListFailure() {
        // isClickOther is still true after a failed new query, since only success clears it.
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
    }

    /**
     * For add_pro_direct_send, the first string is looked up as a map key, so it must be the
     * productId followed by the supplierId, and count becomes that row's orderQty. A key whose row
     * is not loaded is ignored.
     */
    override fun receive(type: String, list: List<String>?, count: String, position: Int, any: Any?) {
        super.receive(type, list, count, position, any)

        when (type) {
            "add_pro_direct_send" -> {
                val index = map[list?.get(0)]

                if (index != null) {
                    proList[index].orderQty = count
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(index)
                }
            }
            "delete_pro_direct_send" -> {
                // Each product id, with the supplier id passed in any, keys a row reset to a
                // quantity of "0"; rows not loaded are skipped.
                list!!.forEach {
                    val index = map[it + any]

                    if (index != null) {
                        proList[index].orderQty = "0"
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Turns the filter label red with the selected icon while isFilterd is true. A supplier id
     * from the intent counts here, so a supplier list opens already marked as filtered.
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

    fun isFilterd(): Boolean {
        return !TextUtils.isEmpty(productCondition) || !TextUtils.isEmpty(productBrandId)
                || !TextUtils.isEmpty(productPropertyId) || !TextUtils.isEmpty(productCategoryCode)
                || !TextUtils.isEmpty(productSupplierId)
    }

    /**
     * requestCode and resultCode are not checked, so any result that carries data is applied, and
     * each extra read must be present because every one is unwrapped with !!. Names are copied as
     * given. The search text and each id set isClickOther only when they differ, so page 1 reloads
     * only if something changed or isClickOther was already set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val newProductCondition = data.getStringExtra("productCondition")!!
            val newProductCategoryName = data.getStringExtra("productCategoryName")!!
            val newProductCategoryCode = data.getStringExtra("productCategoryCode")!!
            productCategoryName = newProductCategoryName
            val newProductBrandName = data.getStringExtra("productBrandName")!!
            val newProductBrandId = data.getStringExtra("productBrandId")!!
            productBrandName = newProductBrandName
            val newProductPropertyName = data.getStringExtra("productPropertyName")!!
            val newProductPropertyId = data.getStringExtra("productPropertyId")!!
            productPropertyName = newProductPropertyName
            val newProductSupplierName = data.getStringExtra("productSupplierName")!!
            val newProductSupplierId = data.getStringExtra("productSupplierId")!!
            productSupplierName = newProductSupplierName


            if (productCondition != newProductCondition) {
                isClickOther = true
                productCondition = newProductCondition
                // Keeps the search box in step with a search text changed on the filter screen.
                findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText(productCondition)
            }

            if (productCategoryCode != newProductCategoryCode) {
                isClickOther = true
                productCategoryCode = newProductCategoryCode
            }

            if (productBrandId != newProductBrandId) {
                isClickOther = true
                productBrandId = newProductBrandId
            }

            if (productPropertyId != newProductPropertyId) {
                isClickOther = true
                productPropertyId = newProductPropertyId
            }

            if (productSupplierId != newProductSupplierId) {
                isClickOther = true
                productSupplierId = newProductSupplierId
            }

            if (isClickOther) {
                loadProductList(true)
            }
        }
    }

    /**
     * Requests page pageIndex + 1: after page 3 has loaded, load more asks for page 4, while a new
     * query first resets pageIndex to 0 and so asks for page 1. The filter label is updated before
     * the request, and the sort pair is sent along with the filters; the empty strings fill
     * parameters this screen does not set.
     */
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            pageIndex = 0
            firstVisiblePosition=-1
        }

        setFilterState()

        productPresenter.productList("http://api.store.example/product/supplier/list/", pageIndex + 1, 0, productCondition,
                productCategoryCode, productPropertyId, productBrandId, orderCondition, orderConditionType,
                "", "", "", productSupplierId, "", "",
                "", "", "", "",
                isShowDialog)
    }

}
