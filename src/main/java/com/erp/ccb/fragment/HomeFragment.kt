/*
 * Builds and refreshes the home feed shown in a 20-span grid. initList seeds the leading base
 * entries: top carousel, five button entries, an optional supplier entry and the middle carousel.
 * homeProductSuccess then swaps in carousel images and strips what the previous load appended. It
 * then appends the flash sale, theme, brand recommend, brand zone, new-product and three product
 * sections in that order. productType counts the appended entries so clearPreProduct can drop them
 * from the end, and map records each product's row index. The Timer made in onCreateView is passed
 * to HomeRecyclerAdapter and cancelled in onDestroyView, and receive reloads the feed on cart and
 * store events.
 */
package com.erp.ccb.fragment

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.AdPresenter
import com.velvevo.erp.ccb.AdProductBean
import com.velvevo.erp.ccb.AdView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.HomeProductPresenter
import com.velvevo.erp.ccb.HomeProductView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.actionBarHeight
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.getSharedPreInt
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.showToast
import com.velvevo.pub.util.statusHeight
import com.erp.ccb.R
import com.erp.ccb.activity.StoreActivity
import com.erp.ccb.activity.WebviewActivity
import com.erp.ccb.activity.home.ADDetailActivity
import com.erp.ccb.activity.home.MsgActivity
import com.erp.ccb.activity.home.SearchActivity
import java.util.Timer

/**
 * 轮播图
 */
const val HOME_VIEW_TYPE_AD = 0
/**
 * 按钮
 */
const val HOME_VIEW_TYPE_BUTTON = 1
/**
 * 轮播图下面的广告
 */
const val HOME_VIEW_TYPE_MID_AD = 2
/**
 * 供应商
 */
var HOME_VIEW_TYPE_SUPPLIER = 3
/**
 * 商品头
 */
var HOME_VIEW_TYPE_PRO_HEAD = 4
/**
 * 活动头
 */
var HOME_VIEW_TYPE_BRAND_HEAD = 6
/**
 * 商品
 */
var HOME_VIEW_TYPE_PRO = 5

/**
 * 活动
 */
var HOME_VIEW_TYPE_BRAND_LIST = 7
/**
 * 参与品牌表格
 */
var HOME_VIEW_TYPE_RECYCLER_RECOMMEND = 9
/**
 * 特卖表格
 */
var HOME_VIEW_TYPE_RECYCLER_PURCHASE = 8
/**
 * 品牌推荐
 */
var HOME_VIEW_TYPE_BRAND_RECOMMEND = 10
/**
 * 能够购买的商品头
 */
const val HOME_VIEW_TYPE_THEME_HEAD = 11
/**
 * 能够购买的商品列表
 */
const val HOME_VIEW_TYPE_THEME_LIST = 12

/**
 * Bundle key under which WebviewActivity gets its URL; startActivityForEventType writes the same
 * text as a literal.
 */
const val BUNDLE_EVENT_WEBVIEW_URL = "BUNDLE_EVENT_WEBVIEW_URL"

/**
 * Views are found through requireView, which throws when the fragment has no view, so every
 * callback that touches views needs the view to exist.
 */
class HomeFragment : VelveVoFragment(), HomeProductView, AdView {

    private val homeProductPresenter = HomeProductPresenter()
    private val adPresenter = AdPresenter()
    private val cartPresenter = CartPresenter()

    /**
     * Must be non-null by the time onActivityCreated builds the adapter with timer!!.
     */
    private var timer: Timer? = null

    private lateinit var adapter: HomeRecyclerAdapter

    //基础条目之后追加的条目数
    private var productType = 0
    private var list = ArrayList<HomeRecyclerItemEntity>()
    /**
     * Product id mapped to that product's row index from the last load. It is cleared together
     * with the appended entries, and delete_pro_delivery reloads only while it holds entries.
     */
    private var map = SimpleArrayMap<String,Int>()
    /**
     * Index of the middle carousel entry; initList sets it to 6, or to 7 when a supplier entry
     * comes before it.
     */
    private var isMidPosition = 7
    private lateinit var decoration: HomeProductDecoration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Presenters are attached before any request so their callbacks reach this fragment.
        homeProductPresenter.attachView(this)
        adPresenter.attachView(this)
        timer = Timer()
        return inflater.inflate(R.layout.fragment_main_home, null).apply {
            val tvStoreName = findViewById<TextView>(com.belteno.ccb.R.id.home_toolbar_store_name).apply {
                text = getSharedPreString("sp_store_name", "")
            }
            tvStoreName.setOnClickListener {
                // Store switching opens only when the saved store count is above one; the -1
                // default keeps it closed when nothing is saved.
                if (getSharedPreInt("sp_store_num", -1) > 1) {
                    jumpNewPage(activity, StoreActivity::class.java)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<ConstraintLayout>(R.id.home_toolbar).apply {
                    //沉浸式状态栏布局
                    val lp = layoutParams as RelativeLayout.LayoutParams
                    // On API 21 and up the toolbar grows by the status bar height and pads its
                    // content down by the same amount, so its controls sit below the status bar.
                    lp.height = statusHeight + actionBarHeight
                    layoutParams = lp
                    setPadding(0, statusHeight, 0, 0)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // homeProductSuccess reads list and the lateinit adapter, so initList and the adapter
        // assignment below must have run before it is called.
        initListeners()
        loadCurrentTime()
        loadHomeProduct()
        initList()
        requireView().findViewById<ConstraintLayout>(R.id.home_search).apply {
            setOnClickListener {
                jumpNewPage(activity, SearchActivity::class.java)
            }
        }

        adapter = HomeRecyclerAdapter(this, velveVoActivity, list, PUBLIC_IMAGE_LOADER, cartPresenter, timer!!)

        // 20 spans per row let a row hold 1, 2, 4 or 5 entries, using spans of 20, 10, 5 or 4.
        val manager = GridLayoutManager(
                context,
                //每行共20个列格
                20)

        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            //得到第i个item占多少个列格
            override fun getSpanSize(position: Int): Int {
                // The literals 0, 2, 11 and 12 are the top carousel, middle carousel, theme header
                // and theme list types. The named types are top-level vars, so any values initList
                // reassigned are the ones compared here. Unlisted types, such as the five button
                // entries, take 4 spans each and fill one row together.
                val viewType = adapter.getItemViewType(position)
//                如果当前view为head产品 | 循环banner | 中间banner
                return if (viewType == 0 || viewType == 2 ||
                        viewType == HOME_VIEW_TYPE_PRO_HEAD || viewType == HOME_VIEW_TYPE_SUPPLIER||
                        viewType == HOME_VIEW_TYPE_BRAND_HEAD || viewType == HOME_VIEW_TYPE_RECYCLER_PURCHASE ||
                        viewType == HOME_VIEW_TYPE_RECYCLER_RECOMMEND ||viewType ==  HOME_VIEW_TYPE_BRAND_RECOMMEND
                        ||viewType == 11 ||viewType ==  12
                ) {
                    //则占用所有列，单独一行
                    20
                }
                else if(viewType == HOME_VIEW_TYPE_PRO){
                    //当前view为产品列表 单独一列
                    5
                }
                else if(viewType == HOME_VIEW_TYPE_BRAND_LIST){
                    //当前view为品牌专区，占半行
                    10
                }
                else {
                    //占4列
                    4
                }
            }
        }

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).apply {
            recyclerView.layoutManager = manager
            setAdapter(this@HomeFragment.adapter)
            isEnabled = true
            // Pull-to-refresh repeats only loadHomeProduct.
            setOnRefreshListener {
                loadHomeProduct()
            }
        }

    }

    private fun initListeners() {
        requireView().findViewById<ImageView>(R.id.home_toolbar_scan).setOnClickListener {
            // The scan button asks for camera permission, and a denial shows a toast.
            checkPermission(requireActivity(), arrayOf(Manifest.permission.CAMERA),
                    object : PermissionCallback() {
                        override fun onGranted() {
                            super.onGranted()
                        }

                        override fun onDenied(result: Int) {
                            super.onDenied(result)
                            showToast("未授予照相机权限")
                        }
                    })
        }

        requireView().findViewById<ImageView>(R.id.msg_img).setOnClickListener {
            jumpNewPage(activity, MsgActivity::class.java)
        }
    }

    private fun loadCurrentTime() {
        val url = "https://api.store.example/product/currentTime/"
        homeProductPresenter.getCurrentTime(url)
    }

    private fun loadHomeProduct(){
        val url = "https://api.store.example/home/product/"
        homeProductPresenter.homeProduct(url)
    }

    override fun receive(type: String,
                         proIdList: List<String>?,
                         orderQty: String,
                         index: Int,
                         any: Any?) {
        // Adding a product always reloads. Deleting reloads only when map holds rows from a
        // previous load. A store change also reloads the current time and the displayed store name
        // before reloading the products.
        when(type){
            "add_pro_direct_send","add_pro_delivery" -> loadHomeProduct()
            "delete_pro_delivery" ->{
                if(map.size() > 0){
                    loadHomeProduct()
                }
            }
            "change_store" ->{
                loadCurrentTime()
                requireView().findViewById<TextView>(R.id.home_toolbar_store_name).apply {
                    text = getSharedPreString("sp_store_name", "")
                }
                loadHomeProduct()
            }

            "chat_refresh_unread_size" ->{
                // The badge update runs on the UI thread; only a positive Int shows it, and any
                // other value, null included, hides it.
                requireActivity().runOnUiThread {
                    if( any is Int && any > 0){
                        requireView().findViewById<TextView>(R.id.tv_unread_num).apply {
                            visibility = View.VISIBLE
                            text = any.toString()
                        }
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.tv_unread_num).apply {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    private fun initList(){
        // Base entries in order: top carousel at index 0, button entries at indices 1 to 5, then
        // the supplier entry at index 6 when a supplier name is saved, then the middle carousel.
        list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_AD,R.mipmap.fragment_main_home_ad_top,"首页轮播"))
        val proImage = listOf(R.mipmap.fragment_cecycler_sale_product,
                R.mipmap.fragment_cecycler_new_product,
                R.mipmap.fragment_cecycler_sale_hot_product,
                R.mipmap.fragment_main_control_brand,
                R.mipmap.fragment_cecycler_native_send_product)
        val proName = listOf("爆品促销","新品查询","热卖推荐","控区控价","厂商直送")
        // Names are matched to images by index, so both lists must keep the same length.
        proImage.forEachIndexed { index, i ->
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_BUTTON,i,proName[index]))
        }
        if(!TextUtils.isEmpty(getSharedPreString("SP_SUPPLIER_NAME", "")) ){
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_SUPPLIER))
        }
        else{
            // Without a supplier entry the product header and product types become 3 and 4. These
            // are top-level vars, so every later reader, the span lookup included, sees the new
            // values.
            HOME_VIEW_TYPE_PRO_HEAD = 3
            HOME_VIEW_TYPE_PRO = 4
        }
        // Read before the add, so this is the middle carousel's index: 7 with a supplier entry, 6
        // without.
        isMidPosition = list.size
        list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_MID_AD,R.mipmap.fragment_main_home_ad_mid,"首页中部"))
    }

    override fun homeProductSuccess(
            hotList: List<ProductBean>?,
            proList: List<ProductBean>?,
            proSupplierList: List<ProductBean>?,
            aterialsList: List<AdProductBean>?,
            flashSaleBean: FlashSaleBean?
    ) {
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).changeState()
        // Removes the previous load's appended entries first, so startSize below equals the base
        // entry count.
        clearPreProduct()
        //追加商品前的条目总数
        val startSize = list.size
        val headPhotoList = ArrayList<String>()
        val headPhotoObject = ArrayList<AdProductBean>()
        val midPhotoList = ArrayList<String>()
        val midPhotoObject = ArrayList<AdProductBean>()
        val brandPhotoList = ArrayList<String>()
        val brandPhotoObject = ArrayList<AdProductBean>()
        var newRecommend : List<ProductBean>? = null
        var flashSales : List<ProductBean>? = null
        val brandItemList = ArrayList<AdProductBean>()
        val brandRecommendList = ArrayList<AdProductBean>()
        val themePhotoList = ArrayList<String>()
        val themePhotoObject = ArrayList<AdProductBean>()

        // Flash-sale products are used only when the bean and a non-empty product list both exist.
        if(flashSaleBean != null && flashSaleBean.flashSaleProduct != null && flashSaleBean.flashSaleProduct.size > 0){
            flashSales = flashSaleBean.flashSaleProduct
        }

        //广告位类型：1-首页顶部轮播 2-首页中部轮播 4-品牌推荐 5-品牌专区 6-新品精选 16-主题活动
        aterialsList!!.forEach {
            // Each material goes into one bucket by displayPosition, and unlisted positions are
            // ignored. Every position-6 material is kept in brandRecommendList, but newRecommend
            // keeps only the products of the last one.
            when(it.displayPosition){
                1 ->{
                    headPhotoList.add(it.url)
                    headPhotoObject.add(it)
                }
                2 ->{
                    midPhotoList.add(it.url)
                    midPhotoObject.add(it)
                }
                4 ->{
                    brandPhotoList.add(it.url)
                    brandPhotoObject.add(it)
                }
                5 ->{
                    brandItemList.add(it)
                }
                6 ->{
                    newRecommend = it.products
                    brandRecommendList.add(it)
                }
                16 ->{
                    themePhotoList.add(it.url)
                    themePhotoObject.add(it)
                }
            }
        }

        //更新头部轮播
        if(headPhotoList.isNotEmpty()){
            // The carousel is replaced in place at index 0, so later entries keep their positions.
            list.removeAt(0)
            list.add(0,HomeRecyclerItemEntity(
                    HOME_VIEW_TYPE_AD,
                    R.mipmap.fragment_main_home_ad_top,"首页轮播",
                    null,
                    headPhotoList,
                    headPhotoObject
            ))
        }
        //更新中间轮播
        if(midPhotoList.isNotEmpty()){
            // The middle carousel is replaced the same way at isMidPosition. Both carousels lie
            // inside the base entries, which clearPreProduct never removes.
            list.removeAt(isMidPosition)
            list.add(isMidPosition,
                    HomeRecyclerItemEntity(
                            HOME_VIEW_TYPE_MID_AD,
                            R.mipmap.fragment_main_home_ad_mid,"首页中部",
                            null,
                            midPhotoList,midPhotoObject))
        }
        //添加抢购栏
        var flashSalesSize = 0
        if(flashSales !=null && flashSales.isNotEmpty()){
            // Each section adds one to productType for its header or single row and one per item
            // row, matching the entries added exactly. Example: a flash sale plus three hot
            // products gives 1 + 1 + 3 = 5.
            productType++
            list.add(HomeRecyclerItemEntity(
                    HOME_VIEW_TYPE_RECYCLER_PURCHASE,0,"每日必抢",
                    flashSales,
                    null,null,true,null,null,flashSaleBean))
            // The size counters go to the decoration. Theme and brand-zone counts include their
            // header row.
            flashSalesSize += 1
        }

        //添加主题活动栏
        var themeActivitySize = 0
        if(themePhotoList.isNotEmpty()){
            productType++
            list.add(HomeRecyclerItemEntity(
                    HOME_VIEW_TYPE_THEME_HEAD,0,"主题活动"
            ))
            themeActivitySize += 1
            // One row per theme image, paired with the material at the same index.
            themePhotoList.forEachIndexed { index, s ->
                list.add(HomeRecyclerItemEntity(
                        HOME_VIEW_TYPE_THEME_LIST,0,"主题活动",
                        null,null,null,null,themePhotoObject[index],s
                ))
                productType++
                themeActivitySize += 1
            }
        }

        //添加品牌推荐栏
        var brandRecommendSize = 0
        if(brandPhotoList.isNotEmpty()){
            productType++
            list.add(HomeRecyclerItemEntity(
                    HOME_VIEW_TYPE_BRAND_RECOMMEND,R.mipmap.recycler_home_brand_recommend,"品牌推荐",
                    null,brandPhotoList,brandPhotoObject))
            brandRecommendSize +=1
        }

        //添加品牌专区栏
        var brandItemSize = 0
        if(brandItemList.isNotEmpty()){
            productType++
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_BRAND_HEAD,0,"品牌专区"))
            brandItemSize += 1
            brandItemList.forEach {
                list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_BRAND_LIST,0,"品牌专区",null,null,null,null,null,null,it))
                productType++
                brandItemSize += 1
            }
        }

        //添加新品推荐栏
        var newRecommendSize = 0
        // The row carries the last position-6 material's products together with every position-6
        // material.
        if(newRecommend !=null && newRecommend?.isNotEmpty()!!){
            productType++
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_RECYCLER_RECOMMEND,0,"新品精选",newRecommend,null,brandRecommendList))
            newRecommendSize = 1
        }

        //添加爆品促销产品
        var proSize = 0
        // proSize, hotSize and supplierSize count product rows only, not their header.
        if(proList != null && proList.isNotEmpty()){
            productType++
            proSize = proList.size
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_PRO_HEAD,0,"爆品促销"))
            // Each product row's index is stored under its productId. If a product appears in
            // several lists, map keeps the index of its last row, since the hot and supplier lists
            // are added after this one.
            for (index in 0 until proSize) {
                val item = proList[index]
                list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_PRO,0,"爆品促销",
                        null,null,null,null,null,null, item))
                //添加位置的key value
                map.put(item.productId, list.size - 1)
                productType++
            }

        }
        //添加热销产品
        var hotSize = 0
        if(hotList != null && hotList.isNotEmpty()){
            productType++
            hotSize = hotList.size
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_PRO_HEAD,0,"热卖推荐"))
            for (index in 0 until hotSize) {
                val item = hotList[index]
                list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_PRO,0,"热卖推荐",
                        null,null,null,null,null,null, item))
                //添加位置的key value
                map.put(item.productId, list.size - 1)
                productType++
            }

        }
        //添加服务商产品
        var supplierSize = 0
        if(proSupplierList != null && proSupplierList.isNotEmpty()){
            productType++
            supplierSize = proSupplierList.size
            list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_PRO_HEAD,0,"服务商商品"))
            for (index in 0 until supplierSize) {
                val item = proSupplierList[index]
                list.add(HomeRecyclerItemEntity(HOME_VIEW_TYPE_PRO,0,"服务商商品",
                        null,null,null,null,null,null, item))
                //添加位置的key value
                map.put(item.productId, list.size - 1)
                productType++
            }

        }

        // The decoration is touched only when this load appended entries; an empty response leaves
        // it unchanged.
        if(list.size > startSize){
            //如果ItemDecoration初始化了
            if(::decoration.isInitialized){
                decoration.apply {
                    // start is the index of the last base entry, the middle carousel; with 8 base
                    // entries it is 7.
                    start = startSize - 1
                    hotLength = hotSize
                    proLength = proSize
                    supplierLength = supplierSize
                    brandLength = brandItemSize
                    brandRecommendLenght = brandRecommendSize
                    purchaseLenght = flashSalesSize
                    proNewLength = newRecommendSize
                    themeLength = themeActivitySize
                }
            }
            else{
                // The first load that appends entries creates the decoration and attaches it once;
                // later loads only update its fields.
                decoration = HomeProductDecoration().apply {
                    start = startSize - 1
                    hotLength = hotSize
                    proLength = proSize
                    supplierLength = supplierSize
                    brandLength = brandItemSize
                    brandRecommendLenght = brandRecommendSize
                    purchaseLenght = flashSalesSize
                    proNewLength = newRecommendSize
                    themeLength = themeActivitySize
                }
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(decoration)
            }
        }
        // The whole list is refreshed because entries were both removed and inserted.
        adapter.notifyDataSetChanged()
    }

    private fun clearPreProduct(){
        if(map.size() > 0 || productType > 0){
            // Removes the last productType entries, highest index first so the lower indices stay
            // valid. With 13 entries and productType 5, indices 12 down to 8 go, leaving the 8
            // base entries.
            for (index in list.size - 1 downTo list.size - productType) {
                list.removeAt(index)
            }
            map.clear()
            productType = 0
        }
    }

    /**
     * eventType 1 opens ADDetailActivity with a URL built from eventAction, plus the material's
     * id, detail URL and description. eventType 2 opens WebviewActivity with eventAction as the
     * URL. Any other type does nothing.
     */
    fun startActivityForEventType(aterialsInfo: AdProductBean) {
        //广告类型 1：活动、2：h5链接
        if (1 == aterialsInfo.eventType) {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_URL","https://api.store.example/product/${aterialsInfo.eventAction}/")
            bundle.putString("BUNDLE_EVENT_ID",aterialsInfo.id)
            bundle.putString("BUNDLE_EVENT_DETAIL_URL",aterialsInfo.detailUrl)
            bundle.putString("BUNDLE_EVENT_TITLEBAR_NAME",aterialsInfo.description)
            jumpNewPage(activity, ADDetailActivity::class.java, bundle)

        }
        else if(2 == aterialsInfo.eventType) {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEBVIEW_URL",aterialsInfo.eventAction)
            jumpNewPage(activity, WebviewActivity::class.java, bundle)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the Timer this fragment created once its view is gone.
        timer?.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the presenter links when the fragment leaves its activity.
        cartPresenter.detachView()
        homeProductPresenter.detachView()
    }

}
