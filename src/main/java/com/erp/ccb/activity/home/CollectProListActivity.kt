/*
 * Shows the collected products in a paged two-column grid, with keyword search, a sort popup and a
 * filter page whose choices come back through onActivityResult. The activity serves as both
 * ProductView and CartView. Its presenters are attached in doTimeTask and detached in onDestroy.
 * Every query goes through loadProductList, which sends the current search, filter and sort
 * fields. The paged results land in productListSuccess, which fills proList and a
 * productId-to-position map. receive then uses that map to update single rows on cart events, or
 * to remove or append products.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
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
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.util.changeDcDistQtyStr
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatFeeReduceRate
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.initSortPopupWindow
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_collect_pro_list.*

/**
 * 收藏的商品
 */
class CollectProListActivity : BaseActivity(), ProductView, CartView {

    // Page number last reported by the server; loadProductList asks for pageIndex + 1, so after
    // page 3 loads, load-more requests page 4, and 0 makes the next request page 1.
    private var pageIndex: Int = 0
    // Assigned in onCreate before initListener sets up the sort taps that show it.
    private lateinit var popupWindow: VelveVoPopupWindow
    internal val productPresenter = ProductPresenter()
    internal val cartPresenter = CartPresenter()
    // Set whenever a query condition changes or a refresh is pulled; it makes loadProductList
    // restart at page 1 and is passed to the list's failure display, and only a successful load
    // clears it.
    private var isClickOther = false
    private val proList = ArrayList<ProductBean>() // 商品列表
    // Maps productId to its position in proList so receive can find a row without scanning; with
    // duplicate ids the later position overwrites the earlier.
    private val map = SimpleArrayMap<String, Int>()
    // Current search keyword; besides filtering the query, it is highlighted inside each product
    // name.
    internal var productCondition = ""
    private var productCategoryName = ""
    private var productCategoryCode = ""
    private var productPropertyName = ""
    private var productPropertyId = ""
    private var productBrandName = ""
    private var productBrandId = ""
    private var havingStock = "0"    // 是否只查询有货商品
    // Sort key and sort type, both taken from the pair chosen in the sort popup; empty until a
    // sort is picked.
    private var orderCondition = ""
    private var orderConditionType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_pro_list)
        toolbarStyle(3)
        // Picking the entry already shown does nothing; a different entry stores its sort pair and
        // reloads from page 1 with the loading dialog.
        popupWindow = initSortPopupWindow(this, R.layout.popup_window_recyclerview,
                1, object : PopupWindowClick {
            override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                if (tv_sort_name.text != name) {
                    tv_sort_name.text = name
                    isClickOther = true
                    orderCondition = pair.first
                    orderConditionType = pair.second
                    loadProductList(true)
                }
            }
        }, onDismissListener = object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Hides the dimming background that the sort taps make visible together with the
                // popup.
                content_bg.visibility = View.GONE
            }
        })
        initListener()
    }

    private fun initListener() {
        // Only the ACTION_DOWN of Enter is consumed; the list reloads only when the trimmed text
        // differs from the stored keyword, so pressing Enter again on the same text does nothing.
        toolbar_search.editText.setOnKeyListener(object : View.OnKeyListener {//回车键监听
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        LogUtil_d("EditTextUtil", "OnKeyListener")
                        val condition = toolbar_search.editText.text.toString().trim()
                        if (productCondition != condition) {
                            productCondition = condition
                            toolbar_search.editText.hideKeyboard()
                            isClickOther = true
                            loadProductList(true)
                        }
                        return true
                    }
                    return false
                }
                return false
            }
        })
        // Clearing always resets the keyword and reloads from page 1, even when it was already
        // empty.
        toolbar_search.setClearListener(object : View.OnClickListener {//清空按钮监听
            override fun onClick(v: View?) {
                productCondition = ""
                isClickOther = true
                loadProductList(true)
            }
        })
        // Returns early only when both the box and the stored keyword are empty, so emptying the
        // box after a search still reloads the full list; otherwise it always reloads from page 1.
        search_tv.setOnClickListener {//搜索按钮
            toolbar_search.editText.hideKeyboard()
            if (toolbar_search.editText.text.isEmpty() && productCondition.isEmpty()) {//条件为空
                return@setOnClickListener
            }
            productCondition = toolbar_search.editText.text.toString()
            isClickOther = true
            loadProductList(true)
        }
        // The sort label and its name both open the same popup below the tapped view and show the
        // dimmed background.
        tv_sort.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        tv_sort_name.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        // Sends every current filter value to ProFilterActivity so it can show them preselected;
        // the chosen values return through onActivityResult.
        tv_filtrate.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("from", "CollectListActivity")
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            bundle.putString("havingStock", havingStock)
            jumpNewPageForResult(this, ProFilterActivity::class.java, bundle)
        }
    }

    // Attaches both presenters before any request, builds the adapter over proList and starts the
    // first load; the adapter shares proList itself, so each later change to it must be followed
    // by a notify call.
    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        val commonAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_collect_list, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder, product: ProductBean, position: Int) {
                holder.initImageData(R.id.iv_pro_list_img, product.imgUrl)
                changeTextColor(holder.getView(R.id.pro_name) as TextView, product.productName, productCondition)
                formatFeeReduceRate(holder.getView(R.id.transport_lessrate) as TextView, product)
                val proInventory = holder.getView(R.id.pro_inventory) as TextView//库存
                // The stock text is rendered as HTML, and the showDistQty preference decides how
                // the quantities are shown.
                proInventory.text = Html.fromHtml(changeDcDistQtyStr(product.dcDistQty, product.warnDistQty, getSharedPreBoolean("showDistQty", false)))
                //商品价格
                val priceTv = holder.getView(R.id.pro_list_tv_price) as TextView
                // Product type "2" shows a price range from minPeriodPrice to maxPeriodPrice;
                // every other type shows the single taxPrice.
                if(product.productType=="2"){//活动商品
                    formatProductPrice(priceTv, product.minPeriodPrice, product.maxPeriodPrice)
                }else {
                    formatProductPrice(priceTv, product.taxPrice)
                }
                //设置订货按钮
                initDeliveryCartButton(this@CollectProListActivity, holder, cartPresenter, product.orderQty, product.productId, product.distDcId,product)
                //根据条件决定删除图标显示或隐藏
                if (product.isSelected) {
                    // isSelected drives the delete overlay: a long press sets it, a tap on the
                    // overlay clears it, and both redraw the whole list.
                    holder.setVisible(R.id.adapter_store_order_delet_rl, true)
                } else {
                    holder.setVisible(R.id.adapter_store_order_delet_rl, false)
                }
                holder.setItemOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        gotoProduct2Activity(this@CollectProListActivity, product.productId)
                    }
                })
                holder.setItemOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {

                        product.isSelected = true
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                        return true
                    }
                })
                holder.setOnClickListener(R.id.adapter_store_order_delet_rl, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        product.isSelected = false
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                    }
                })
                // Only asks the presenter to change the collection state; the row stays in the
                // list until receive gets a cancel_pro_success event listing its productId.
                holder.setOnClickListener(R.id.adapter_collection_delet, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        productPresenter.proCollection("http://appapi.shop.example/product/collection/",product.productId,product.distDcId)
                    }
                })
            }
        }
        // Two columns with zero spacing between cells.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(this, 2)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f))
        // Load-more leaves isClickOther false, so pageIndex carries on and the next page is
        // appended without a dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(commonAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadProductList(false)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        // Refresh sets isClickOther, so the request restarts at page 1, without the dialog since
        // the pull indicator is already showing.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isClickOther = true
                loadProductList(false)
            }
        })
        // Retry keeps whatever isClickOther holds after the failure; a failed new search therefore
        // retries page 1, while a failed load-more retries the same next page.
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(object : View.OnClickListener {//失败时重新加载
            override fun onClick(v: View?) {
                loadProductList(true)
            }
        })
        loadProductList(true)
    }

    /**
     * 根据筛选条件设置筛选按钮状态
     */
    private fun setFilterState() {
        // Red text and the selected icon mark an active filter; a typed keyword alone is enough to
        // count as one.
        if (isFilter()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    /**
     * 是否有筛选条件
     */
    fun isFilter(): Boolean {
        // havingStock "0" means no stock restriction, so any other value counts as a filter.
        return !TextUtils.isEmpty(productCondition) ||
                !TextUtils.isEmpty(productBrandId) ||
                !TextUtils.isEmpty(productPropertyId) ||
                !TextUtils.isEmpty(productCategoryCode) ||
                havingStock != "0"
    }

    // Server page 1 replaces the list and resets the map; any later page is appended. index is the
    // first new position, so the loop maps only the new rows: with 20 rows and a 20-item page 2,
    // index is 20 and positions 20 to 39 are mapped.
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        val index: Int
        if (pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
            index = 0
        } else {
            index = proList.size
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, index, pageDataBean.list.size)
        }
        for (i in index until proList.size) {
            map.put(proList[i].productId, i)
        }
        //显示或隐藏水印布局
        if (proList.size > 0) {
            // The watermark layout is shown only while at least one product is listed.
            water_mark_cl.visibility = View.VISIBLE
        } else {
            water_mark_cl.visibility = View.GONE
        }
    }

    override fun productListFailure() {
        // isClickOther tells the list view whether the failure came from a fresh query or from
        // paging.
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
    }

    // The proList parameter holds product ids and shadows the field, so the field is reached as
    // this.proList; super.receive runs first for every type.
    override fun receive(type: String, proList: List<String>?, orderQty: String, flag: Int, any: Any?) {
        super.receive(type, proList, orderQty, flag, any)
        when (type) {
            "delete_pro_delivery" -> {//订货单商品数量清零
                // Every listed id that is found in the map has its order quantity set to "0" and
                // its row redrawn; ids not shown here are skipped. The list must be non-null for
                // this type.
                proList!!.forEach {
                    val index = map[it]
                    if (index != null) {
                        val pro = this.proList[index]
                        pro.orderQty = "0"
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(index)
                    }
                }
            }
            "add_pro_delivery" -> {
                // Only the first id is used, and its row takes the orderQty passed in.
                val index = map[proList?.get(0)]
                if (index != null) {
                    val pro = this.proList[index]
                    pro.orderQty = orderQty
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(index)
                }
            }
            "cancel_pro_success" -> {//从列表移除商品
                proList!!.forEach {
                    val index = map[it]
                    if (index != null) {
                        // Removing a row shifts every later position down by one, so the whole map
                        // is rebuilt before the next id is looked up. Removing index 2 of 5 moves
                        // rows 3 and 4 to 2 and 3.
                        this.proList.removeAt(index)
                        map.clear()
                        for (index1 in 0 until this.proList.size) {
                            map.put(this.proList[index1].productId, index1)
                        }
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRemoved(index)
                    }
                }
            }
            "collection_pro_success" -> {//收藏商品成功
                // The collected product is appended at the end, mapped to lastIndex and inserted
                // into the grid without reloading.
                if(any != null && any is ProductBean){
                    this.proList.add(any)
                    map.put(any.productId,this.proList.lastIndex)
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemInserted(this.proList.lastIndex)
                }
            }
        }
    }

    // Any result that carries data is read as the filter page's answer, and all eight extras must
    // be present. The display names are stored directly, while each id, the keyword and
    // havingStock are compared first. Any change sets isClickOther and reloads from page 1, and a
    // changed keyword is also written back into the search box.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val newCondition = data.getStringExtra("productCondition")!!
            productCategoryName = data.getStringExtra("productCategoryName")!!
            val newCategoryCode = data.getStringExtra("productCategoryCode")!!
            productBrandName = data.getStringExtra("productBrandName")!!
            val newBrandId = data.getStringExtra("productBrandId")!!
            productPropertyName = data.getStringExtra("productPropertyName")!!
            val newPropertyId = data.getStringExtra("productPropertyId")!!
            val newHavingStock = data.getStringExtra("havingStock")!!
            if (productCondition != newCondition) {//判断输入框中的条件是否相同
                isClickOther = true
                productCondition = newCondition
                toolbar_search.editText.setText(productCondition)
            }
            if (productCategoryCode != newCategoryCode) {//判断筛选条件是否相同
                isClickOther = true
                productCategoryCode = newCategoryCode
            }
            if (productBrandId != newBrandId) {//判断筛选条件是否相同
                isClickOther = true
                productBrandId = newBrandId
            }
            if (productPropertyId != newPropertyId) {//判断筛选条件是否相同
                isClickOther = true
                productPropertyId = newPropertyId
            }
            if (havingStock != newHavingStock) {//判断筛选条件是否相同
                isClickOther = true
                havingStock = newHavingStock
            }
            if (isClickOther) {
                loadProductList(true)
            }
        }
    }

    // A pending condition change resets pageIndex to 0 so the request asks for page 1. The filter
    // button is refreshed before every request, and the current keyword, category, property,
    // brand, sort and stock values are all sent.
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            pageIndex = 0
        }
        setFilterState()
        productPresenter.productList("http://appapi.shop.example/product/collectionProduct/", pageIndex + 1, 0, productCondition, productCategoryCode, productPropertyId, productBrandId,
                orderCondition, orderConditionType, havingStock, isShowDialog = isShowDialog)
    }

    override fun onDestroy() {
        // Detaching after super.onDestroy keeps the presenters from calling back into this
        // destroyed activity.
        super.onDestroy()
        productPresenter.detachView()
        cartPresenter.detachView()
    }
}
