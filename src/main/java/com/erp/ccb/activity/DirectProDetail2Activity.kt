/*
 * Shows the detail page for one product of one supplier and lets the user change its cart quantity
 * there. The goto functions put productId, supplierId and service into a Bundle that onCreate
 * reads back. onCreate attaches three presenters and requests the detail. proDetailSuccess stores
 * the ProductBean, checks whether its video URL answers, and calls initData, which rebuilds every
 * section, the tabs and the scroll listener. Quantity buttons go through proCartAdd, which either
 * opens an input dialog or saves the new quantity directly. receive() keeps mOrderQty and the cart
 * badge in step with cart events and reloads the page when a different product is requested.
 * tabSelected and the scroll listener share mIsClickTab and mScrollYGoal, so a scroll started by a
 * tab tap does not also drive the tab highlight.
 */
package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ControlApPresenter
import com.velvevo.erp.ccb.ControlApView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.PageDatasBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.erp.ccb.PromotionBean
import com.velvevo.erp.ccb.SellmaterialBean
import com.velvevo.erp.ccb.checkDecimalQtyAdd
import com.velvevo.erp.ccb.checkDecimalQtySub
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.NetworkCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.LogUtil_e
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.invokeMethod
import com.velvevo.pub.util.setFieldValue
import com.erp.ccb.activity.home.SupplierProListActivity
import com.erp.ccb.activity.material.gotoProductMaterialActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.createSeriesDialog
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.initMenuPopupWindow
import com.erp.ccb.util.getSpannableString
import com.erp.ccb.util.loadProductDetailImg
import com.erp.ccb.util.changeDcDistQtyStr
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.checkTimeIsUp
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.getCartNum
import com.erp.ccb.view.VelveVoGridLayout
import com.erp.ccb.view.MixtureViewPager
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import java.util.ArrayList

/**
 * 跳转商品详情
 * @param context Context
 * @param productId String
 * @param supplierId String
 * @param service String 服务标识
 * @see DirectProDetail2Activity
 */
fun gotoDirectProDetail2Activity(context: Context, productId: String, supplierId: String, service: String) {
    // The extras are read back in onCreate with getStringExtra and !!, so all three must be
    // present, and an empty string is allowed.
    val bundle = Bundle()
    bundle.putString(BUNDLE_PA_PRODUCT_DIRECT_ID, productId)
    bundle.putString(BUNDLE_PA_PRODUCT_DIRECT_SUPPLIER_ID, supplierId)
    bundle.putString(BUNDLE_PA_PRODUCT_DIRECT_SERVICE, service)
    jumpNewPage(context, DirectProDetail2Activity::class.java, bundle)
}

/**
 * The extension compiles to a static method with the same parameters as the function above,
 * (Context, String, String, String), so it needs its own JVM name or the two methods would clash.
 */
@JvmName("gotoDirectProDetail2ActivityFrom")
fun Context.gotoDirectProDetail2Activity(productId: String, supplierId: String, service: String) =
    gotoDirectProDetail2Activity(this, productId, supplierId, service)

/**
 * These values match the literal keys used in onCreate and in the recommend-item click in
 * initData, so changing one here means changing those literals as well.
 */
const val BUNDLE_PA_PRODUCT_DIRECT_ID = "productId"
const val BUNDLE_PA_PRODUCT_DIRECT_SERVICE = "service"
const val BUNDLE_PA_PRODUCT_DIRECT_SUPPLIER_ID = "supplierId"

class DirectProDetail2Activity : BaseActivity(), ProductView, CartView, ControlApView,
        View.OnClickListener {

    private val mProductPresenter = ProductPresenter()
    /**
     * Public because BrandApplyWarningListener and PreferentialClickListener call these presenters
     * through the activity.
     */
    val mCartPresenter = CartPresenter()
    val mControlApPresenter = ControlApPresenter()

    lateinit var mProductId: String
    /**
     * An empty mService takes the direct-delivery path in initData and makes WeChatMenuInit pass
     * false. Any other value takes the special-delivery path.
     */
    lateinit var mService: String
    /**
     * The empty string means nothing is in the cart, because initData and receive both map a "0"
     * quantity to "".
     */
    lateinit var mOrderQty: String // 购物车数量
    lateinit var mSupplierId: String
    /**
     * Assigned in proDetailSuccess before initData runs, and read by WeChatMenuInit and
     * ProductBeanRef.
     */
    lateinit var mProductBean: ProductBean // 当前数据

    /**
     * Assigned in initView, and shown from onClick under whichever top bar is visible.
     */
    lateinit var mPopupWindow: VelveVoPopupWindow // 更多菜单弹窗

    /**
     * Read once, when the activity object is created, so a later change to the preference shows
     * only on a newly opened page.
     */
    private val mShowDistQty = getSharedPreBoolean("showDistQty", false)

    /**
     * Measured in scroll pixels. Between 0 and 200 the toolbar fades out, between 200 and 400 the
     * tab bar fades in, and above 400 the tab bar is fully opaque.
     */
    private val mToolbarScrollDistance = 200 // 顶部导航栏透明度变化阈值
    private val mTabLayoutScrollDistance = mToolbarScrollDistance * 2 // 顶部tabLayout透明度变化阈值

    /**
     * Stays true from a tab tap until the scroll reaches mScrollYGoal. While it is true, the
     * scroll listener does not re-highlight tabs.
     */
    private var mIsClickTab = false // 是否是点击tab引起的页面滚动
    /**
     * -1 means there is no pending tab-driven scroll target.
     */
    private var mScrollYGoal = -1 // 滚动的目标

    /**
     * Holds the tabs in the same order as the TabLayout, so a list index equals a tab position in
     * scrollWithTab. The last entry is always the 详情 tab.
     */
    private val mTabList = ArrayList<TabLayout.Tab>() // tab列表

    /**
     * Created in onCreate before the detail request is sent, because initData dismisses it and
     * receive shows it again on a product switch.
     */
    private lateinit var mNetworkDialog: Dialog // 请求 dialog

    /**
     * Filled on a background thread in initData from the first product image, and read by
     * WeChatMenuInit when sharing.
     */
    lateinit var mShareMiniProgramBitmap: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_pro_detail2)

        // 让 ToolBar 兼容沉浸模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window.statusBarColor = Color.parseColor("#F5F5F5")
        }

        // The views are attached before any request is made, so the presenters have a view to
        // report results to.
        mProductPresenter.attachView(this)
        mCartPresenter.attachView(this)
        mControlApPresenter.attachView(this)

        // The !! makes a missing extra throw here, so each caller must supply all three values.
        mProductId = intent.getStringExtra("productId")!!
        mSupplierId = intent.getStringExtra("supplierId")!!
        mService = intent.getStringExtra("service")!!

        initView()
        initListener()

        mNetworkDialog = createNetworkDialog(this)

        // The loading label stays visible and the menu button stays hidden until the completion
        // lambda passed to proDetail runs.
        findViewById<TextView>(R.id.pro_detail_loading).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.pro_toolbar_menu).visibility = View.GONE

        // The trailing lambda undoes the loading state. The page content itself is built by
        // proDetailSuccess and initData.
        mProductPresenter.proDetail("http://api.shop.example/product/supplier/detail/", mProductId, mSupplierId, mService, false) {
            mNetworkDialog.dismiss()
            findViewById<TextView>(R.id.pro_detail_loading).visibility = View.GONE
            findViewById<ImageView>(R.id.pro_toolbar_menu).visibility = View.VISIBLE
        }

    }

    // 初始化控件
    private fun initView() {

        // 初始化菜单 popup window
        mPopupWindow = initMenuPopupWindow(this, R.layout.popup_window_menu) { WeChatMenuInit(this).invoke(it) }

    }

    // 初始化监听器
    private fun initListener() {

        // The back and menu buttons exist on both the toolbar and the tab bar, because only one of
        // the two bars is visible at a time, depending on scroll position. All of them are handled
        // in onClick.
        findViewById<ImageView>(R.id.pro_toolbar_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.pro_tab_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.pro_toolbar_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.pro_tab_menu).setOnClickListener(this)
        findViewById<TextView>(R.id.pro_after_sale).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.pro_cart).setOnClickListener(this)
        findViewById<TextView>(R.id.pro_toolbar_material).setOnClickListener(this)
        // The empty second argument and the ids are passed as they stand, and arrivalNoticeToast
        // is handed to the presenter as its callback.
        findViewById<ImageView>(R.id.arrival_notice).setOnClickListener {
            mCartPresenter.setArrivalNotice("http://api.shop.example/arrivalNotice/saveCcbArrivalNoticeProduct", "", mProductId, mSupplierId, false, arrivalNoticeToast)
        }

    }

    /**
     * Dispatches on the view id. A null view or an id not listed here does nothing.
     * pro_material_more is registered in initData on the inflated material header.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pro_toolbar_back, R.id.pro_tab_back -> {
                clickBack() // 返回
            }
            R.id.pro_toolbar_menu -> {
                // Places the popup at the top end of the window. The x offset is the menu icon's
                // right margin, and the y offset is the toolbar height plus the status bar height,
                // so the popup opens just below the bar.
                mPopupWindow.popupWindow.showAtLocation(
                    findViewById<ImageView>(R.id.pro_toolbar_menu), Gravity.END or Gravity.TOP,
                    (findViewById<ImageView>(R.id.pro_toolbar_menu).layoutParams as ConstraintLayout.LayoutParams).rightMargin,
                    findViewById<ConstraintLayout>(R.id.pro_toolbar).height + getStatusHeight()
                )
            }
            R.id.pro_tab_menu -> {
                // Same placement as above, measured from the tab bar, which is the bar shown once
                // the page has scrolled past the toolbar range.
                mPopupWindow.popupWindow.showAtLocation(
                    findViewById<ImageView>(R.id.pro_tab_menu), Gravity.END or Gravity.TOP,
                    (findViewById<ImageView>(R.id.pro_tab_menu).layoutParams as ConstraintLayout.LayoutParams).rightMargin,
                    findViewById<ConstraintLayout>(R.id.pro_tab_layout).height + getStatusHeight()
                )
            }
            R.id.pro_after_sale -> { // 售后流程
                // Opens the after-sale process page in WebViewTitleActivity, passing a URL and a
                // title.
                val bundle = Bundle()
                bundle.putString(
                        "BUNDLE_EVENT_WEB_VIEW_URL",
                        "http://api.shop.example/afterSale/Organization/Chapter2.html#1_1"
                )
                bundle.putString(
                        "BUNDLE_EVENT_WEBVIEW_TITLE", "好邻售后流程"
                )
                jumpNewPage(this, WebViewTitleActivity::class.java, bundle)
            }
            R.id.pro_cart -> { // 购物车
                val bundle = Bundle()
                // The value 1 is passed to CartActivity under this key as it stands.
                bundle.putInt("BUNDLE_CAR_CURRENTITEM", 1)
                jumpNewPage(this, CartActivity::class.java, bundle)
            }
            R.id.pro_toolbar_material, R.id.pro_material_more -> { // 跳进素材页面
                gotoProductMaterialActivity(this, mProductId)
            }

        }
    }

    /**
     * Stores the bean first, because initData and the network callback both read mProductBean.
     */
    override fun proDetailSuccess(productBean: ProductBean) {

        mProductBean = productBean
        // Sends a GET to the video URL only to check that it answers. isExist becomes true only
        // for HTTP 200. Any other code or a failure passes false, and a missing or empty URL uses
        // the default false, so the video is offered only when it loaded.
        val videoUrl = productBean.videoUrl ?: ""
        if (videoUrl.isNotEmpty()) {
            PUBLIC_NETWORK_MANAGER.get(this, videoUrl, null, object : NetworkCallbackImpl() {
                override fun parseResponse(response: String?, responseHeaders: Map<String, List<String>>, any: Any?, url: String, params: Any?, callback: NetworkCallback?, code: Int) {
                    initData(mProductBean, code == 200)
                }

                override fun fail(t: Throwable?) {
                    initData(mProductBean, false)
                }

            })
        } else {
            initData(mProductBean)
        }

    }

    // 更新数据
    fun initData(productBean: ProductBean, isExist: Boolean = false) {
        // initData runs for the first load and again after a product switch in receive, so every
        // section below resets its own views rather than relying on the layout's initial state.
        mNetworkDialog.dismiss()

        // Rich text takes precedence. The detail image list is used only when productDetailRtx is
        // null or empty, and if both are missing the detail area is left untouched.
        if (productBean.productDetailRtx.isNullOrEmpty()) {
            val productDetailImgUrl = productBean.productDetailImgUrl
            if (null != productDetailImgUrl) {
                findViewById<LinearLayout>(R.id.ll_pro_details).loadProductDetailImg(productDetailImgUrl)
            }
        } else {
            // The inline style stretches every image to 100% of the WebView width with
            // proportional height, so wide images do not scroll sideways.
            val webContent =
                    "<html><head><style>img { width: 100%; height: auto; }</style></head><body>" +
                            productBean.productDetailRtx + "</body></html>"
            findViewById<WebView>(R.id.webview).loadDataWithBaseURL(
                    null,
                    webContent, "text/html", "UTF-8", null
            )
        }

        // With no images, neither the pager nor the share bitmap is set up. When the video check
        // failed, the video URL is replaced by "".
        if(productBean.imgUrls.isNotEmpty()){
            findViewById<MixtureViewPager>(R.id.pro_images).initViewPager(productBean.imgUrls, if(isExist) productBean.videoUrl else "")
            // The bitmap is loaded off the main thread. Any exception is only logged, and
            // mShareMiniProgramBitmap then keeps whatever value it already had.
            Thread(Runnable {
                try {
                    mShareMiniProgramBitmap = PUBLIC_IMAGE_LOADER.loadBitmap(this,productBean.imgUrls[0][0])

                }catch (e:Exception){
                    LogUtil_e(e)

                }
            }).start()

        }

        //tips与promotion
        if (!productBean.promotionWords.isNullOrEmpty() || !productBean.tipWords.isNullOrEmpty()) {
            // The panel appears if either text is non-empty, and each line inside it is shown only
            // for its own non-empty text.
            findViewById<ConstraintLayout>(R.id.cl_tips).visibility = View.VISIBLE
            if (!productBean.promotionWords.isNullOrEmpty()) {
                findViewById<TextView>(R.id.promotion_words).visibility = View.VISIBLE
                findViewById<TextView>(R.id.promotion_words).text =
                        "促销：${productBean.promotionWords}"
            }
            if (!productBean.tipWords.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tip_words).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip_words).text = getSpannableString(
                        this,
                        R.mipmap.pro_detail_tip,
                        productBean.tipWords
                )
            }
        }

        // 优惠信息
        if (!productBean.promotionList.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.cl_preferential).visibility = View.VISIBLE
            // The container is cleared first so that a repeated initData does not append the
            // promotions twice.
            findViewById<LinearLayout>(R.id.preferential_container).removeAllViews()
            for (promotionBean: PromotionBean in productBean.promotionList) {
                val preferentialView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_pro_preferential, null)
                // 图标
                val preferentialIcon = preferentialView.findViewById<ImageView>(R.id.preferential_icon)
                preferentialIcon.visibility = View.VISIBLE
                // Only promotionType 1 gets the direct_full_gift icon, and every other type gets
                // direct_bug_gift.
                preferentialIcon.setImageResource(
                    if (promotionBean.promotionType == 1) R.mipmap.direct_full_gift else R.mipmap.direct_bug_gift
                )
                // 文案
                val preferentialContent =
                    preferentialView.findViewById<TextView>(R.id.preferential_content)
                preferentialContent.text = promotionBean.promotionName
                findViewById<LinearLayout>(R.id.preferential_container).addView(preferentialView)
            }

            // Tapping the section opens the promotion dialog through PreferentialClickListener.
            findViewById<ConstraintLayout>(R.id.cl_preferential).setOnClickListener(PreferentialClickListener(this, productBean))

        } else {
            findViewById<ConstraintLayout>(R.id.cl_preferential).visibility = View.GONE
        }

        // An empty taxPrice is treated as 1 and so counts as a normal product. "0" or a negative
        // price selects the gift layout below, for example "0" gives a gift, "" and "12.5" give
        // normal products. A non-numeric price makes toFloat throw.
        val taxPrice = if (productBean.taxPrice.isEmpty()) 1f else productBean.taxPrice.toFloat()

        if (taxPrice <= 0) {
            // Gift branch: the name gets the gift logo, and the price, the stock line, the arrival
            // notice and the quantity controls are all hidden.
            findViewById<TextView>(R.id.pro_name).text = getSpannableString(
                    this,
                    R.drawable.store_detail_logo_gift,
                    productBean.productName
            )
            findViewById<LinearLayout>(R.id.pro_gift_detail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pro_other).visibility = View.GONE
            findViewById<ImageView>(R.id.arrival_notice).visibility = View.GONE
            findViewById<TextView>(R.id.pro_price).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.pro_operation).visibility = View.GONE
        } else { // 普通商品
            findViewById<TextView>(R.id.pro_name).text = getSpannableString(
                    this,
                    R.drawable.store_detail_logo_direct,
                    productBean.productName
            )

            val sbDistQty = StringBuilder()

            // The stock text is always added. The retail price is appended only when
            // brandRestrictionStatus is "3", giving text such as "stock | 零售价:¥9.9/瓶".
            if ("3" != productBean.brandRestrictionStatus) {
                sbDistQty.append(changeDcDistQtyStr(productBean.distQty, productBean.warnDistQty, mShowDistQty))
            } else {
                sbDistQty.append(changeDcDistQtyStr(productBean.distQty, productBean.warnDistQty, mShowDistQty))
                sbDistQty.append(" | ")
                sbDistQty.append("零售价:¥${productBean.retailPrice}/${productBean.unit}")
            }

            // Rendered with Html.fromHtml, so the stock helper's output and the appended text may
            // contain HTML markup.
            findViewById<TextView>(R.id.pro_other).text = Html.fromHtml(sbDistQty.toString())

            val textView = findViewById<TextView>(R.id.pro_price)
            // formatProductPrice writes the formatted taxPrice into the price view.
            formatProductPrice(textView,productBean.taxPrice)

            // 生产日期和有效期
            if (!productBean.producePeriod.isNullOrEmpty()) {
                // The shelf-life line is shown only when a production date exists as well, since
                // it is nested in this check.
                findViewById<TextView>(R.id.pro_date).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pro_date).text = "生产日期：" + productBean.producePeriod
                if (!productBean.validity.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.pro_validity).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.pro_validity).text =
                            "保质期：" + productBean.validity + productBean.validityUnit
                }
            }
            // 购物车数量
            mOrderQty = if (productBean.orderQty != "0") productBean.orderQty else ""
            // The badge is taken from getCartNum, separately from this product's own mOrderQty.
            initCartNum()
            // 在售状态
            if ("3" != productBean.restrictionStatus) { // 已下架
                findViewById<TextView>(R.id.pro_other).visibility = View.GONE
                findViewById<ImageView>(R.id.arrival_notice).visibility = View.GONE
                // INVISIBLE rather than GONE keeps the price's space in the layout while
                // pro_price1 is shown.
                findViewById<TextView>(R.id.pro_price).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.pro_price1).visibility = View.VISIBLE

                findViewById<TextView>(R.id.pro_date).visibility = View.GONE

                findViewById<TextView>(R.id.brand_commit).text = "商品已下架"
                findViewById<TextView>(R.id.brand_commit).isEnabled = false
                findViewById<TextView>(R.id.brand_commit).setBackgroundColor(
                        Color.parseColor("#CCCCCC")
                )
                findViewById<TextView>(R.id.brand_commit).setTextColor(
                        resources.getColor(
                                R.color.tv_text_3
                        )
                )
                findViewById<RelativeLayout>(R.id.pro_operation).visibility = View.GONE
                findViewById<TextView>(R.id.brand_commit).visibility = View.VISIBLE
            } else if ("3" != productBean.brandRestrictionStatus) { // 在限制列表
                findViewById<TextView>(R.id.pro_other).visibility = View.GONE
                findViewById<ImageView>(R.id.arrival_notice).visibility = View.GONE
                findViewById<TextView>(R.id.pro_price1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pro_date).visibility = View.GONE
                findViewById<TextView>(R.id.pro_validity).visibility = View.GONE
                findViewById<TextView>(R.id.pro_price).visibility = View.INVISIBLE
                findViewById<ConstraintLayout>(R.id.pro_cart).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.pro_operation).visibility = View.GONE
                findViewById<TextView>(R.id.brand_commit).visibility = View.VISIBLE
                // Only status "0" gets a clickable apply button. "1" and "2" show greyed, disabled
                // labels, and any other value hides the button.
                if ("0" == productBean.brandRestrictionStatus) { // 未申请
                    findViewById<TextView>(R.id.brand_commit).text = "申请加盟"
                    findViewById<TextView>(R.id.brand_commit).setOnClickListener(
                            BrandApplyWarningListener(
                                    this, productBean
                            )
                    )
                } else if ("1" == productBean.brandRestrictionStatus) { // 申请中
                    findViewById<TextView>(R.id.brand_commit).text = "审核中"
                    findViewById<TextView>(R.id.brand_commit).isEnabled = false
                    findViewById<TextView>(R.id.brand_commit).setBackgroundColor(
                            Color.parseColor("#CCCCCC")
                    )
                    findViewById<TextView>(R.id.brand_commit).setTextColor(
                            resources.getColor(
                                    R.color.tv_text_3
                            )
                    )
                } else if ("2" == productBean.brandRestrictionStatus) { // 已退回
                    findViewById<TextView>(R.id.brand_commit).text = "已退回"
                    findViewById<TextView>(R.id.brand_commit).isEnabled = false
                    findViewById<TextView>(R.id.brand_commit).setBackgroundColor(
                            Color.parseColor("#CCCCCC")
                    )
                    findViewById<TextView>(R.id.brand_commit).setTextColor(
                            resources.getColor(
                                    R.color.tv_text_3
                            )
                    )
                } else {
                    findViewById<TextView>(R.id.brand_commit).visibility = View.GONE
                }
            } else { // 在销售列表
                findViewById<RelativeLayout>(R.id.pro_operation).visibility = View.VISIBLE
                findViewById<TextView>(R.id.brand_commit).visibility = View.GONE

                // 显示到货提醒
                if (productBean.showArrivalNoticeButton){
                    findViewById<ImageView>(R.id.arrival_notice).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.arrival_notice).visibility = View.GONE
                }

                // A positive quantity, including a decimal such as "0.5", shows the stepper with
                // that number. An empty quantity shows the add button instead.
                if (mOrderQty.isNotEmpty() && mOrderQty.toDouble()>0){
                    findViewById<TextView>(R.id.pro_add).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.pro_detail_cart).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_num).text = mOrderQty
                } else {
                    findViewById<TextView>(R.id.pro_add).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.pro_detail_cart).visibility = View.GONE
                }

                // Each control passes its source code to proCartAdd: "0" for add, "1" for tapping
                // the number, "2" for plus and "3" for minus. proCartAdd decides between the
                // dialog and a direct save.
                findViewById<TextView>(R.id.pro_add).setOnClickListener {

                    proCartAdd(productBean,"0")

                }

                findViewById<TextView>(R.id.tv_num_click).setOnClickListener {

                    proCartAdd(productBean,"1")

                }

                findViewById<TextView>(R.id.tv_add_click).setOnClickListener {

                    proCartAdd(productBean,"2")

                }

                findViewById<TextView>(R.id.tv_sub_click).setOnClickListener {

                    proCartAdd(productBean,"3")

                }

            }
        }

        // 供应商和商品分类
        findViewById<TextView>(R.id.store_name).text = productBean.supplierName

        // An empty mService means direct delivery. The store button then opens the supplier's page
        // and passes "" when the phone number is missing. Otherwise the type icon is shown and the
        // button opens SupplierProListActivity with no extras.
        if (mService.isEmpty()) { // 直送

            findViewById<ImageView>(R.id.store_type).visibility = View.GONE

            findViewById<TextView>(R.id.goto_store).setOnClickListener {
                gotoPlatformBusinessesActivity(
                        this, productBean.supplierId, productBean.supplierName,
                        if(productBean.supplierTelephone.isNullOrEmpty()) "" else productBean.supplierTelephone
                )
            }

        } else { // 专送

            findViewById<ImageView>(R.id.store_type).visibility = View.VISIBLE

            findViewById<TextView>(R.id.goto_store).setOnClickListener {
                jumpNewPage(this, SupplierProListActivity::class.java)
            }

        }

        // 素材
        if (productBean.sellmaterials.isEmpty()) {

            findViewById<LinearLayout>(R.id.pro_material).visibility = View.GONE
            findViewById<TextView>(R.id.pro_toolbar_material).visibility = View.GONE

        } else {

            findViewById<LinearLayout>(R.id.pro_material).removeAllViews()

            findViewById<LinearLayout>(R.id.pro_material).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pro_toolbar_material).visibility = View.VISIBLE

            productBean.sellmaterials.forEachIndexed { index: Int, sellmaterialBean: SellmaterialBean ->

                if (0 == index) {
                    val materialTop =
                            LayoutInflater.from(this).inflate(R.layout.layout_pro_material_top, null)
                    materialTop.findViewById<TextView>(R.id.pro_material_more)
                            .setOnClickListener(this)
                    findViewById<LinearLayout>(R.id.pro_material).addView(materialTop)
                }

                // The third argument is false only for the second item, index 1, and true for all
                // others.
                val materialItem = MaterialItem(this, sellmaterialBean, index != 1)

                findViewById<LinearLayout>(R.id.pro_material).addView(materialItem.view)

            }

        }

        // 热门商品
        if (!productBean.recommends.isNullOrEmpty()) {

            showRecommendPro(true)

            // The grid is cleared before refilling so that a reload does not duplicate items.
            findViewById<VelveVoGridLayout>(R.id.gl_pro).removeAllViews()
            for (recommendedProductBean: ProductBean in productBean.recommends) {
                val recommendViewProduct =
                        LayoutInflater.from(this).inflate(R.layout.layout_store_recommend_pro, null)
                val proImg =
                        recommendViewProduct.findViewById<ImageView>(R.id.pro_image) // 商品图片url
                PUBLIC_IMAGE_LOADER.showImage(this,proImg, recommendedProductBean.imgUrl)
                val recommendTag =
                        recommendViewProduct.findViewById<ImageView>(R.id.recommend_tag)
                recommendViewProduct.findViewById<TextView>(R.id.pro_name).text =
                        recommendedProductBean.productName // 商品名称
                recommendViewProduct.findViewById<TextView>(R.id.pro_price).text =
                        formatMoney(this, recommendedProductBean.taxPrice) // 商品价格
                // The recommended product opens with its own productId but this page's mSupplierId
                // and mService.
                recommendViewProduct.setOnClickListener {

                    val bundle = Bundle()
                    bundle.putString(
                            "productId",
                            recommendedProductBean.productId
                    ) // 商品id
                    bundle.putString(
                            "supplierId",
                            mSupplierId
                    ) // 供应商品id
                    bundle.putString(
                            "service",
                            mService
                    ) // 是否是专送

                    // 跳转商品详情
                    jumpNewPage(
                            this, DirectProDetail2Activity::class.java,
                            bundle
                    )

                }

                // While checkTimeIsUp is false, each item's recommend tag is hidden and the
                // section title is changed to 热门商品.
                if (!checkTimeIsUp()){
                    recommendTag.visibility = View.GONE
                }

                findViewById<VelveVoGridLayout>(R.id.gl_pro).addCommonView(
                        recommendViewProduct
                )

            }

            if (!checkTimeIsUp()){
                findViewById<TextView>(R.id.pro_recommended_tv).text = "热门商品"
            }

        } else {
            showRecommendPro(false)
        }

        // 商品信息
        findViewById<TextView>(R.id.product_code).text = productBean.productCode
        findViewById<TextView>(R.id.pro_bar_code).text = productBean.barCode
        findViewById<TextView>(R.id.pro_spec).text = productBean.spec
        findViewById<TextView>(R.id.pro_unit).text = productBean.unit
        findViewById<TextView>(R.id.pro_category).text = productBean.productCategoryName
        findViewById<TextView>(R.id.pro_brand).text = productBean.productBrandName
        findViewById<TextView>(R.id.pro_pack).text = productBean.pack
        findViewById<TextView>(R.id.pro_fragqty).text = productBean.fragQty;

        // 顶部导航
        val tabLayout = findViewById<TabLayout>(R.id.pro_tab)
        // The tabs are rebuilt on every initData. 商品 always comes first, 素材 appears only when the
        // material section is visible, and 详情 always comes last, so mTabList is filled in the same
        // order.
        tabLayout.removeAllTabs()
        mTabList.clear()
        tabLayout.addTab(tabLayout.newTab().setText("商品"))
        mTabList.add(tabLayout.getTabAt(0)!!)
        if (findViewById<LinearLayout>(R.id.pro_material).visibility == View.VISIBLE) {
            tabLayout.addTab(tabLayout.newTab().setText("素材"))
            mTabList.add(tabLayout.getTabAt(1)!!)
            tabLayout.addTab(tabLayout.newTab().setText("详情"))
            mTabList.add(tabLayout.getTabAt(2)!!)

        } else {

            tabLayout.addTab(tabLayout.newTab().setText("详情"))
            mTabList.add(tabLayout.getTabAt(1)!!)

        }

        // Reselection also calls tabSelected, so tapping the current tab scrolls to its section
        // again.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                tabSelected(p0!!)
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {}

            override fun onTabSelected(p0: TabLayout.Tab?) {
                tabSelected(p0!!)
            }

        })

        // -------------------
        // 滚动适配

        findViewById<NestedScrollView>(R.id.pro_scroll).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= mToolbarScrollDistance) { // 根据滚动距离决定是否需要改变透明度
                if (findViewById<ConstraintLayout>(R.id.pro_toolbar).visibility == View.GONE) findViewById<ConstraintLayout>(
                        R.id.pro_toolbar
                ).visibility = View.VISIBLE

                if (findViewById<ConstraintLayout>(R.id.pro_tab_layout).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.pro_tab_layout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.pro_tab_layout).alpha = 0f

                }
                findViewById<ConstraintLayout>(R.id.pro_toolbar).alpha =
                        1.0f * (1F - scrollY.toFloat() / mToolbarScrollDistance.toFloat())

            } else if (scrollY <= mTabLayoutScrollDistance) {

                if (findViewById<ConstraintLayout>(R.id.pro_toolbar).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.pro_toolbar).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.pro_toolbar).alpha = 0f
                }
                if (findViewById<ConstraintLayout>(R.id.pro_tab_layout).visibility == View.GONE) findViewById<ConstraintLayout>(
                        R.id.pro_tab_layout
                ).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.pro_tab_layout).alpha =
                        1.0F * ((scrollY - mToolbarScrollDistance).toFloat() / mToolbarScrollDistance.toFloat())

            } else if (findViewById<ConstraintLayout>(R.id.pro_tab_layout).alpha != 1.0F) findViewById<ConstraintLayout>(
                    R.id.pro_tab_layout
            ).alpha = 1.0F
            // ----------------------
            // tips:以下是tab切换时滚动适配
            if (mIsClickTab && scrollY == mScrollYGoal) {
                mScrollYGoal = -1
                mIsClickTab = false
            }
            if (!mIsClickTab) {

                // Above the detail section's top minus the tab bar height the first tab is chosen,
                // and from there on the last tab is chosen. Only the first or the last tab is
                // picked here.
                if (scrollY < findViewById<LinearLayout>(R.id.pro_detail_layout).top - findViewById<ConstraintLayout>(R.id.pro_tab_layout).height) {
                    scrollWithTab(0)
                } else scrollWithTab(mTabList.size - 1)

            }
        })

    }


    /**
     * @param productBean  商品数据类
     * @param proCartType  商品操作来源 0:加入购物车,1:数字点击,2:+ 3:-
     */
    private fun proCartAdd(productBean: ProductBean,proCartType: String ){

        // A product in a set, meaning a non-null productSetId other than "0", always opens the
        // series dialog, whatever button was pressed.
        if (null != productBean.productSetId && "0" != productBean.productSetId) { // 加入套派购物车
            createSeriesDialog(this, productBean, productBean.supplierId, mService)
        } else { // 加入普通购物车

            // Adding and tapping the number always open the input dialog. Plus and minus save
            // directly unless the rules below send them to the dialog.
            when (proCartType) {

                "0", "1" -> {
                    createCartDialog(productBean)
                }
                "2" -> { // 加1
                    // Plus with fragQty "1" and a minimum above "1": an empty cart opens the
                    // dialog, and so does a quantity below the minimum. At or above the minimum,
                    // quantity+1 is saved, so with a minimum of "5", "5" saves "6" and "3" opens
                    // the dialog. Any other fragQty than "1" always opens the dialog. A null
                    // fragQty, or fragQty "1" with no minimum or a minimum of "1", saves directly.
                    if (null != productBean.fragQty && "1" != productBean.fragQty) {
                        createCartDialog(productBean)
                    }else if(null != productBean.fragQty && "1" == productBean.fragQty
                            && !productBean.minOrderQty.isNullOrEmpty()
                            && "1" != productBean.minOrderQty){
                        if (mOrderQty.isEmpty()){
                            createCartDialog(productBean)
                        }else
                            if (mOrderQty.isNotEmpty())
                                if (mOrderQty.toDouble() >= productBean.minOrderQty.toDouble()){
                                    mCartPresenter.addProDSCart(
                                            "http://api.shop.example/cart/supplier/save/",
                                            checkDecimalQtyAdd(productBean.qtyDecimalPlace, if(mOrderQty.isNotEmpty())mOrderQty else "0"), mSupplierId,
                                            mProductId
                                    )
                                }else{
                                    createCartDialog(productBean)
                                }
                    }else{
                        mCartPresenter.addProDSCart(
                                "http://api.shop.example/cart/supplier/save/",
                                checkDecimalQtyAdd(productBean.qtyDecimalPlace, if(mOrderQty.isNotEmpty())mOrderQty else "0"), mSupplierId,
                                mProductId
                        )

                    }
                }
                else -> { // 减1
                    // Minus mirrors plus. With fragQty "1" and a minimum of "5", a quantity of "5"
                    // or less opens the dialog, while "6" saves "5". An empty quantity is
                    // decremented from "0".
                    if (null != productBean.fragQty && "1" != productBean.fragQty) {
                        createCartDialog(productBean)
                    }else if(null != productBean.fragQty && "1" == productBean.fragQty
                            && !productBean.minOrderQty.isNullOrEmpty()
                            && "1" != productBean.minOrderQty){
                        if (mOrderQty.isNotEmpty() && mOrderQty.toDouble() <= productBean.minOrderQty.toDouble()){
                            createCartDialog(productBean)
                        }else{
                            mCartPresenter.addProDSCart(
                                    "http://api.shop.example/cart/supplier/save/",
                                    checkDecimalQtySub(productBean.qtyDecimalPlace, if(mOrderQty.isNotEmpty())mOrderQty else "0"), mSupplierId,
                                    mProductId
                            )
                        }
                    }else{
                        mCartPresenter.addProDSCart(
                                "http://api.shop.example/cart/supplier/save/",
                                checkDecimalQtySub(productBean.qtyDecimalPlace, if(mOrderQty.isNotEmpty())mOrderQty else "0"), mSupplierId,
                                mProductId
                        )

                    }
                }
            }
        }

    }

    //创建购物车dialog
    private fun createCartDialog( productBean: ProductBean){

        // The dialog starts at the current mOrderQty. When checkCartNumIsReturn returns true the
        // input is not sent. Otherwise the dialog and the EditText go to addProDSCart1 together
        // with the number.
        createInputDialog(this, mOrderQty, productBean, null, object : InputClickListener {
            override fun onClick(num: String, dialog: Dialog, editText: EditText) { // 加入普通购物车
                // 检查购物车商品数量
                if (checkCartNumIsReturn(num, mOrderQty, dialog, editText)) return

                mCartPresenter.addProDSCart1(
                        "http://api.shop.example/cart/supplier/save/", num, mSupplierId, mProductId, dialog, editText
                )
            }
        })

    }

    // 根据本地记录初始化购物车数量
    private fun initCartNum() {
        // 获取本地购物车数量的记录
        val cartNum = getCartNum()
        // 显示数量
        val cartNumTv = findViewById<TextView>(R.id.pro_cart_num)
        // The badge is hidden for an empty or "0" count, and shows any other string as it is.
        if (cartNum.isNotEmpty() && cartNum != "0") {
            cartNumTv.text = cartNum
            cartNumTv.visibility = View.VISIBLE
        } else cartNumTv.visibility = View.GONE
    }

    // 动态隐藏推荐商品区域
    private fun showRecommendPro(isShow: Boolean) {
        findViewById<ConstraintLayout>(R.id.pro_recommended).visibility =
                if (isShow) View.VISIBLE else View.GONE
    }

    // 切换 tab
    private fun tabSelected(tab: TabLayout.Tab) {
        // Matches on the tab text, so these labels must equal the ones set in initData. A text
        // that matches none keeps the previous goal. Each target is the section top minus the tab
        // bar height, so the section starts just under the bar.
        when {
            tab.text == "商品" -> {
                mScrollYGoal = 0
            }
            tab.text == "素材" -> {
                mScrollYGoal =
                        findViewById<LinearLayout>(R.id.pro_material).top - findViewById<ConstraintLayout>(R.id.pro_tab_layout).height
            }
            tab.text == "详情" -> {
                mScrollYGoal =
                        findViewById<LinearLayout>(R.id.pro_detail_layout).top - findViewById<ConstraintLayout>(R.id.pro_tab_layout).height
            }
        }
        // Set before scrolling so the scroll listener leaves the highlight alone until scrollY
        // reaches mScrollYGoal.
        mIsClickTab = true
        findViewById<NestedScrollView>(R.id.pro_scroll).smoothScrollTo(0, mScrollYGoal)
    }

    // 随着手指滚动 tab item 改变选择情况
    private fun scrollWithTab(index: Int) {
        // Changes the selected tab through TabLayout's internal animateToTab, setSelectedTabView
        // and selectedTab instead of select(). This way the OnTabSelectedListener is not called,
        // and it would start a new smooth scroll if it were. These names must exist in the
        // TabLayout version in use.
        val tab = mTabList[index]
        if (!tab.isSelected) {
            val tabLayout = findViewById<TabLayout>(R.id.pro_tab)
            // 自动完成控件属性的改变
            invokeMethod(
                    tabLayout,
                    "animateToTab", arrayOf<Class<*>?>(Int::class.javaPrimitiveType), arrayOf<Any>(
                    index
            )
            )
            invokeMethod(
                    tabLayout,
                    "setSelectedTabView", arrayOf<Class<*>?>(Int::class.javaPrimitiveType), arrayOf<Any>(
                    index
            )
            )
            setFieldValue(
                    tabLayout,
                    "selectedTab", tab
            )

        }

    }

    /**
     * Puts the button into the same greyed, disabled 审核中 state that initData shows for
     * brandRestrictionStatus "1".
     */
    override fun brandApplySuccess() {
        findViewById<TextView>(R.id.brand_commit).setBackgroundColor(Color.parseColor("#CCCCCC"))
        findViewById<TextView>(R.id.brand_commit).isEnabled = false
        findViewById<TextView>(R.id.brand_commit).text = "审核中"
    }

    // Receive 响应式主题更新界面
    /**
     * ProductView and ControlApView both declare this callback; this page requests no product list.
     */
    override fun productListSuccess(pageDataBean: PageDatasBean<ProductBean>) {}

    /**
     * Handles three event types and ignores all others.
     */
    override fun receive(
            type: String,
            proIdList: List<String>?,
            str: String,
            index: Int,
            any: Any?
    ) {
        when (type) {
            // 加入普通购物车
            "add_pro_direct_send" -> {
                // Returns only when both ids are uninitialized.
                if (!::mProductId.isInitialized && !::mSupplierId.isInitialized) return
                // 如果是自己，则更新数据
                if (null != proIdList && proIdList.contains(mProductId + mSupplierId)) {
                    mOrderQty = if (str == "0") "" else str
                    if (mOrderQty.isNotEmpty()){
                        findViewById<TextView>(R.id.pro_add).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.pro_detail_cart).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_num).text = mOrderQty
                    }else{
                        findViewById<TextView>(R.id.pro_add).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.pro_detail_cart).visibility = View.GONE
                    }
                    // 重新初始化购物车气泡
                    initCartNum()
                }
            }
            // 删除普通商品成功
            "delete_pro_direct_send" -> {
                if (!::mProductId.isInitialized && !::mSupplierId.isInitialized) return
                // Delete events carry the supplier in any and only the bare productId in the list,
                // so both must match.
                if (null != any && any == mSupplierId) { // 如果是这个供应商名下的话才会生效
                    if (null != proIdList && proIdList.contains(mProductId)) {
                        mOrderQty = ""
                        findViewById<TextView>(R.id.pro_add).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.pro_detail_cart).visibility = View.GONE
                        // 重新初始化购物车气泡
                        initCartNum()
                    }
                }
            }
            "product_dir_detail_update" -> {

                if (any is Bundle) {
                    val productId = any.getString("productId")
                    val supplierId = any.getString("supplierId")
                    val service = any.getString("service")
                    // Nothing is reloaded when the supplier matches and the productId matches or
                    // mProductId is not yet set. Otherwise the three values replace the current
                    // ones, and !! throws if any of them is missing, before the dialog is shown
                    // and the detail is requested again.
                    if ((!::mProductId.isInitialized || productId == mProductId) && supplierId == mSupplierId) {
                        // 同一商品，无需刷新
                    } else {
                        // 更新数据
                        mProductId = productId!!
                        mSupplierId = supplierId!!
                        mService = service!!
                        mNetworkDialog.show()
                        mProductPresenter.proDetail(
                            "http://api.shop.example/product/supplier/detail/", mProductId, mSupplierId, mService, false
                        ) { mNetworkDialog.dismiss() }
                    }
                }
            }
        }
    }

}
