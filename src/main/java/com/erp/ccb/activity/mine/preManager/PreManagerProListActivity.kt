/*
 * Pages through the products offered under one reserve activity in a two-column grid, with
 * keyword, scan and filter search and inline order-quantity buttons. doTimeTask attaches the
 * presenter and requests the activity list; preOrdActivitySuccess either asks the user to pick an
 * activity or takes the only one. loadProductList then requests page pageIndex + 1 with the
 * current keyword and filter ids. isClickOther marks a new query: it resets pageIndex so the
 * response is page 1 and replaces list, while load-more appends. map holds each reserveProductId's
 * row index so receive and preOrdCartSuccess can update single rows.
 */
package com.erp.ccb.activity.mine.preManager

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.VelveVoNetworkFail
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrdActivityBean
import com.velvevo.erp.ccb.PreOrdCartBean
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.activity.mine.onlycode.OCScanActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initPreOrderCartButton
import com.erp.ccb.util.initReservePopupWindow
import com.erp.ccb.util.checkPermissionDialog
import com.belteno.ccb.R

const val ACTIVITY_FROM_PRE_PRO_LIST = "PreManagerProListActivity"
const val IS_BACK = "is_back"

class PreManagerProListActivity : BaseActivity(), PreOrderView,ProductView {
    /**
     * Set when the next load starts a new query. loadProductList then resets pageIndex, a
     * successful page clears the flag, and the failure path passes it to the recycler.
     */
    private var isClickOther = false
    /**
     * Index of the last page received; the next request asks for pageIndex + 1, so 0 means page 1.
     */
    private var pageIndex: Int = 0
    /**
     * Assigned only in preOrdActivitySuccess when activities exist, so the activity-row click
     * needs that call to have happened first.
     */
    private lateinit var reservePopupWindow: VelveVoPopupWindow
    val preManagerPresenter = PreManagerPresenter()
    var reserveId = ""
    private var reserveName = ""
    /**
     * Search keyword; the search box, the scan result and the filter screen result can all set it.
     */
    var productCondition = ""
    //公共参数
    private var productCategoryName = ""
    /**
     * The names are only sent to the filter screen so it can show the current choices; the code
     * and ids are what loadProductList sends.
     */
    private var productCategoryCode = ""
    private var productPropertyName = ""
    private var productPropertyId = ""
    private var productBrandName = ""
    private var productBrandId = ""

    /**
     * Grows page by page as the adapter's data; it is replaced only when page 1 arrives.
     */
    private val list = ArrayList<ProductBean>()
    private var playList = ArrayList<PreOrdActivityBean>()
    /**
     * Maps reserveProductId to row index in list; it is rebuilt after every page.
     */
    private val map = SimpleArrayMap<String, Int>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pre_manager_pro_list)
        toolbarStyle(8)
        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.hint = "编号/名称/系列编号/条码后6位"

        // Search stays hidden until an activity is selected, because product requests need a
        // reserveId.
        initSearchVisble(false)
    }

    /**
     * Attaches the view and wires the listeners and the grid before the activity request whose
     * callback loads the first page.
     */
    override fun doTimeTask() {
        preManagerPresenter.attachView(this)
        initListener()
        initRecycler()
        preManagerPresenter.preOrdActivity("https://api.vendor.example/reserve/list/")
    }

    private fun initListener() {
        findViewById<VelveVoNetworkFail>(R.id.network_fail).setOnReloadListener {
            preManagerPresenter.preOrdActivity("https://api.vendor.example/reserve/list/")
        }

        // Only Enter's down event searches and is consumed, so the up event cannot search a second
        // time.
        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    val searchKeyword = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString().trim()
                    // The keyword and isClickOther are updated before the empty-layer check, so
                    // they remain in effect even when no request is sent.
                    if (productCondition != searchKeyword) {
                        productCondition = searchKeyword
                        val etSearch = findViewById<VelveVoEditText>(R.id.toolbar_search).editText
                        etSearch.hideKeyboard()
                        isClickOther = true
                        if (findViewById<ImageView>(R.id.empty).visibility == View.VISIBLE) {
                            return@setOnKeyListener true
                        }
                        loadProductList()
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        // Clearing always resets the keyword and marks a new query; the reload runs only while the
        // empty layer is hidden.
        findViewById<VelveVoEditText>(R.id.toolbar_search).setClearListener {
            productCondition = ""
            isClickOther = true
            if (findViewById<ImageView>(R.id.empty).visibility == View.VISIBLE) {
                return@setClearListener
            }
            val etSearch = findViewById<VelveVoEditText>(R.id.toolbar_search).editText
            etSearch.hideKeyboard()
            this.loadProductList()
        }

        // The search text button behaves like Enter, including skipping an unchanged keyword.
        findViewById<TextView>(R.id.search_tv).setOnClickListener {
            val searchKeyword = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString().trim()
            if (productCondition != searchKeyword) {
                productCondition = searchKeyword
                val etSearch = findViewById<VelveVoEditText>(R.id.toolbar_search).editText
                etSearch.hideKeyboard()
                isClickOther = true
                if (findViewById<ImageView>(R.id.empty).visibility == View.VISIBLE) {
                    return@setOnClickListener
                }
                this.loadProductList()
            }
        }

        //扫描
        findViewById<ImageView>(R.id.toolbar_scan).setOnClickListener {
            // The lambda given to checkPermissionDialog requests CAMERA; only onGranted opens the
            // scanner under request code 1, which onActivityResult handles.
            checkPermissionDialog(
                    this,
                    Manifest.permission.CAMERA,
                    "打开”扫一扫“功能，需要开启您的相机权限。") {
                checkPermission(this, arrayOf(Manifest.permission.CAMERA), object : PermissionCallback() {
                    override fun onGranted() {
                        super.onGranted()
                        val bundle = Bundle()
                        // This key has the same value as the IS_BACK constant.
                        bundle.putBoolean("is_back", true)
                        jumpNewPageForResult(this@PreManagerProListActivity, OCScanActivity::class.java, bundle, 1)
                    }

                    override fun onDenied(code: Int) {
                        super.onDenied(code)
                        showToast("未授予相机权限")
                    }
                })
            }
        }

        //顶部活动条件选择
        findViewById<RelativeLayout>(R.id.pre_order_list_kind_rl).setOnClickListener {
            if (reservePopupWindow.popupWindow.isShowing) {
                reservePopupWindow.popupWindow.dismiss()
                return@setOnClickListener
            }
            showReservePopupWindow()
        }
        //跳转筛选
        findViewById<RelativeLayout>(R.id.pre_order_screen_stock_filter_rl).setOnClickListener {
            // Sends the current keyword and every filter name and id so ProFilterActivity starts
            // from them; the result comes back under request code 2.
            val bundle = Bundle()
            bundle.putString("from", this::class.java.simpleName)
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            jumpNewPageForResult(this@PreManagerProListActivity, ProFilterActivity::class.java, bundle, 2)
        }

    }



    private fun initRecycler() {
        val normalAdapter = object : CommonAdapter<ProductBean>(
                this,
                R.layout.recycler_item_pre_manager_pro_list,
                PUBLIC_IMAGE_LOADER,
                list
        ) {
            // Every cell sets image, highlighted name, minimum quantity, rate and price; the
            // explanation line's visibility is set on both branches because cells are recycled.
            override fun convert(holder: ViewHolder, t: ProductBean, position: Int) {

                holder.initImageData(R.id.adapter_collection_gridview_iv, t.imgUrl)
                val tv = holder.getView<TextView>(R.id.adapter_collection_gridview_name_tv)
                // Highlights the keyword inside the product name, so the text depends on
                // productCondition at bind time.
                tv.changeTextColor(t.productName, productCondition)
                holder.setText(R.id.adapter_collection_gridview_min_min_num, t.minOrderQty)
                holder.setText(R.id.adapter_collection_gridview_percent_tv, "${t.depositRate}%")
                holder.setText(R.id.adapter_collection_gridview_bid_price_tv, this@PreManagerProListActivity.formatMoney(t.taxPrice))
                if (t.reserveExplain.isNotEmpty()) {
                    holder.getView<TextView>(R.id.pro_explain).visibility = View.VISIBLE
                    holder.setText(R.id.pro_explain, t.reserveExplain)
                } else {
                    holder.getView<TextView>(R.id.pro_explain).visibility = View.GONE
                }

                initPreOrderCartButton(
                        this@PreManagerProListActivity,
                        holder,
                        t.orderQty,
                        preManagerPresenter,
                        t.reserveProductId,
                        t,reserveId,position
                )
                // Opens the product detail with this row's reserveId, reserveProductId and
                // position.
                holder.setItemOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("from", "PreOrdProductActivity")
                    bundle.putString("reserveId", reserveId)
                    bundle.putString("reserveProductId", t.reserveProductId)
                    bundle.putInt("position", position)
                    jumpNewPage(this@PreManagerProListActivity, PreProductDetailActivity::class.java, bundle)
                }
            }

        }
        // Two columns per row.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(this, 2)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f))
        // Load-more leaves isClickOther false, so pageIndex is kept and the next page is appended
        // without a dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(normalAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                this@PreManagerProListActivity.loadProductList(false)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
        // Pull-to-refresh marks a new query, so paging restarts at page 1 without a dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener {
            isClickOther = true
            this@PreManagerProListActivity.loadProductList(false)
        }
        // Retrying after a failure keeps the current paging state and shows the dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener {
            this@PreManagerProListActivity.loadProductList()
        }
    }

    /**
     * Shows the network-failure layer, whose reload button repeats the activity request.
     */
    override fun preOrdActivityFail() {
        super.preOrdActivityFail()
        if (findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility == View.GONE) {
            findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility = View.VISIBLE
        }
    }

    private fun initSearchVisble(isShow: Boolean) {
        val visible = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<VelveVoEditText>(R.id.toolbar_search).visibility = visible
        findViewById<TextView>(R.id.search_tv).visibility = visible
        findViewById<ImageView>(R.id.toolbar_scan).visibility = visible
    }

    /**
     * With more than one activity the picker opens; with exactly one, it is taken at once and its
     * first page loaded; with none, the empty layer is shown.
     */
    override fun preOrdActivitySuccess(mList: MutableList<PreOrdActivityBean>, isShowDialog: Boolean) {
        super.preOrdActivitySuccess(mList, isShowDialog)

        if (findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility == View.VISIBLE) {
            findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility = View.GONE
        }

        playList.clear()
        this.playList.addAll(mList)
        if (playList.isNotEmpty()) {
            if (findViewById<ConstraintLayout>(R.id.pre_screen_rl).visibility == View.GONE) {
                findViewById<ConstraintLayout>(R.id.pre_screen_rl).visibility = View.VISIBLE
            }
            this.reservePopupWindow = initReservePopupWindow(this, object : PopupWindowClick {
                override fun click(pair: Pair<String, String>, name: String, t: Any?) {
                    // Picking a different activity reveals the date and filter rows, shows search
                    // and loads page 1; the keyword and filters are kept. Picking the current one
                    // again does nothing.
                    if (reserveId != pair.first) {
                        isClickOther = true
                        this@PreManagerProListActivity.reserveId = pair.first
                        this@PreManagerProListActivity.reserveName = pair.second
                        findViewById<TextView>(R.id.pre_order_list_kind).text = pair.second

                        // The date and filter rows are revealed together, and only while the date
                        // row is still hidden.
                        if (findViewById<RelativeLayout>(R.id.pre_order_list_date_rl).visibility == View.GONE) {
                            this@PreManagerProListActivity.findViewById<RelativeLayout>(R.id.pre_order_list_date_rl).visibility = View.VISIBLE
                            this@PreManagerProListActivity.findViewById<RelativeLayout>(R.id.pre_order_screen_stock_filter_rl).visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.pre_order_list_date).text = name

                        initSearchVisble(true)
                        loadProductList()
                    }

                }
            }, PopupWindow.OnDismissListener {
                findViewById<View>(R.id.content_bg).visibility = View.GONE
                this@PreManagerProListActivity.findViewById<TextView>(R.id.pre_order_list_kind).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.pre_select_down), null)
            }, mList)
            // For example, 3 activities open the picker and leave the grid empty until one is
            // picked.
            if (mList.size > 1) {
                showReservePopupWindow()
            } else {

                initSearchVisble(true)
                isClickOther = true
                reserveId = mList[0].id
                reserveName = mList[0].name
                findViewById<TextView>(R.id.pre_order_list_kind).text = reserveName

                if (findViewById<RelativeLayout>(R.id.pre_order_list_date_rl).visibility == View.GONE) {
                    this@PreManagerProListActivity.findViewById<RelativeLayout>(R.id.pre_order_list_date_rl).visibility = View.VISIBLE
                    this@PreManagerProListActivity.findViewById<RelativeLayout>(R.id.pre_order_screen_stock_filter_rl).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.pre_order_list_date).text = mList[0].endDate
                loadProductList()
                this@PreManagerProListActivity.findViewById<TextView>(R.id.pre_order_list_kind).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.pre_select_down), null)
            }
        } else {
            // The empty layer also blocks the search listeners from requesting.
            findViewById<ImageView>(R.id.empty).visibility = View.VISIBLE
        }

    }

    private fun showReservePopupWindow() {
        // With a single activity there is nothing to choose, so the picker never opens.
        if (playList.size == 1) {
            return
        }
        val main = findViewById<ConstraintLayout>(R.id.pre_screen_rl)
        reservePopupWindow.showAsDropDown(main, 0, 0)
        this@PreManagerProListActivity.findViewById<TextView>(R.id.pre_order_list_kind).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.pre_select_up), null)
        this@PreManagerProListActivity.findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
    }


    private fun loadProductList(isShowDialog: Boolean = true) {
        // Without an activity the request is skipped, a toast is shown and any running refresh
        // spinner is stopped.
        if (reserveId.isEmpty()) {
            var failStr = getString(R.string.pre_order_reserveId_null)
            showToast(failStr)
            if (findViewById<VelveVoRecyclerView>(R.id.recycler).isRefreshing) {
                findViewById<VelveVoRecyclerView>(R.id.recycler).isRefreshing = false
            }
            return
        }
        // A new query restarts paging: pageIndex 0 makes the request ask for page 1; otherwise,
        // after page 2 it asks for page 3.
        if (isClickOther) {
            pageIndex = 0
        }
        if (this.reserveId.isEmpty()) {
            showToast("请先选择预订活动")
            return
        }
        // The request carries the keyword, category code, property id, brand id and reserveId; the
        // trailing lambda passed to the presenter reports failure to the recycler.
        preManagerPresenter.productPreList("https://api.vendor.example/reserve/productList/", pageIndex + 1, 0, productCondition, productCategoryCode, productPropertyId, productBrandId, reserveId,isShowDialog
        ) {
            this@PreManagerProListActivity.findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
        }
    }

    /**
     * Page 1 replaces list and clears map. Later pages append and notify only the inserted range:
     * 20 rows plus 20 more inserts at position 20 with count 20.
     */
    override fun productPreListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        super.productPreListSuccess(pageDataBean)
        isClickOther = false
        pageIndex = pageDataBean.pageIndex
        if (this@PreManagerProListActivity.pageIndex == 1) {
            list.clear()
            this@PreManagerProListActivity.map.clear()
            list.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            val positionStart = list.size
            list.addAll(pageDataBean.list)
            this@PreManagerProListActivity.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(pageDataBean.totalPage, this@PreManagerProListActivity.pageIndex, positionStart, pageDataBean.list.size)
        }
        // Every row is indexed again, not just the new ones; a later duplicate reserveProductId
        // overwrites the earlier index.
        var i = 0
        while (i < list.size) {
            this@PreManagerProListActivity.map.put(list[i].reserveProductId, i)
            ++i
        }
    }

    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "change_pre_order_product_order_qty" -> {
                // Only rows on pages already loaded are found; an unknown id is ignored.
                val position = map[proIdList!![0]]
                if (position != null) {
                    list[position].orderQty = orderQty
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(position)
                }
            }
            "change_order_pre_cart" -> {
                // A cart change restarts paging from page 1 without a dialog.
                isClickOther = true
                this@PreManagerProListActivity.loadProductList(false)
            }

            "NOTIFY_PRE_CLEAR_SERISE_ALL", "NOTIFY_PRE_ADD_CART_MORE" -> {
                // Bulk add or clear notifications carry product ids. Each matching row gets
                // orderQty, or "0" when orderQty is empty, and then every row rebinds.
                if (proIdList != null) {
                    if (proIdList.isNotEmpty()) {
                        list.forEach { product ->
                            proIdList.forEach { id ->
                                if (id == product.reserveProductId) {
                                    if (orderQty.isEmpty()) {
                                        product.orderQty = "0"
                                    } else {
                                        product.orderQty = orderQty
                                    }
                                }
                            }
                        }
                        findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
                    }
                }
            }

        }
    }

    override fun preOrdCartSuccess(preOrdCartBean: PreOrdCartBean, position: Int) {
        super.preOrdCartSuccess(preOrdCartBean, position)
        // position indexes list directly, so it must still point at the same product that was
        // changed.
        list[position].orderQty = preOrdCartBean.orderQty
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch marks a new query only when a value actually changed and reloads only in
        // that case, so an unchanged scan or filter result sends nothing.
        if (data != null) {
            when (requestCode) {
                1 -> {
                    // The scanned value becomes the keyword and is shown in the search box.
                    val oc_value = data.getStringExtra("oc_value")!!
                    if (productCondition != oc_value) {
                        isClickOther = true
                        productCondition = oc_value
                        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText(productCondition)
                    }
                    if (isClickOther) {
                        loadProductList()
                    }
                }
                2 -> {
                    // Names are stored as returned because they only feed the filter screen; the
                    // keyword, code and ids are compared to decide on a reload. For example, if
                    // only the brand id changes, isClickOther turns true and page 1 reloads with
                    // the new brand.
                    val productCondition = data.getStringExtra("productCondition")!!
                    productCategoryName = data.getStringExtra("productCategoryName")!!
                    val productCategoryCode = data.getStringExtra("productCategoryCode")!!
                    productBrandName = data.getStringExtra("productBrandName")!!
                    val productBrandId = data.getStringExtra("productBrandId")!!
                    productPropertyName = data.getStringExtra("productPropertyName")!!
                    val productPropertyId = data.getStringExtra("productPropertyId")!!

                    if (this.productCondition != productCondition) {
                        isClickOther = true
                        this.productCondition = productCondition
                        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText(this.productCondition)
                    }
                    if (this.productCategoryCode != productCategoryCode) {
                        isClickOther = true
                        this.productCategoryCode = productCategoryCode
                    }
                    if (this.productBrandId != productBrandId) {
                        isClickOther = true
                        this.productBrandId = productBrandId
                    }
                    if (this.productPropertyId != productPropertyId) {
                        isClickOther = true
                        this.productPropertyId = productPropertyId
                    }
                    if (isClickOther) {
                        loadProductList()
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detached after the base cleanup so that late responses no longer reach this view.
        preManagerPresenter.detachView()
    }


}
