/*
 * Lists new products in two parts: a featured strip built as plain views inside container, and a
 * two-column paged grid driven by search, filter and sort conditions. doTimeTask attaches the
 * presenters, builds the grid adapter, and requests the featured list and the first grid page. The
 * sort popup and the filter screen's result change the conditions and set isClickOther, which
 * makes the next grid load restart from page 1. Cart replies in receive find the affected product
 * through two productId-to-position maps and update its quantity in the grid and in the strip.
 */
package com.erp.ccb.activity.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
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
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.R
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.activity.ProductActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initSortPopupWindow
import kotlin.Pair
import kotlinx.android.synthetic.main.activity_new_pro_selection.*

/**新品选购url*/
const val BUNDLE_PRO_NEW_URL = "BUNDLE_PRO_NEW_URL"
/**新品选购id*/
const val BUNDLE_PRO_NEW_ID = "BUNDLE_PRO_NEW_ID"

class NewProSelectionActivity : BaseActivity(), ProductView, CartView {

    private val productPresenter: ProductPresenter = ProductPresenter()
    val cartPresenter: CartPresenter = CartPresenter()

    /**
     * Last page the server returned. Requests ask for pageIndex + 1, and the value is reset to 0
     * when the conditions change.
     */
    private var pageIndex: Int = 0  //页数
    private val proList: ArrayList<ProductBean> = ArrayList()
    private val proTopList: ArrayList<ProductBean> = ArrayList()
    /**
     * Maps productId to its index in proList. It is rebuilt on page 1 and extended as later pages
     * are appended.
     */
    private val map = androidx.collection.SimpleArrayMap<String, Int>()     //商品ID与列表位置映射
    /**
     * Maps productId to its child index in container, which is the strip list index plus 1 because
     * a title view sits at 0. For example, three featured products give the children title, 1, 2,
     * 3, then the closing title, and topMap values 1 to 3.
     */
    private val topMap = androidx.collection.SimpleArrayMap<String, Int>()  //商品ID与顶部新品位置映射

    private lateinit var downAdapter: CommonAdapter<ProductBean>                    //商品列表Adapter

    private lateinit var popupWindow: VelveVoPopupWindow
    /**
     * Set when the sort or filter changes, so that loadProductList requests page 1. Only a
     * successful reply clears it, so after a failure the next load also restarts from page 1.
     */
    private var isClickOther: Boolean = false                           //是否点击了其它条件
    var productCondition: String = ""                                   //模糊搜索
    private var productCategoryName: String = ""                        //分类名称
    private var productCategoryCode: String = ""                        //分类CODE
    private var productPropertyName: String = ""                        //属性名称
    private var productPropertyId: String = ""                          //属性
    private var productBrandName: String = ""                           //品牌名称
    private var productBrandId: String = ""                             //品牌ID
    /**
     * The default sort matches the label set in onCreate.
     */
    private var orderCondition: String = "firstImpTime"                 //排序条件
    private var orderConditionType: String = "desc"                     //desc/asc

    private var materialId: String = ""
    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pro_selection)
        toolbarStyle(0, "新品精选")

        // The extras are read by literal keys equal to the BUNDLE_PRO_NEW_ID and
        // BUNDLE_PRO_NEW_URL constants. They feed the featured-list request.
        materialId = intent.getStringExtra("BUNDLE_PRO_NEW_ID")

        url = intent.getStringExtra("BUNDLE_PRO_NEW_URL")

        tv_sort_name.text = "上架时间由晚到早"

        //排序
        popupWindow = initSortPopupWindow(this, R.layout.popup_window_recyclerview, 0, object : PopupWindowClick {
            // Choosing an entry whose name differs from the current label sets the sort field and
            // direction from the pair and reloads from page 1. Reselecting the current entry does
            // nothing. Dismissing the popup hides the dimming background that opening it showed.
            override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                if (tv_sort_name.text != name) {
                    tv_sort_name.text = name
                    isClickOther = true
                    orderCondition = pair.first
                    orderConditionType = pair.second
                    loadProductList(true)   //获取产品列表
                }
            }
        }, PopupWindow.OnDismissListener { content_bg.visibility = View.GONE }, 0, 0, false, 1)

        initListener()
    }

    private fun initListener() {
        //排序
        tv_sort.setOnClickListener {
            // Both the sort button and its label open the popup below the tapped view and show
            // content_bg behind it.
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        tv_sort_name.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        //产品筛选
        tv_filtrate.setOnClickListener {
            // The current conditions go to the filter screen, whose result comes back through
            // onActivityResult.
            val bundle = Bundle()
            bundle.putString("from", "NewProListActivity")
            bundle.putString("productCondition", productCondition)
            bundle.putString("productCategoryName", productCategoryName)
            bundle.putString("productCategoryCode", productCategoryCode)
            bundle.putString("productBrandName", productBrandName)
            bundle.putString("productBrandId", productBrandId)
            bundle.putString("productPropertyName", productPropertyName)
            bundle.putString("productPropertyId", productPropertyId)
            jumpNewPageForResult(this, ProFilterActivity::class.java, bundle)
        }
    }

    override fun doTimeTask() {

        // The presenters are attached before any request below is sent.
        productPresenter.attachView(this)
        cartPresenter.attachView(this)

        downAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_new_grid, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                holder!!.initImageData(R.id.pro_image, product?.imgUrl)
                changeTextColor(holder.getView(com.belteno.ccb.R.id.pro_name) as TextView, product!!.productName, productCondition)
                val time = product.firstImpTime
                // Shows only the part of firstImpTime before its first space.
                holder.setText(R.id.pro_first_time, time.split(" ").first())
                // Stock colouring follows the showDistQty preference, as on the detail screens.
                changeDcDistQtyTextColor(product.dcDistQty,product.warnDistQty,getSharedPreBoolean("showDistQty", false),
                        holder.getView(R.id.pro_inventory_tv) as TextView, holder.getView(R.id.pro_can_inventory) as TextView)
                holder.setText(com.belteno.ccb.R.id.pro_price, formatMoney(this@NewProSelectionActivity, product.taxPrice))

                // The rate is written when it is present and non-empty, and cleared otherwise.
                if (product.deliveryFeeReduceRate != null && product.deliveryFeeReduceRate!!.isNotEmpty()) {
                    holder.setText(com.belteno.ccb.R.id.transport_lessrate, product.deliveryFeeReduceRate.toString()+"%")
                } else {
                    holder.setText(com.belteno.ccb.R.id.transport_lessrate, "")
                }

                // Wires the cell's cart control with the current orderQty, productId and distDcId.
                // The resulting replies reach receive.
                initDeliveryCartButton(this@NewProSelectionActivity, holder, cartPresenter, product.orderQty, product.productId, product.distDcId, product)

                holder.setItemOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("productId", product.productId)
                    jumpNewPage(this@NewProSelectionActivity, ProductActivity::class.java, bundle)
                })
            }
        }
        // Two-column grid. Reaching the end calls loadProductList(false), which asks for the page
        // after pageIndex.
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 2)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        recycler.setAdapter(downAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadProductList(false)      //获取产品列表
            }
        })
        recycler.changeLoadMoreViewBg(R.color.transparent)

        // The featured strip is requested once, here. The grid starts at page 1 because pageIndex
        // is still 0.
        loadNewProList(false)       //获取新品列表
        loadProductList(true)       //获取产品列表
    }

    //网络请求   新品列表
    private fun loadNewProList(showDialog: Boolean) {
        // Only doTimeTask calls this, while pageIndex is still 0, so it asks for page 1 of the
        // list for materialId at url.
        productPresenter.proNewSelectList(url, pageIndex + 1, Int.MAX_VALUE, materialId, showDialog)
    }

    //网络请求   产品列表
    private fun loadProductList(showDialog: Boolean) {

        // A changed condition restarts paging, so the request below asks for page 1.
        if (isClickOther)
            pageIndex = 0
        // The filter icon state is refreshed on every load.
        setFilterState()

        productPresenter.productList("http://appapi.ccb.example/product/categoryProduct/", pageIndex + 1,
                productCondition = productCondition, productCategoryCode = productCategoryCode,
                productPropertyId = productPropertyId, productBrandId = productBrandId,
                orderCondition = orderCondition, orderConditionType = orderConditionType, isShowDialog = showDialog)
    }

    //设置筛选条件状态恢复
    private fun setFilterState() {
        if (isFilterd()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    //筛选状态判断
    fun isFilterd(): Boolean {
        // The list counts as filtered when any of condition, brand id, property id or category
        // code is set. The display names are not checked.
        return !TextUtils.isEmpty(productCondition) || !TextUtils.isEmpty(productBrandId) ||
                !TextUtils.isEmpty(productPropertyId) || !TextUtils.isEmpty(productCategoryCode)
    }

    /**
     * ProductView Start
     */

    // 上部新品
    override fun proNewListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // The strip is rebuilt from scratch each time, so old views, items and positions are
        // dropped first. With a non-empty list, the container holds a title, one ProNewView per
        // product and a closing title. topMap records each product at list index + 1, which skips
        // the leading title.
        topMap.clear()
        proTopList.clear()
        container.removeAllViews()
        proTopList.addAll(pageDataBean.list)
        if(proTopList.size>0){
            container.addView(ProNewTitleView(this, "新品精选"))
            for(pro in proTopList) {
                container.addView(ProNewView(this, pro, PUBLIC_IMAGE_LOADER, cartPresenter))
            }
            container.addView(ProNewTitleView(this, "更多新品"))

            for (index in pageDataBean.list.indices) {
                topMap.put(pageDataBean.list[index].productId, index + 1)
            }
        }
    }

    // 商品列表
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // The server's pageIndex becomes the current page, and the pending condition change is
        // cleared. Page 1 replaces the list and the map. A later page is appended and only its new
        // entries are mapped: with 20 items held, a 20-item page 2 maps indices 20 to 39.
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        val before: Int = if (pageIndex == 1) {
            proList.clear()
            map.clear()

            proList.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)

            0
        } else {
            val size = proList.size
            proList.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, size, pageDataBean.list.size)

            size
        }

        for (index in before until proList.size) {
            map.put(proList[index].productId, index)
        }
    }

    override fun productListFailure() {
        // After a failed condition change isClickOther is still set, and it is passed to the
        // recycler's failure handling.
        recycler.failure(isClickOther)
    }

    /**
     * ProductView End
     */

    /**
     * CartView Start
     */

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        // super.receive runs before the local updates.
        super.receive(type, list, orderQty, index, any)

        when (type) {
            "add_pro_delivery"                        //添加
            -> {
                // The first id in list names the added product, and orderQty is its new quantity.
                // A product shown in both the grid and the strip is updated in both.
                val dataIndex = map[list?.get(0)]
                dataIndex?.let {
                    proList[it].orderQty = orderQty
                    recycler.notifyItemChanged(it)
                }

                //新品
                val topDataIndex = topMap[list?.get(0)]
                // The size check keeps topDataIndex - 1 inside proTopList. The strip view is
                // replaced, not rebound, at the same container index, so the title views keep
                // their places.
                topDataIndex?.let {
                    if (proTopList.size >= topDataIndex) {
                        val pro = proTopList[topDataIndex - 1]
                        pro.orderQty = orderQty
                        container.removeViewAt(topDataIndex)
                        container.addView(ProNewView(this, pro, PUBLIC_IMAGE_LOADER, cartPresenter), topDataIndex)
                    }
                }
            }

            "delete_pro_delivery"                     //删除
            -> for (id in list!!) {
                // Every id in list is reset to "0" in the grid and in the strip, using the same
                // index rules as the add case.
                val index = map[id]

                index?.let {
                    proList[it].orderQty = "0"
                    recycler.notifyItemChanged(it)
                }

                //新品
                topMap[id]?.let {
                    if (proTopList.size >= it) {
                        proTopList[it - 1].orderQty = "0"
                        container.removeViewAt(it)
                        container.addView(ProNewView(this, proTopList[it - 1], PUBLIC_IMAGE_LOADER, cartPresenter), it)
                    }
                }

            }
        }
    }

    /**
     * CartView End
     */

    /**
     * onActivityResult Start
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that carries data is read as filter output; requestCode and resultCode are
        // not consulted. The names are copied as given. A change in condition, category code,
        // brand id or property id sets isClickOther, and one reload from page 1 follows after all
        // four are compared.
        if (data != null) {

            val condition = data.getStringExtra("productCondition")
            productCategoryName = data.getStringExtra("productCategoryName")
            val categoryCode = data.getStringExtra("productCategoryCode")
            productBrandName = data.getStringExtra("productBrandName")
            val brandId = data.getStringExtra("productBrandId")
            productPropertyName = data.getStringExtra("productPropertyName")
            val propertyId = data.getStringExtra("productPropertyId")

            if (productCondition != condition) {
                isClickOther = true
                productCondition = condition
                // The new search text is also mirrored into the toolbar search field.
                toolbar_search.editText.setText(productCondition)
            }
            if (productCategoryCode != categoryCode) {
                isClickOther = true
                productCategoryCode = categoryCode
            }
            if (productBrandId != brandId) {
                isClickOther = true
                productBrandId = brandId
            }
            if (productPropertyId != propertyId) {
                isClickOther = true
                productPropertyId = propertyId
            }

            if (isClickOther) {
                loadProductList(true)       //获取产品列表
            }
        }
    }

    /**
     * onActivityResult End
     */
}
