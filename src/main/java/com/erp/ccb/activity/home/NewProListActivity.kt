/*
 * Shows a paged product list loaded from the address passed in the intent, with search, sorting,
 * filters and a switch between a one-column list and a two-column grid. The search text, filter
 * values and sort choice live in fields. Any change to them sets isClickOther, so loadProductList
 * asks for page 1 again, and productListSuccess then replaces proList instead of appending to it.
 * Both adapters share proList, so a layout switch only swaps the layout manager, decoration and
 * adapter. The map from productId to row index lets cart callbacks arriving in receive update
 * single rows.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.Html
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
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.database.SHistoryPresenter
import com.erp.ccb.database.SHistoryView
import com.erp.ccb.util.changeDcDistQtyStr
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatFeeReduceRate
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.initSortPopupWindow
import com.belteno.ccb.R

class NewProListActivity :BaseActivity(),ProductView,CartView,SHistoryView{

    /**
     * productPresenter and cartPresenter are attached in doTimeTask and detached in onDestroy;
     * their callbacks land in the ProductView and CartView overrides below.
     */
    private val productPresenter = ProductPresenter()
    private val cartPresenter = CartPresenter()
    private val mSHistoryPresenter = SHistoryPresenter() //历史搜索

    /**
     * Both adapters are built over the same proList, so rows loaded in one layout are still there
     * after switching to the other.
     */
    private lateinit var linearAdapter: CommonAdapter<ProductBean>
    private lateinit var gridAdapter : CommonAdapter<ProductBean>

    private lateinit var popupWindow: VelveVoPopupWindow
    /**
     * True when the query has changed since the last successful load: loadProductList then
     * restarts from page 1, failure() receives it, and productListSuccess clears it.
     */
    private var isClickOther = false

    /**
     * Last page number reported by the server; 0 means nothing loaded yet, and each request asks
     * for pageIndex + 1.
     */
    private var pageIndex = 0
    private val proList = arrayListOf<ProductBean>()
    /**
     * productId to position in proList, used by receive to find the row for a cart change; rebuilt
     * on page 1 and extended on append.
     */
    private val map = SimpleArrayMap<String,Int>()

    private var productCondition = ""
    private var productCategoryName = ""
    private var productCategoryCode = ""
    private var productPropertyName = ""
    private var productPropertyId =""
    private var productBrandName = ""
    private var productBrandId = ""
    /**
     * "0" is the only value isFilterd treats as no stock filter.
     */
    private var havingStock = "0"//"0":不选择（全部）
    /**
     * The default sort field and direction match the label that onCreate writes into tv_sort_name.
     */
    private var orderCondition = "firstImpTime"//排序种类
    private var orderConditionType = "desc"//排序类型
    /**
     * -1 means no saved position; it is set when scrolling stops, reused after a layout switch,
     * and cleared when a new query starts.
     */
    private var firstVisiblePosition = -1

    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pro_list)
        toolbarStyle(4)
        // The !! throws if the activity is started without the "httpUrl" extra.
        url = intent.getStringExtra("httpUrl")!!
        findViewById<TextView>(R.id.tv_sort_name).text = "上架时间由晚到早"
        popupWindow = initSortPopupWindow(this, R.layout.popup_window_recyclerview, 0, object : PopupWindowClick {
            override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                // Choosing the option already shown does nothing; any other option stores its
                // field/direction pair and reloads from page 1 with a dialog.
                if (findViewById<TextView>(R.id.tv_sort_name).text != name){
                    findViewById<TextView>(R.id.tv_sort_name).text = name
                    isClickOther = true
                    orderCondition = pair.first
                    orderConditionType = pair.second
                    loadProductList(true)
                }
            }
        }, object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // content_bg is made visible when the sort popup is opened from tv_sort or
                // tv_sort_name, and hidden here on dismiss.
                findViewById<View>(R.id.content_bg).visibility = View.GONE
            }
        }, 0, 0,
                false, 1)
        initListener()
    }

    /**
     * Presenters are attached before the adapters are built and the first load is sent, so the
     * result callbacks reach this activity.
     */
    override fun doTimeTask() {
        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        mSHistoryPresenter.attachView(this)
        linearAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_new_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                initProductData(holder!!,product!!,position)
                // The linear row shows the full firstImpTime string.
                holder.setText(R.id.pro_first_time,"上架时间:${product.firstImpTime}")
            }
        }
        gridAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_new_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                initProductData(holder!!,product!!,position)
                // The grid row keeps only the text before the first space of firstImpTime; with no
                // space, the whole string is kept.
                holder.setText(R.id.pro_first_time,"上架时间:${product.firstImpTime.split(" ").first()}")
            }
        }
        setLinearRecyclerView()
        // The first load starts from page 1 because pageIndex is still 0, and it shows a dialog.
        loadProductList(true)
    }


    /**
     * Shared row binding for both adapters; only the first-listing time text differs between the
     * two layouts.
     */
    private fun initProductData(holder: ViewHolder, product: ProductBean, position: Int) {
        holder.initImageData(R.id.pro_img,product.imgUrl)
        (holder.getView<TextView>(R.id.pro_name)).changeTextColor(product.productName,productCondition)
        (holder.getView<TextView>(R.id.transport_lessrate)).formatFeeReduceRate(product)
        //設置商品價格
        if (product.productType == "2"){
            (holder.getView<TextView>(R.id.pro_price)).formatProductPrice(product.minPeriodPrice,product.maxPeriodPrice)
        }else{
            (holder.getView<TextView>(R.id.pro_price)).formatProductPrice(product.taxPrice)
        }
        // The stock text is built as HTML from the dc and warning quantities, and the
        // "showDistQty" preference defaults to false when unset.
        holder.getView<TextView>(R.id.pro_inventory).text = Html.fromHtml(
                changeDcDistQtyStr(
                product.dcDistQty,
                product.warnDistQty,getSharedPreBoolean("showDistQty",false)))

        // Cart buttons go through cartPresenter, whose results come back through receive, where
        // map finds the row to refresh.
        initDeliveryCartButton(holder, cartPresenter, product.orderQty, product.productId, product.distDcId, product)
        //添加监听
        holder.setItemOnClickListener(View.OnClickListener {
            gotoProduct2Activity(this@NewProListActivity, product.productId)
        })
    }

    private fun initListener(){
        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                LogUtil_d("EditTextUtil", "OnKeyListener")
                var searchStr  = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString().trim()
                // Blank text or text equal to the current search does nothing; only a new term is
                // saved to history and starts a reload from page 1.
                if (!searchStr.isNullOrEmpty() && this.productCondition != searchStr){
                    productCondition = searchStr
                    //更新历史搜索记录
                    mSHistoryPresenter.addHistory(productCondition)
                    //关闭软键盘
                    hideKeyboard(findViewById<VelveVoEditText>(R.id.toolbar_search).editText!!)
                    isClickOther = true
                    loadProductList(true)
                }
                true
            } else {
                false
            }
        }
        // Clearing the box drops the search text and reloads from page 1, even if the text was
        // already empty.
        findViewById<VelveVoEditText>(R.id.toolbar_search).setClearListener(View.OnClickListener {
            this.productCondition = ""
            isClickOther = true
            loadProductList(true)
        })
        // Unlike Enter, this button does not trim the text, does not compare it with the current
        // search, and does not record history; only empty text is ignored.
        findViewById<TextView>(R.id.search_tv).setOnClickListener(View.OnClickListener {
            hideKeyboard(findViewById<VelveVoEditText>(R.id.toolbar_search).editText!!)
            val searchText = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString()
            if (searchText.isEmpty()){
                return@OnClickListener
            }
            this.productCondition = searchText
            isClickOther = true
            loadProductList(true)
        })

        // Checked selects the linear layout and unchecked the grid; the saved first visible row is
        // scrolled back into view after the swap.
        findViewById<VelveVoImageState>(R.id.toolbar_recycler_type).setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(checked: Boolean) {
                when(checked){
                    false -> setGridRecyclerView()
                    true -> setLinearRecyclerView()
                }
                if (firstVisiblePosition != -1){
                    findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.scrollToPosition(firstVisiblePosition)
                }
            }
        })
        findViewById<TextView>(R.id.tv_sort).setOnClickListener(View.OnClickListener {
            popupWindow.showAsDropDown(it,0,0)
            this.findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
        })
        findViewById<TextView>(R.id.tv_sort_name).setOnClickListener(View.OnClickListener {
            popupWindow.showAsDropDown(it,0,0)
            this.findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
        })

        // Sends the current search and filter values to ProFilterActivity; its answer comes back
        // through onActivityResult.
        findViewById<TextView>(R.id.tv_filtrate)
                .setOnClickListener { v ->
                    var bundle = Bundle()
                    bundle.putString("from","NewProListActivity")
                    bundle.putString("productCondition",productCondition)
                    bundle.putString("productCategoryName",productCategoryName)
                    bundle.putString("productCategoryCode",productCategoryCode)
                    bundle.putString("productBrandName",productBrandName)
                    bundle.putString("productBrandId",productBrandId)
                    bundle.putString("productPropertyName",productPropertyName)
                    bundle.putString("productPropertyId",productPropertyId)
                    bundle.putString("havingStock",havingStock)


                    jumpNewPageForResult(ProFilterActivity::class.java, bundle)
                }
    }

    /**
     * Run after every layout switch, because setAdapter installs a new adapter and the reload,
     * scroll and refresh hooks are set again for it.
     */
    private fun setRefreshAndOnReload() {
        // Reloading after a network failure shows a dialog and keeps the current isClickOther
        // value.
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(View.OnClickListener { loadProductList(true)  })

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The cast also works in grid mode because GridLayoutManager extends
                    // LinearLayoutManager.
                    firstVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                }
            }
        })
            findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        // Pull-to-refresh marks the query as changed, so it restarts at page 1, but without a
        // dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                isClickOther = true
                loadProductList(false)
            }
        })
    }


    private fun setLinearRecyclerView(){
        // The previous layout's decoration is removed first, otherwise the line and grid spacings
        // would stack.
        removeItemDecoration()
        (findViewById<VelveVoRecyclerView>(R.id.recycler)).recyclerView.layoutManager = LinearLayoutManager(this)
        (findViewById<VelveVoRecyclerView>(R.id.recycler)).recyclerView.addItemDecoration(
            LineLinearLayoutDecoration(8f,8f))
        // Reaching the end requests the next page (pageIndex + 1) without a dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(linearAdapter,object : LoadMoreWrapper.OnLoadMoreListener{
            override fun onLoadMoreRequested() {
                loadProductList(false)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.white)
        setRefreshAndOnReload()
    }


    private fun setGridRecyclerView(){
        removeItemDecoration()
        (findViewById<VelveVoRecyclerView>(R.id.recycler)).recyclerView.layoutManager = GridLayoutManager(this,2)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(SpaceGridLayoutDecoration(
                0f,
                false,
                false,
                false,
                false))

        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(gridAdapter,object : LoadMoreWrapper.OnLoadMoreListener{
            override fun onLoadMoreRequested() {
                loadProductList(false)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.transparent)
        setRefreshAndOnReload()
    }

    private fun removeItemDecoration(){
        // Only a single existing decoration is removed; with any other count, nothing is removed.
        if (findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.itemDecorationCount == 1){
            findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.removeItemDecorationAt(0)
        }
    }


    /**
     * Example: after page 3 has loaded, scrolling asks for page 4; after a new search,
     * isClickOther resets pageIndex to 0, so page 1 is requested and the saved scroll position is
     * dropped.
     */
    private fun loadProductList(isShowDialog : Boolean){
        if (isClickOther){
            pageIndex = 0
            firstVisiblePosition = -1
        }
        // The filter icon is recoloured before every request, so it reflects the values just
        // applied.
        setFilterState()
        productPresenter.productList(url,pageIndex + 1,0,
                productCondition,
                productCategoryCode,
                productPropertyId,
                productBrandId,
                orderCondition,
                orderConditionType,
                havingStock,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                isShowDialog)
    }

    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // The server's page number, not a local counter, decides the next page and whether this is
        // a replace or an append.
        pageIndex = pageDataBean.pageIndex
        var notifyFirstPosition = 0
        isClickOther = false
        // Page 1 replaces both the list and the map; later pages append. Example: with 20 rows
        // held and 20 new ones, rows 20 to 39 are reported as inserted and indexed in map.
        if (pageIndex == 1){
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageDataBean.totalPage,pageIndex)
        }else{
            notifyFirstPosition = proList.size
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(pageDataBean.totalPage,pageIndex,notifyFirstPosition,pageDataBean.list.size)
        }
        // Only new rows are indexed, starting at notifyFirstPosition; a productId that appears
        // twice keeps its later index.
        for (index in notifyFirstPosition until proList.size){
            map.put(proList[index].productId,index)
        }
    }

    override fun productListFailure() {
        // isClickOther is still true after a failed new query, so the next load or reload again
        // starts from page 1.
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
    }

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        // "add_pro_delivery" updates the first id in list with the new orderQty.
        // "delete_pro_delivery" sets every listed id to "0". Ids not in the loaded pages are
        // ignored.
        when(type){
            "add_pro_delivery" -> {
                map[list?.get(0)]?.let {
                    proList[it].orderQty = orderQty
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(it)
                }
            }
            "delete_pro_delivery" ->{
                // list must be non-null for a delete event, or the !! throws.
                list!!.forEach {
                    map[it]?.let {
                        proList[it].orderQty = "0"
                        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(it)
                    }
                }
            }
        }
    }

    private fun setFilterState(){
        if (isFilterd()){
            findViewById<TextView>(R.id.filtrate_tv).setTextColor(resources.getColor(R.color.colorRed))
            findViewById<ImageView>(R.id.filtrate_iv).setImageResource(R.mipmap.pro_filter_selected)
        }else{
            findViewById<TextView>(R.id.filtrate_tv).setTextColor(resources.getColor(R.color.tv_text_3))
            findViewById<ImageView>(R.id.filtrate_iv).setImageResource(R.mipmap.pro_filter)
        }
    }

    /**
     * Only the search text, the category code, brand id, property id and a stock value other than
     * "0" count; the display names are not checked.
     */
    fun isFilterd():Boolean{
        return TextUtils.isEmpty(productCondition).not()
                || TextUtils.isEmpty(productBrandId).not()
                || TextUtils.isEmpty(productPropertyId).not()
                || TextUtils.isEmpty(productCategoryCode).not()
                || havingStock != "0"

    }

//从ProFilterActivity返回，判断是否需要更新数据
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null){
            // Any non-null data is handled, whatever the request or result code, and each extra
            // must be present or the !! throws.
            val proCondition = data.getStringExtra("productCondition")!!
            // Display names are copied every time, and the values used in the query are compared
            // first, so only a real change marks the query dirty.
            productCategoryName = data.getStringExtra("productCategoryName")!!//商品分类名称
            val proCategoryCode = data.getStringExtra("productCategoryCode")!!//商品分类码
            productBrandName = data.getStringExtra("productBrandName")!!
            val proBrandId = data.getStringExtra("productBrandId")!!
            productPropertyName = data.getStringExtra("productPropertyName")!!
            val proPropertyId = data.getStringExtra("productPropertyId")!!
            val proHaving = data.getStringExtra("havingStock")!!

            // A changed search text is also written back into the search box so both screens show
            // the same term.
            if (productCondition != proCondition){
                isClickOther = true
                productCondition = proCondition
                this.findViewById<VelveVoEditText>(R.id.toolbar_search).editText?.setText(productCondition)
            }
            if (productCategoryCode != proCategoryCode){
                isClickOther = true
                productCategoryCode = proCategoryCode
            }
            if (productBrandId != proBrandId){
                isClickOther = true
                productBrandId = proBrandId
            }
            if (productPropertyId != proPropertyId){
                isClickOther = true
                productPropertyId = proPropertyId
            }
            if (havingStock != proHaving){
                isClickOther = true
                havingStock = proHaving
            }
            // If nothing changed, no request is sent and the current list stays as it is.
            if (isClickOther){
                loadProductList(true)
            }
        }
    }

    /**
     * mSHistoryPresenter is attached in doTimeTask but is not detached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        productPresenter.detachView()
        cartPresenter.detachView()
    }
}
