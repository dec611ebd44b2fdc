/*
 * Lists the products of one promotion and keeps a list of product ids that decides the promotion
 * tip shown above the list. The caller passes a promotion id and a JSON array of product ids,
 * which initData turns into productIdList. Every search or filter change, refresh or load more
 * fetches the whole list through dirPromotionProList, whose callback replaces proList, rebuilds
 * the map and re-queries the tip. The add and delete events in receive change productIdList and
 * the row's order quantity, then re-query the tip, so the tip follows each change.
 */
package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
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
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.ProFilterActivity
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.initDirectSendCartButton
import com.erp.ccb.database.SHistoryPresenter
import com.erp.ccb.database.SHistoryView
import com.erp.ccb.util.changeDcDistQtyStr
import com.erp.ccb.util.changeTextColor
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initSortPopupWindow
import com.belteno.ccb.R
import org.json.JSONArray
import java.util.ArrayList

/**
 * Read in initData together with the product list key; both are unwrapped with !!, so both must
 * always be present.
 */
const val BUNDLE_PA_PROMOTION_ID = "promotionId"//促销活动id

const val BUNDLE_PA_PROMOTION_NAME = "promotionName"

const val BUNDLE_PA_PRODUCT_LIST = "productList"


//跳转直接页面
fun gotoDirectPromotionProListActivity(context: Context, promotionId: String = "", promotionName: String = "", productListAry: String = "") {
    // All three extras are always put, even when empty, which initData needs. productListAry must
    // be empty or JSON array text such as ["a","b"], because initData parses it with JSONArray.
    val bundle = Bundle()
    bundle.putString(BUNDLE_PA_PROMOTION_ID, promotionId)
    bundle.putString(BUNDLE_PA_PROMOTION_NAME, promotionName)
    bundle.putString(BUNDLE_PA_PRODUCT_LIST, productListAry)
    jumpNewPage(context, DirectPromotionProListActivity::class.java, bundle)
}

class DirectPromotionProListActivity : BaseActivity(), ProductView, CartView, SHistoryView {

    //其他条件触发
    private var isClickOther = false

    /**
     * Built in doTimeTask; it is the only adapter and always uses a linear layout.
     */
    private lateinit var linearAdapter: CommonAdapter<ProductBean>
    //页码
    private var pageIndex = 0
    private val productPresenter = ProductPresenter()
    /**
     * Passed to each row's cart button and attached in doTimeTask.
     */
    val cartPresenter = CartPresenter()
    private val mSHistoryPresenter = SHistoryPresenter()
    //线性列表数据
    private val proList = ArrayList<ProductBean>()

    /**
     * Maps productId concatenated with supplierId to a row index in proList; rebuilt from index 0
     * whenever the list is replaced.
     */
    private val map = SimpleArrayMap<String, Int>()

    private lateinit var popupWindow: VelveVoPopupWindow

    //过滤条件初始化
    var productCondition = ""
    //分类
    private var productCategoryName = ""
    private var productCategoryCode = ""

    private var productPropertyName = ""
    /**
     * 属性id
     */

    private var productPropertyId = ""

    /**
     * Taken from the intent and sent with the list request, the tip request and each row's cart
     * button.
     */
    var promotionId = ""

    /**
     * Raw JSON text of the initial product ids; an empty string adds no ids.
     */
    private var productListAry = ""

    /**
     * Product ids counted toward the promotion. It is seeded from the intent, changed by receive,
     * and sent with both the list and the tip requests.
     */
    private var productIdList = java.util.ArrayList<String>()

    private var productBrandName = ""
    /**
     * 品牌id
     */

    private var productBrandId = ""

    /**
     * 开始时间
     */
    private var start = ""

    /**
     * 结束时间
     */
    private var end = ""


    private var newProductFlag = "0"

    private var orderCondition = ""

    private var orderConditionType = ""

    private var firstVisiblePosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_promotion_pro_list)
        toolbarStyle(3, "DirectPromotionProListActivity")
        // Choosing a new sort name stores the code pair and reloads; choosing the name already
        // shown does nothing.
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
        }, PopupWindow.OnDismissListener {
            findViewById<View>(R.id.content_bg).visibility = View.GONE
        })
        initData()
        initListener()
    }

    /**
     * Both extras must be present. Each array element becomes its string form, so ["a","b"] gives
     * "a" and "b" and the number 12 gives "12"; text that is not a JSON array throws
     * JSONException.
     */
    private fun initData() {
        promotionId = intent.getStringExtra("promotionId")!!
        productListAry = intent.getStringExtra("productList")!!
        if (!productListAry.isEmpty()) {
            val arraySelectProductIds = JSONArray(productListAry)
            val length = arraySelectProductIds.length()
            for (i in 0 until length) {
                val id = arraySelectProductIds[i].toString()
                productIdList.add(id)
            }
        }
    }

    private fun initListener() {
        // Only Enter's down event is handled and consumed. A search runs for trimmed text that is
        // non-empty and differs from the current condition, and that text is saved to the history.
        findViewById<VelveVoEditText>(R.id.toolbar_search).getEditText().setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                //回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.getAction() == KeyEvent.ACTION_DOWN) {//是否是对应按下的事件
                        LogUtil_d(
                                "EditTextUtil",
                                "OnKeyListener"
                        )
                        val key = findViewById<VelveVoEditText>(R.id.toolbar_search).getEditText().getText().toString().trim()
                        if (key.length > 0 && productCondition != key) {
                            productCondition = key
                            mSHistoryPresenter.addHistory(productCondition)
                            hideKeyboard(findViewById<VelveVoEditText>(R.id.toolbar_search).getEditText())
                            isClickOther = true
                            loadProductList(true)
                        }
                        return true
                    }
                }
                return false
            }
        })

        // Clearing the box drops the search text and reloads the list.
        findViewById<VelveVoEditText>(R.id.toolbar_search).setClearListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                productCondition = ""
                isClickOther = true
                loadProductList(true)
            }
        })

        findViewById<TextView>(R.id.search_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                hideKeyboard(findViewById<VelveVoEditText>(R.id.toolbar_search).getEditText())
                val searchText = findViewById<VelveVoEditText>(R.id.toolbar_search).getEditText().getText().toString()
                // Empty text ends here without a reload, and productCondition keeps the query shown.
                if (searchText.length == 0) {
                    return
                }
                productCondition = searchText
                isClickOther = true
                loadProductList(true)
            }
        })

        // Both sort views open the popup below the tapped view and show the content_bg overlay,
        // which the dismiss listener hides.
        findViewById<TextView>(R.id.tv_sort).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popupWindow.showAsDropDown(view, 0, 0)
                findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
            }
        })
        findViewById<TextView>(R.id.tv_sort_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popupWindow.showAsDropDown(view, 0, 0)
                findViewById<View>(R.id.content_bg).visibility = View.VISIBLE
            }
        })
        findViewById<TextView>(R.id.tv_filtrate).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Sends the current search, category, brand and property, plus the start and end
                // values, to the filter screen; no supplier is sent.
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
                jumpNewPageForResult(
                        this@DirectPromotionProListActivity,
                        ProFilterActivity::class.java,
                        bundle
                )
            }
        })
    }

    private fun resetFilter() {
        productCondition = ""
        newProductFlag = ""
        productCategoryName = ""
        productCategoryCode = ""
        productPropertyName = ""
        productPropertyId = ""
        productBrandName = ""
        productBrandId = ""
    }

    /**
     * The presenters are attached before any request. Then the one linear adapter is built, the
     * list view is set up, and the whole promotion list is requested with a dialog.
     */
    override fun doTimeTask() {

        productPresenter.attachView(this)
        cartPresenter.attachView(this)
        mSHistoryPresenter.attachView(this)

        linearAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_direct_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, item: ProductBean?, position: Int) {
                // Each bind hides transport_free_cl, loads the image and colours the search text
                // inside the product name.
                holder!!.setVisible(R.id.transport_free_cl, false)
                holder.initImageData(R.id.pro_pic_iv, item?.productImgUrl)
                changeTextColor(
                        holder.getView(R.id.pro_name),
                        item!!.productName,
                        productCondition
                )

                // The stock text is built as HTML. dcDistQty is used when present and distQty
                // otherwise, and the saved showDistQty flag, false by default, is passed on.
                holder.getView<TextView>(R.id.pro_inventory).text =
                        Html.fromHtml(
                                changeDcDistQtyStr(
                                        item.dcDistQty ?: item.distQty,
                                        item.warnDistQty,
                                        getSharedPreBoolean("showDistQty", false)
                                )
                        )

                holder.setText(
                        R.id.pro_price,
                        formatMoney(this@DirectPromotionProListActivity, item.taxPrice)
                )

                // Binds the cart controls with the row's order quantity, product and supplier ids,
                // the product itself and the promotionId.
                initDirectSendCartButton(
                    this@DirectPromotionProListActivity,
                    holder,
                    cartPresenter,
                    item.orderQty,
                        item.productId,
                        item.supplierId,
                    item,
                    promotionId = promotionId
                )


                // A row without a supplierId shows a toast instead of opening the detail screen,
                // which needs both ids.
                holder.setItemOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (TextUtils.isEmpty(item.supplierId)) {
                            showToast("供货单位尚未启用该商品！")
                        } else {
                            gotoDirectProDetail2Activity(
                                    this@DirectPromotionProListActivity,
                                    item.productId,
                                    item.supplierId,
                                    ""
                            )
                        }

                    }
                })
            }
        }
        // One linear layout with one divider, set once, since this screen has no layout switch.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager =
                LinearLayoutManager(
                        this
                )
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(
                LineLinearLayoutDecoration(
                        8F,
                        8F
                )
        )
        // Load more runs the same full-list request without a dialog, and its callback replaces
        // proList rather than appending.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(
                linearAdapter,
                object : LoadMoreWrapper.OnLoadMoreListener {
                    override fun onLoadMoreRequested() {
                        loadProductList(false)
                    }
                })
        findViewById<VelveVoRecyclerView>(R.id.recycler).changeLoadMoreViewBg(R.color.white)
        //重新加载
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadProductList(true)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
        //设置下拉刷新监听
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh marks a new query and loads without a dialog.
                isClickOther = true
                loadProductList(false)
            }
        })
        loadProductList(true)
    }

    /**
     * Fills proList from a paged response. Page 1 replaces proList and the map, and later pages
     * append and map only the new rows. For example, page 1 with 10 items maps rows 0 to 9, then
     * page 2 with 5 maps rows 10 to 14.
     */
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        pageIndex = pageDataBean.pageIndex
        isClickOther = false
        val size: Int
        if (pageIndex == 1) {
            proList.clear()
            map.clear()
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(
                    pageDataBean.totalPage,
                    pageIndex
            )
            size = 0
        } else {
            size = proList.size
            proList.addAll(pageDataBean.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(
                    pageDataBean.totalPage,
                    pageIndex,
                    size,
                    pageDataBean.list.size
            )
        }
        for (i in size until proList.size) {
            map.put(proList[i].productId + proList[i].supplierId, i)
        }
        if (proList.size > 0) {
            findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.VISIBLE
        } else {
            //空数据布局显示
            findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.GONE
        }
    }

    override fun productListFailure() {
        // isClickOther stays true after a failed new query, since only productListSuccess clears
        // it.
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
    }

    /**
     * The add event carries one key, the productId followed by the supplierId, with the new
     * quantity. The delete event carries product ids, with the supplier id in any.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)

        // Loaded products are matched with contains, because the key also holds the supplier id;
        // for the key "AB", the product "A" matches.
        if (type == "add_pro_direct_send") {
            val recommId = list?.get(0)
            for (productBean in this.proList) {
                if (recommId!!.contains(productBean.productId)) {
                    // An orderQty of "0" removes the product from productIdList; any other value
                    // adds it once. Promotion tips are then re-queried with the new list.
                    if (orderQty == "0") {
                        productIdList.remove(productBean.productId)
                    } else if (!productIdList.contains(productBean.productId)) {
                        productIdList.add(productBean.productId)
                    }
                }
            }
            // The tip is re-queried with the updated productIdList, and the row's quantity is then
            // changed in place through the map.
            promotionSufficed()
            val mapPosition = map.get(list?.get(0))
            if (mapPosition != null) {
                val obj = this.proList[mapPosition]
                obj.orderQty = orderQty
                findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(
                        mapPosition
                )
            }
        }else if (type == "delete_pro_direct_send") {
            // Each product id leaves productIdList; its row (keyed by the id plus the supplier id
            // passed in any) is reset to "0", and the promotion tips are re-queried.
            for (id in list!!) {
                // Removing an id that is not in the list leaves productIdList unchanged.
                productIdList.remove(id)
                val mapPosition = map.get(id + any)
                if (mapPosition != null) {
                    val obj = this.proList[mapPosition]
                    obj.orderQty = "0"
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(mapPosition)
                }
            }
            promotionSufficed()

        }
    }

    /**
     * 过滤状态设置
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
     * Only the search text, brand, property and category count; this screen keeps no supplier
     * fields.
     */
    fun isFilterd(): Boolean {
        return (!TextUtils.isEmpty(productCondition)
                || !TextUtils.isEmpty(productBrandId) || !TextUtils.isEmpty(productPropertyId) || !TextUtils.isEmpty(
                productCategoryCode
        ))
    }


    /**
     * Any result that carries data is applied, whatever the request and result codes, and each
     * extra read must be present because every one is unwrapped with !!. Names are stored as
     * given. The search text and each id set isClickOther only when they change, and the list
     * reloads only then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val tempProductCondition = data.getStringExtra("productCondition")!!

            productCategoryName = data.getStringExtra("productCategoryName")!!
            val tempProductCategoryCode = data.getStringExtra("productCategoryCode")!!

            productBrandName = data.getStringExtra("productBrandName")!!
            val tempProductBrandId = data.getStringExtra("productBrandId")!!

            productPropertyName = data.getStringExtra("productPropertyName")!!
            val tempProductPropertyId = data.getStringExtra("productPropertyId")!!

            if (productCondition != tempProductCondition) {
                //其他条件触发
                isClickOther = true
                productCondition = tempProductCondition
                // Keeps the search box in step with a search text changed on the filter screen.
                findViewById<VelveVoEditText>(R.id.toolbar_search).getEditText().setText(productCondition)
            }

            if (productCategoryCode != tempProductCategoryCode) {
                isClickOther = true
                productCategoryCode = tempProductCategoryCode
            }

            if (productBrandId != tempProductBrandId) {
                isClickOther = true
                productBrandId = tempProductBrandId
            }

            if (productPropertyId != tempProductPropertyId) {
                isClickOther = true
                productPropertyId = tempProductPropertyId
            }

            if (isClickOther) {
                loadProductList(true)
            }
        }

    }

    /**
     * 获取分页
     * @param isShowDialog 是否显示加载框
     */
    private fun loadProductList(isShowDialog: Boolean) {
        // A new query resets the page and the saved position; the request below sends no page
        // number.
        if (isClickOther) {
            pageIndex = 0
            firstVisiblePosition = -1
        }

        setFilterState()

        // Sends the search text, category, brand, promotion id and productIdList. The callback
        // replaces proList with the returned products, rebuilds the map from index 0, and shows
        // water_mark_cl only for a non-empty list. It then re-queries the tip so that it matches
        // the new list.
        productPresenter.dirPromotionProList(
                "https://api.shop.example/cart/promotion/product/list",
                productCondition, productCategoryCode, productBrandId,promotionId,productIdList,isShowDialog
        ) {
            proList.clear()
            map.clear()
            proList.addAll(it)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
            for ((index, productBean) in proList.withIndex()) {
                map.put(productBean.productId + productBean.supplierId, index)
            }
            if (proList.size > 0) {
                findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.VISIBLE
            } else {
                //空数据布局显示
                findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.GONE
            }
            promotionSufficed()
        }
    }

    /**
     * Asks for the tip text for promotionId and the current productIdList. An empty answer hides
     * the tip, and any other text is shown as it is.
     */
    private fun promotionSufficed() {
        productPresenter.promotionSufficed("https://api.shop.example/cart/promotion/sufficed",promotionId,productIdList){ it->
            if(it.isEmpty()){
                findViewById<TextView>(R.id.promotion_tips).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.promotion_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.promotion_tips).text = it
            }

        }
    }
}
