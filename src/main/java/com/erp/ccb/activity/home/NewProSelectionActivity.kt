package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.AdDetailBean
import com.velvevo.erp.ccb.AdPresenter
import com.velvevo.erp.ccb.AdView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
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
import kotlinx.android.synthetic.main.activity_new_pro_selection.*

class NewProSelectionActivity : BaseActivity(), AdView, ProductView, CartView {

    // Both presenters are attached to this activity in doTimeTask, not in onCreate, so no request
    // goes out before that callback runs.
    private val adPresenter = AdPresenter()
    private val productPresenter = ProductPresenter()
    // Left public because the same cart presenter is handed to initDeliveryCartButton for each
    // grid row and to each ProNewView top card.
    val cartPresenter = CartPresenter()

    private lateinit var downAdapter: CommonAdapter<ProductBean>
    private lateinit var popupWindow: VelveVoPopupWindow

    // Set when the sort or any filter changes; loadProductList then restarts from page 1.
    // productListSuccess clears it, and recycler.failure receives it.
    private var isClickOther = false
    // The last page the server reported as loaded; the next request asks for pageIndex + 1.
    private var pageIndex = 0

    private val proList = ArrayList<ProductBean>()
    private val proTopList = ArrayList<ProductBean>()
    // Maps productId to its position in proList, so a cart change can refresh a single grid row.
    private val map = SimpleArrayMap<String, Int>()
    // Maps productId to a 1-based slot. Child 0 of container is the title view, so slot n is
    // container child n and also proTopList[n - 1].
    private val topMap = SimpleArrayMap<String, Int>()

    var productCondition = ""
    private var productCategoryName = ""
    private var productCategoryCode = ""
    private var productPropertyName = ""
    private var productPropertyId = ""
    private var productBrandName = ""
    private var productBrandId = ""
    // "0" means no stock filter; isFilter treats any other value as an active filter.
    private var havingStock = "0"
    // These defaults match the initial label set in onCreate (上架时间由晚到早), which sorts by first
    // listing time, descending.
    private var orderCondition = "firstImpTime"
    private var orderConditionType = "desc"//asc:升序，desc:降序
    private var materialId = ""
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pro_selection)
        toolbarStyle(0, "新品精选")

        // Both extras are force-unwrapped, so starting this screen without them throws a
        // NullPointerException.
        materialId = intent.getStringExtra("BUNDLE_PRO_NEW_ID")!!
        url = intent.getStringExtra("BUNDLE_PRO_NEW_URL")!!
        tv_sort_name.text = "上架时间由晚到早"

        popupWindow = initSortPopupWindow(this, R.layout.popup_window_recyclerview, 0, object : PopupWindowClick {
            override fun click(position: Pair<String, String>, content: String, extraData: Any?) {
                // Choosing the entry that is already shown does nothing. Only a new choice resets
                // paging and reloads with the pair's first value as the sort field and its second
                // as the direction.
                if (tv_sort_name.text != content) {
                    tv_sort_name.text = content
                    isClickOther = true
                    //排序
                    orderCondition = position.first
                    orderConditionType = position.second
                    loadProductList(true)
                }
            }
        }, PopupWindow.OnDismissListener {
            // content_bg is a dim overlay that the two sort click handlers show; dismissing the
            // popup hides it again.
            content_bg.visibility = View.GONE
        }, sortType = 1)

        initListener()
    }

    private fun initListener() {

        tv_sort.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }

        tv_sort_name.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }

        // The current filter values are sent to ProFilterActivity. The edited values come back
        // through onActivityResult.
        tv_filtrate.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("from", "NewProListActivity")
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            bundle.putString("havingStock", havingStock)
            jumpNewPageForResult(ProFilterActivity::class.java, bundle)
        }

    }

    override fun doTimeTask() {

        adPresenter.attachView(this)
        productPresenter.attachView(this)
        cartPresenter.attachView(this)

        // Binds each ProductBean in proList into a grid cell. The adapter reads proList directly,
        // so every change to that list must be followed by a recycler notify call.
        downAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_new_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                holder!!.initImageData(R.id.iv_pic, product!!.imgUrl)

                val tvProductName = holder.getView<TextView>(R.id.pro_name)
                changeTextColor(tvProductName, product.productName, productCondition)

                val tvFeeReduceRate = holder.getView<TextView>(R.id.transport_lessrate)
                formatFeeReduceRate(tvFeeReduceRate, product)

                val regularClientPrice = holder.getView<TextView>(R.id.tv_regular_client_price)
                // For productType "2" the cell shows a price range from minPeriodPrice to
                // maxPeriodPrice; every other type shows the single taxPrice.
                if (product.productType == "2") {
                    formatProductPrice(regularClientPrice, product.minPeriodPrice, product.maxPeriodPrice)
                } else {
                    formatProductPrice(regularClientPrice, product.taxPrice)
                }

                val proInventory = holder.getView<TextView>(R.id.pro_inventory)
                // The last argument reads the "showDistQty" preference (default false), and the
                // returned string is rendered as HTML.
                proInventory.text = Html.fromHtml(changeDcDistQtyStr(product.dcDistQty, product.warnDistQty, getSharedPreBoolean("showDistQty", false)))

                // Only the text before the first space of firstImpTime is shown; a value with no
                // space is shown whole.
                holder.setText(R.id.pro_first_time, "上架时间:" + product.firstImpTime.split(" ").first())

                initDeliveryCartButton(this@NewProSelectionActivity, holder, cartPresenter, product.orderQty,
                        product.productId, product.distDcId, product)

                holder.setItemOnClickListener(View.OnClickListener {
                    gotoProduct2Activity(this@NewProSelectionActivity, product.productId)
                })
            }
        }

        recycler.recyclerView.layoutManager = GridLayoutManager(this, 2)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(includeBottom = false))
        // Load-more requests run without a dialog. They continue from pageIndex unless a sort or
        // filter change has set isClickOther.
        recycler.setAdapter(downAdapter, LoadMoreWrapper.OnLoadMoreListener { loadProductList(false) })
        recycler.changeLoadMoreViewBg(R.color.transparent)

        // The top block and the paged grid come from separate requests and fill separate views
        // (container and recycler), so their order of arrival does not matter.
        loadNewProList(false)

        loadProductList(true)

    }


    private fun loadNewProList(isShowDialog: Boolean) {
        adPresenter.getAdDetail(url, isShowDialog,materialId)
    }


    // Example: after page 3 has loaded, load-more requests page 4. After a sort change, pageIndex
    // is reset to 0 and page 1 is requested.
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            pageIndex = 0
        }

        // The filter icon is refreshed on every load, so it always reflects the values this
        // request is sent with.
        setFilterState()
        productPresenter.productList("http://api.shop.example/product/categoryProduct/",
                pageIndex + 1,
                productCondition = productCondition,
                productCategoryCode = productCategoryCode,
                productPropertyId = productPropertyId,
                productBrandId = productBrandId,
                orderCondition = orderCondition,
                orderConditionType = orderConditionType,
                havingStock = havingStock,
                isShowDialog = isShowDialog)
    }

    private fun setFilterState() {
        if (isFilter()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    // Only the condition, brand, property and category code plus the stock flag count. The name
    // fields are display text and are not checked.
    private fun isFilter(): Boolean {
        return !TextUtils.isEmpty(productCondition)
                || !TextUtils.isEmpty(productBrandId)
                || !TextUtils.isEmpty(productPropertyId)
                || !TextUtils.isEmpty(productCategoryCode)
                || havingStock != "0"
    }

    // The old state is cleared first so a repeated callback does not add duplicate cards. If the
    // first category entry is missing or has no data, the container stays empty, with no title
    // views.
    override fun getAdDetailSuccess(detail: AdDetailBean) {
        super.getAdDetailSuccess(detail)
        topMap.clear()
        proTopList.clear()
        container.removeAllViews()

        // Only the first entry of categoryProductInfo is used.
        if (detail.categoryProductInfo.isNotEmpty() && detail.categoryProductInfo[0].data.isNotEmpty()) {

            val categoryProductInfo = detail.categoryProductInfo[0]
            proTopList.addAll(categoryProductInfo.data)
            container.addView(ProNewTitleView(this, "新品精选"))

            for (product in proTopList) {
                val productView = ProNewView(this, product, PUBLIC_IMAGE_LOADER, cartPresenter)
                container.addView(productView)
            }

            container.addView(ProNewTitleView(this, "更多新品"))

            // count + 1 skips the leading title view. Example: the first product (count 0) maps to
            // slot 1, which is container child 1 and proTopList[0].
            for ((count, product) in categoryProductInfo.data.withIndex()) {
                topMap.put(product.productId, count + 1)
            }
        }
    }

    // pageIndex is taken from the response rather than incremented locally, so a reset request
    // that returns page 1 puts paging back in step.
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        pageIndex = pageDataBean.pageIndex

        var lastSize = 0
        isClickOther = false
        // Page 1 replaces the list and the id map. Later pages are appended, and lastSize marks
        // where the new items start.
        if (pageDataBean.pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            lastSize = proList.size
            proList.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, lastSize, pageDataBean.list.size)
        }

        // Only the new positions are indexed. Example: with 20 items loaded, a second page of 20
        // adds map entries for positions 20 through 39; on page 1, lastSize is 0, so every item is
        // indexed.
        for (i in lastSize until proList.size) {
            map.put(proList[i].productId, i)
        }
    }

    override fun productListFailure() {
        // isClickOther stays true after a failure, so the next load again starts from page 1.
        recycler.failure(isClickOther)
    }

    // A null result leaves all filters unchanged. Otherwise every extra is force-unwrapped, so
    // ProFilterActivity must return all eight keys.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // The local values shadow the fields so each one can be compared with the current
            // field before it is overwritten. The name fields are display text and are copied
            // without comparison.
            val productCondition = data.getStringExtra("productCondition")!!
            productCategoryName = data.getStringExtra("productCategoryName")!!
            val productCategoryCode = data.getStringExtra("productCategoryCode")!!
            productBrandName = data.getStringExtra("productBrandName")!!
            val productBrandId = data.getStringExtra("productBrandId")!!
            productPropertyName = data.getStringExtra("productPropertyName")!!
            val productPropertyId = data.getStringExtra("productPropertyId")!!
            val havingStock = data.getStringExtra("havingStock")!!

            if (this.productCondition != productCondition) {
                isClickOther = true
                this.productCondition = productCondition
                // A changed keyword is also written into the toolbar search box, so the box shows
                // the condition being applied.
                toolbar_search.editText.setText(this.productCondition)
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

            if (this.havingStock != havingStock) {
                isClickOther = true
                this.havingStock = havingStock
            }

            // The list reloads once, however many values changed, and the reload starts from page
            // 1.
            if (isClickOther) {
                loadProductList(true)
            }
        }
    }

    // The first element of dataList is the product id for an add. That product may appear in the
    // paged grid, in the top block, in both, or in neither.
    override fun receive(type: String, dataList: List<String>?, orderQty: String, businessPattern: Int, extraData: Any?) {
        super.receive(type, dataList, orderQty, businessPattern, extraData)
        when (type) {
            "add_pro_delivery" -> {
                // A product that is not in the pages loaded so far has no map entry and is
                // skipped.
                val index = map[dataList?.get(0)]
                if (index != null) {
                    proList[index].orderQty = orderQty
                    recycler.notifyItemChanged(index)
                }

                val top = topMap[dataList?.get(0)]
                if (top != null) {
                    // The size check keeps a stale slot from indexing past proTopList. The card is
                    // rebuilt by replacing the container child at the same slot, so the title at
                    // child 0 stays in place.
                    if (proTopList.size >= top) {
                        val data = proTopList[top - 1]
                        data.orderQty = orderQty
                        container.removeViewAt(top)
                        container.addView(ProNewView(this, data, PUBLIC_IMAGE_LOADER, cartPresenter), top)
                    }
                }
            }
            "delete_pro_delivery" -> {
                // Every id in the list has its quantity cleared, in the paged list and on its top
                // card.
                dataList!!.forEach {
                    // Ids that are not in the loaded pages or in the top block are ignored.
                    val index = map[it]
                    if (index != null) {
                        proList[index].orderQty = "0"
                        recycler.notifyItemChanged(index)
                    }
                    topMap[it]?.let { top ->
                        if (proTopList.size >= top) {
                            // The quantity is reset to the string "0", the same form the add
                            // branch stores, and the card is rebuilt at the same container slot.
                            proTopList[top - 1].orderQty = "0"
                            container.removeViewAt(top)
                            container.addView(ProNewView(this, proTopList[top - 1], PUBLIC_IMAGE_LOADER, cartPresenter), top)
                        }
                    }
                }
            }
        }
    }

}
