/*
 * Shows a paged product list for one supplier, switchable between a one-column list and a
 * two-column grid, with keyword search, a sort popup, results from a filter screen and a
 * collapsible supplier contact header. Every query change goes through loadProductList, which uses
 * isClickOther to decide whether to restart at page one. productListSuccess then either replaces
 * or extends proList and rebuilds map, which links productId plus supplierId to a row position.
 * Cart changes reported to receive are looked up through that map so only the affected rows are
 * redrawn. The presenters are attached in doTimeTask and detached in onDestroy.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.createMsgDialog
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.initDirectSendCartButton
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.initSortPopupWindow
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_supplier_pro_list.*

class SupplierProListActivity : BaseActivity(), ProductView, CartView {
    // Both adapters are built in doTimeTask over the same proList, so switching layout swaps the
    // adapter without copying any data.
    private lateinit var linearAdapter: CommonAdapter<ProductBean>
    private lateinit var gridAdapter: CommonAdapter<ProductBean>
    // Last page number reported by the server. Requests always ask for pageIndex + 1, so 0 means
    // the next load fetches page 1.
    private var pageIndex = 0
    private val productPresenter = ProductPresenter()
    // Handed to initDirectSendCartButton for every bound row, so each cart button reports through
    // this presenter.
    val cartPresenter = CartPresenter()
    private lateinit var popupWindow: VelveVoPopupWindow
    // Set to true when search, sort, filter, clear or pull-to-refresh changes the query.
    // loadProductList then restarts from page 1, and only productListSuccess sets it back to
    // false.
    private var isClickOther: Boolean = false
    private val proList = ArrayList<ProductBean>()
    // Key is productId followed directly by supplierId as text, and the value is the index in
    // proList. For example, productId "12" with supplierId "3" is stored under "123".
    private val map = androidx.collection.SimpleArrayMap<String, Int>()
    //商品条件查询条件
    var productCondition = ""
    //商品分类名称
    private var productCategoryName = ""
    //分类id
    private var productCategoryCode = ""
    //商品属性
    private var productPropertyName = ""
    //商品属性id
    private var productPropertyId = ""
    //商品品牌名称
    private var productBrandName = ""
    //品牌id
    private var productBrandId = ""
    //开始时间
    private var start = ""
    //结束时间
    private var end = ""
    //商品是否标志新品
    private var newProductFlag = "0"

    // Sort field and sort type taken from the popup's pair. They are sent with every request, and
    // resetFilter does not clear them.
    private var orderCondition = ""
    private var orderConditionType = ""

    // Adapter position of the first visible row, recorded when scrolling stops. -1 means no
    // position has been recorded, and it is set back to -1 whenever the query restarts.
    private var firstVisiblePosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_pro_list)

        toolbarStyle(4, "DirectProListActivity")

        // Only a choice whose label differs from the current one reloads, so picking the active
        // sort again does nothing.
        popupWindow = initSortPopupWindow(this, R.layout.popup_window_recyclerview, 5, object : PopupWindowClick {
            override fun click(pair: Pair<String, String>, value: String, any: Any?) {
                if (tv_sort_name.text != value) {
                    tv_sort_name.text = value
                    isClickOther = true
                    orderCondition = pair.first
                    orderConditionType = pair.second
                    loadProductList(true)
                }
            }
        }, object : PopupWindow.OnDismissListener {
            // Hides the background view that the sort buttons make visible when they open the
            // popup.
            override fun onDismiss() {
                content_bg.visibility = View.GONE
            }
        })

        initListener()
    }

    private fun initListener() {
        toolbar_search.getEditText().setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, KeyCode: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the ACTION_DOWN of Enter is handled. It returns true even when the text is
                // unchanged, so that key event is consumed without a reload.
                if (KeyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")

                    val temp = toolbar_search.getEditText().text.toString().trim()
                    // The trimmed text is compared with the current condition, so "abc " after
                    // searching "abc" does not reload.
                    if (productCondition != temp) {
                        productCondition = temp
                        hideKeyboard(toolbar_search.getEditText())
                        isClickOther = true
                        loadProductList(true)
                    }
                    handled = true
                }
                return handled
            }
        })

        toolbar_search.setClearListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                productCondition = ""
                isClickOther = true
                loadProductList(true)
            }
        })

        search_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideKeyboard(toolbar_search.getEditText())
                val text = toolbar_search.getEditText().text.toString()
                // Empty text returns early. The text is neither trimmed nor compared here, so
                // tapping search again with the same text still reloads from page 1.
                if (text.isNullOrEmpty()) {
                    return
                }
                productCondition = text
                isClickOther = true
                loadProductList(true)
            }
        })

        toolbar_recycler_type.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isSelected: Boolean) {
                // Unselected means grid and selected means linear. Each switch reinstalls the
                // adapter, decoration and listeners.
                if (!isSelected) {//grid
                    setGridRecyclerView()
                } else if (isSelected) {//linear
                    setLinearRecyclerView()
                }
                // A position recorded in either layout stays valid, because both adapters show the
                // same proList.
                if (firstVisiblePosition != -1) {
                    recycler.getRecyclerView().scrollToPosition(firstVisiblePosition)
                }
            }
        })

        tv_sort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popupWindow.showAsDropDown(v, 0, 0)
                content_bg.visibility = View.VISIBLE
            }

        })

        tv_sort_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popupWindow.showAsDropDown(v, 0, 0)
                content_bg.visibility = View.VISIBLE
            }
        })

        tv_filtrate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the current filter values so the filter screen opens prefilled. Sort and
                // newProductFlag are not included. The result comes back in onActivityResult.
                val bundle = Bundle()
                bundle.putString("from", "SupplierProListActivity")
                bundle.putString("productCondition", productCondition)
                bundle.putString("productCategoryName", productCategoryName)
                bundle.putString("productCategoryCode", productCategoryCode)
                bundle.putString("productBrandName", productBrandName)
                bundle.putString("productBrandId", productBrandId)
                bundle.putString("productPropertyName", productPropertyName)
                bundle.putString("productPropertyId", productPropertyId)
                bundle.putString("start", start)
                bundle.putString("end", end)

                jumpNewPageForResult(this@SupplierProListActivity, ProFilterActivity::class.java, bundle)
            }
        })

        divider.visibility = View.GONE

        // The header is shown expanded every time the screen is created.
        openSupplierInfo()

        sullier_open.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openSupplierInfo()
                // Stores "" when the header is open and "CLOSE" when it is closed, under
                // SP_SUPPLIER_IS_CLOSE.
                putSharedPreString("SP_SUPPLIER_IS_CLOSE", "")
            }
        })

        sullier_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeSupplierInfo()
                putSharedPreString("SP_SUPPLIER_IS_CLOSE", "CLOSE")
            }
        })

        sullier_phone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var sullierPhone = sullier_phone.text.toString()
                // A blank number shows no dialog. Otherwise a confirmation dialog appears, and
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                if (sullierPhone.trim().isEmpty()) {
                    return
                }
                createMsgDialog(this@SupplierProListActivity, "服务商电话", "呼叫服务商电话(" + sullier_phone.text + ")", false, null, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sullier_phone.text))
                        startActivity(dialIntent)
                    }
                })
            }
        })
    }

    // Reads the name and phone from shared preferences on each call, so it shows the current
    // stored values. It shows layout_close and hides layout_open, and closeSupplierInfo does the
    // reverse.
    private fun openSupplierInfo() {
        sullier_name.text = getSharedPreString("SP_SUPPLIER_NAME", "")
        sullier_phone.text = getSharedPreString("SP_SUPPLIER_PHONE", "")

        layout_close.visibility = View.VISIBLE
        layout_open.visibility = View.GONE
    }

    private fun closeSupplierInfo() {
        layout_close.visibility = View.GONE
        layout_open.visibility = View.VISIBLE
    }

    // Clears every filter field but leaves the sort untouched. newProductFlag becomes "" rather
    // than its initial "0".
    private fun resetFilter() {
        productCondition = ""
        newProductFlag = ""
        productCategoryName = ""
        productCategoryCode = ""
        productPropertyName = ""
        productPropertyId = ""
        productBrandName = ""
        productBrandId = ""
        start = ""
        end = ""
    }

    // The presenters are attached before the first request so their callbacks reach this activity.
    // The adapters must exist before setLinearRecyclerView passes linearAdapter to the recycler.
    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)

        linearAdapter = object : CommonAdapter<ProductBean>(this@SupplierProListActivity, R.layout.recycler_item_supplier_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                holder!!.initImageData(R.id.pro_img_iv, product?.imgUrl)

                var proNameTV = holder.getView(R.id.pro_name) as TextView
                // Passes the active search text so the name colouring follows the current keyword.
                changeTextColor(proNameTV, product!!.productName, productCondition)

                // Reads the "showDistQty" preference on every bind, so a changed setting takes
                // effect as rows are redrawn.
                changeDcDistQtyTextColor(product.distQty, product.warnDistQty, getSharedPreBoolean("showDistQty", false), holder.getView(R.id.pro_inventory_tv) as TextView, holder.getView(R.id.pro_can_inventory) as TextView)

                var priceTV = holder.getView(R.id.pro_price) as TextView
                formatProductPrice(priceTV, product.taxPrice)

                // The list row passes "service" as a final argument, while the grid row at the
                // matching call leaves it out.
                initDirectSendCartButton(this@SupplierProListActivity, holder, cartPresenter, product.orderQty, product.productId, product.supplierId, product, "service")

                holder.setItemOnClickListener(View.OnClickListener {
                    // Tapping a row opens the detail screen for that product and supplier in
                    // "service" mode.
                    gotoDirectProDetail2Activity(this@SupplierProListActivity, product.productId, product.supplierId, "service")
                })
            }
        }

        gridAdapter = object : CommonAdapter<ProductBean>(this@SupplierProListActivity, R.layout.recycler_item_supplier_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                holder!!.initImageData(R.id.pro_img_iv, product?.imgUrl)

                var proNameTV = holder.getView(R.id.pro_name) as TextView
                changeTextColor(proNameTV, product!!.productName, productCondition)

                changeDcDistQtyTextColor(product.distQty, product.warnDistQty, getSharedPreBoolean("showDistQty", false), holder.getView(R.id.pro_inventory_tv) as TextView, holder.getView(R.id.pro_can_inventory) as TextView)

                // The grid cell sets the price as formatted text instead of calling
                // formatProductPrice, and it always hides cart_transport_lessrate_cl.
                holder.setText(R.id.pro_price, formatMoney(this@SupplierProListActivity, product.taxPrice))
                holder.setVisible(R.id.cart_transport_lessrate_cl, false)
                initDirectSendCartButton(this@SupplierProListActivity, holder, cartPresenter, product.orderQty, product.productId, product.supplierId, product)

                holder.setItemOnClickListener(View.OnClickListener {
                    gotoDirectProDetail2Activity(this@SupplierProListActivity, product.productId, product.supplierId, "service")
                })
            }
        }

        // The list layout is the starting layout, and the first load shows the dialog.
        setLinearRecyclerView()
        loadProductList(true)
    }

    // Runs after each layout switch. A network-failure reload restarts with the dialog, while
    // pull-to-refresh sets isClickOther so loadProductList(false) still requests page 1, without
    // the dialog.
    private fun setRefreshAndOnReload() {
        recycler.getNetworkFail().setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadProductList(true)
            }
        })
        recycler.getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 初始状态，停止状态，滚动结束的时候
                // 1 手指触屏拖动列表的时候
                // 2 惯性滑动，手指离开屏幕之后的滑动状态
                if (newState == 0) {
                    // 这里要使用recyclerView的LayoutManager来获取第一个Item的position。
                    var layoutManager: LinearLayoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                    // The cast also works in grid mode, because GridLayoutManager extends
                    // LinearLayoutManager.
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                }
            }
        })
        recycler.setEnabled(true)
        recycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {//刷新
                isClickOther = true
                loadProductList(false)
            }
        })
    }

    private fun setLinearRecyclerView() {
        // The old decoration is removed before a new one is added, so repeated switches do not
        // stack spacing.
        removeItemDecoration()
        recycler.getRecyclerView().setLayoutManager(LinearLayoutManager(this@SupplierProListActivity))
        recycler.getRecyclerView().addItemDecoration(LineLinearLayoutDecoration(8.toFloat(), 8.toFloat()))
        // Load-more runs with isClickOther normally false, so it asks for pageIndex + 1.
        recycler.setAdapter(linearAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadProductList(false)
            }
        })

        // The load-more footer is white in list mode and transparent in grid mode (see
        // setGridRecyclerView).
        recycler.changeLoadMoreViewBg(R.color.white);

        setRefreshAndOnReload()
    }

    private fun setGridRecyclerView() {
        removeItemDecoration()
        // Two columns per row.
        recycler.getRecyclerView().setLayoutManager(GridLayoutManager(this@SupplierProListActivity, 2))
        recycler.getRecyclerView().addItemDecoration(SpaceGridLayoutDecoration(0.toFloat(), false, false, false, false))
        recycler.setAdapter(gridAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadProductList(false)
            }
        })

        recycler.changeLoadMoreViewBg(R.color.transparent);

        setRefreshAndOnReload()
    }

    private fun removeItemDecoration() {
        // Removes a decoration only when exactly one is attached. With none attached, it does
        // nothing.
        if (recycler.getRecyclerView().itemDecorationCount == 1) {
            recycler.getRecyclerView().removeItemDecorationAt(0)
        }
    }

    // The page number comes from the response, not from the request. Page 1 replaces the list and
    // clears map. A later page is appended and only its range is announced. For example, 20 rows
    // plus 20 new ones are inserted at 20 with a count of 20.
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        pageIndex = pageDataBean.pageIndex
        if (pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            var oldIndex = proList.size
            proList.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, oldIndex, pageDataBean.list.size)
        }

        // map is rebuilt over the whole list after every page. If a key appears twice, the later
        // index is kept.
        for (i in 0 until proList.size) {
            map.put(proList.get(i).productId + proList.get(i).supplierId, i)
        }

        // Clearing this lets the next load-more continue from pageIndex instead of restarting.
        isClickOther = false

        // water_mark_cl is visible only when at least one product is loaded.
        if (proList.size > 0) {
            water_mark_cl.visibility = View.VISIBLE
        } else {
            water_mark_cl.visibility = View.GONE
        }
    }

    override fun productListFailure() {
        // isClickOther stays true after a failed restart, so the next reload or load-more starts
        // again from page 1.
        recycler.failure(isClickOther)
    }

    // Cart callbacks. Entries in list are looked up in map, so they must use the productId plus
    // supplierId key to match a row, and keys with no matching row are skipped.
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "delete_pro_direct_send" -> {
                // Every matched row has its quantity set to "0" and is redrawn.
                for (item in list!!) {
                    var position = map.get(item)
                    if (position != null) {
                        val bean = proList.get(position)
                        bean.orderQty = "0"
                        recycler.notifyItemChanged(position)
                    }
                }
            }
            "add_pro_direct_send" -> {
                // Only the first key is used, and the row takes the new orderQty.
                var position = map.get(list?.get(0))
                if (position != null) {
                    proList.get(position).orderQty = orderQty
                    recycler.notifyItemChanged(position)
                }
            }
        }
    }

    // Turns the filter label and icon red while any filter counted by isFilterd is active.
    private fun setFilterState() {
        if (isFilterd()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    // Counts the keyword, brand, property and category, but not the dates or the sort. A date-only
    // filter therefore leaves the indicator grey.
    fun isFilterd(): Boolean {
        return !TextUtils.isEmpty(productCondition) ||
                !TextUtils.isEmpty(productBrandId) ||
                !TextUtils.isEmpty(productPropertyId) ||
                !TextUtils.isEmpty(productCategoryCode)
    }

    // Any non-null result is applied, whatever the request or result code. The names are stored
    // unconditionally, and each changed id sets isClickOther.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val pc = data.getStringExtra("productCondition")!!
            productCategoryName = data.getStringExtra("productCategoryName")!!
            val pcc = data.getStringExtra("productCategoryCode")!!
            productBrandName = data.getStringExtra("productBrandName")!!
            val pbi = data.getStringExtra("productBrandId")!!
            productPropertyName = data.getStringExtra("productPropertyName")!!
            val ppi = data.getStringExtra("productPropertyId")!!

            val s = data.getStringExtra("start")!!
            val e = data.getStringExtra("end")!!

            if (productCondition != pc) {
                isClickOther = true
                productCondition = pc
                // A keyword changed on the filter screen is written back into the search box.
                toolbar_search.getEditText().setText(productCondition)
            }
            if (productCategoryCode != pcc) {
                isClickOther = true
                productCategoryCode = pcc
            }
            if (productBrandId != pbi) {
                isClickOther = true
                productBrandId = pbi
            }
            if (productPropertyId != ppi) {
                isClickOther = true
                productPropertyId = ppi
            }
            // Start and end are compared and replaced as a pair.
            if (s != start || e != end) {
                isClickOther = true
                start = s
                end = e
            }
            // Several changed fields still trigger only one reload.
            if (isClickOther) {
                loadProductList(true)
            }
        }
    }

    // On a restart, the page is set to 0 so that page 1 is requested, and the scroll position is
    // forgotten.
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            pageIndex = 0
            firstVisiblePosition = -1
        }

        // The filter indicator is refreshed before every request, including load-more.
        setFilterState()
        // Sends the next page number, keyword, category, property, brand, sort field and type, and
        // the date range, in "service" mode.
        productPresenter.productList("http://api.store.example/product/supplier/list/", pageIndex + 1, 0, productCondition, productCategoryCode, productPropertyId, productBrandId, orderCondition, orderConditionType, "", start, end, "", "service", "", "", "", "", "", isShowDialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both presenters so later callbacks no longer reach this destroyed activity.
        productPresenter.detachView()
        cartPresenter.detachView()
    }
}
