/*
 * Shows one product's detail page. onCreate reads the product id and asks ProductPresenter for the
 * details. proDetailSuccess may first probe the video URL, then initData fills every section and
 * picks one of four layouts: gift, off-shelf, brand-restricted or orderable. Cart, collection and
 * arrival-notice actions go to the presenters, and receive applies the results that name this
 * product by updating mOrderQty or mCollectionId, or by reloading the page. Tab taps and scrolling
 * share mIsClickTab and mScrollYGoal, so a tap-driven scroll does not fight the automatic tab
 * highlighting.
 */
package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.EditText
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
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.NetworkCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.LogUtil_e
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.invokeMethod
import com.velvevo.pub.util.setFieldValue
import com.velvevo.pub.util.statusHeight
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.material.gotoProductMaterialActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.business.createPeriodSeriesDialog
import com.erp.ccb.business.createSeriesDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyStr
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.createTransprotDialog
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.getCartNum
import com.erp.ccb.util.getSpannableString
import com.erp.ccb.util.initMenuPopupWindow
import com.erp.ccb.util.loadProductDetailImg
import com.erp.ccb.view.MixtureViewPager
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_product2.*
import java.util.ArrayList

/**
 * Intent extra key. Same string as BUNDLE_PA_PRODUCT_DIRECT_ID.
 * The activity must read the product id back under this same key.
 */
const val BUNDLE_PA_PRODUCT_ID = "productId"

/**
 * Packs the id under BUNDLE_PA_PRODUCT_ID and opens the page through jumpNewPage; onCreate turns
 * that extra into mProductId.
 */
fun gotoProduct2Activity(context: Context, productId: String) {
    val bundle = Bundle()
    bundle.putString(BUNDLE_PA_PRODUCT_ID, productId)
    jumpNewPage(context, Product2Activity::class.java, bundle)
}

/**
 * Both top-level functions would compile to the same static signature (Context, String), because
 * an extension receiver becomes the first parameter, so this one gets a distinct JVM name.
 */
@JvmName("gotoProduct2ActivityFrom")
fun Context.gotoProduct2Activity(productId: String) = gotoProduct2Activity(this, productId)

/**
 * product2 商品详情
 */
class Product2Activity : BaseActivity(), ProductView, CartView, ControlApView, View.OnClickListener {


    // Prefix for the shipping-business image. initData appends the relaWeightTagCode and ".jpg",
    // so code "A1" gives this prefix followed by "A1.jpg".
    private val mBusinessLicenseUrl = "https://static.shop.example/seller/"
    private val mProductPresenter = ProductPresenter()
    private val mCartPresenter = CartPresenter()
    // Not private because BrandApplyClickListener sends the brand-join request through it.
    val mControlApPresenter = ControlApPresenter()
    private lateinit var mNetworkDialog: Dialog // 网络请求dialog
    // Built in initView. Both menu buttons show it, and WeChatShareClickListener dismisses it
    // after sharing.
    lateinit var mPopupWindow: VelveVoPopupWindow
    // Set in onCreate from the intent and replaced when a product_detail_update event carries a
    // different id; receive checks isInitialized before comparing against it.
    lateinit var mProductId: String
    // An empty string means this product is not in the cart. A server value of "0" and a cart
    // delete both become "", and the plus/minus logic tests isNotEmpty before parsing it as a
    // Double.
    private lateinit var mOrderQty: String // 购物车数量
    // Empty or "0" means not collected; see changeCollectionState.
    private lateinit var mCollectionId: String // 收藏id
    // Assigned in proDetailSuccess before the video probe starts, so it always holds the latest
    // detail while initData waits for the probe.
    lateinit var mProductBean: ProductBean // 商品详情信息
    // Distribution centre id sent with arrival notices. It stays empty until initData copies
    // distDCId into it.
    private var dcId = ""
    // Read once, when the activity object is constructed; a later change to the preference shows
    // up only on a newly opened page.
    private val mShowDistQty = getSharedPreBoolean("showDistQty", false) // 显示实时库存
    // True while a tab tap drives a smooth scroll. The scroll listener then skips automatic tab
    // selection until scrollY reaches mScrollYGoal.
    private var mIsClickTab = false // 点击tab标记
    // Over the first 200 px of scroll the toolbar fades out; from 200 to 400 px
    // (mTabLayoutScrollDistance) the tab bar fades in.
    private val mToolbarScrollDistance = 200  // 顶部悬浮标题栏最大滚动距离
    private val mTabLayoutScrollDistance = mToolbarScrollDistance * 2 // 顶部tab栏最大滚动距离
    // Filled on a background thread in initData from the first product image. It stays unassigned
    // if there are no images or loading fails.
    lateinit var mShareMiniProgramBitmap: Bitmap // 商品信息分享小程序图片
    // -1 means no tap-driven scroll is pending.
    private var mScrollYGoal = -1 // 点击的scrollView目标距离

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product2)

        //将根布局顶到statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the window draws its own status bar background in #F5F5F5. On API 23+ the
            // light-status-bar flag switches the status icons to dark so they stay visible on that
            // light colour.
            val window = window
            window.apply {
                //清除透明状态栏Flag
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                //添加支持显示不同状态栏背景色的Flag
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //支持6.0的黑色字体
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This is a plain assignment, so any systemUiVisibility flags set earlier are
                    // replaced by this single flag.
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                statusBarColor = Color.parseColor("#F5F5F5")
            }

        }
        // The key must equal BUNDLE_PA_PRODUCT_ID. A missing extra throws here through !! before
        // the presenters are attached.
        mProductId = intent.getStringExtra("productId")!!
        // All three presenters are attached before any request is made, so their callbacks reach
        // this activity.
        mProductPresenter.attachView(this)
        mCartPresenter.attachView(this)
        mControlApPresenter.attachView(this)
        initView()
        initListener()
        // Must exist before the detail response arrives, because initData dismisses it and a
        // product_detail_update event shows it.
        mNetworkDialog = createNetworkDialog(this)
        // The inline loader stays up and the toolbar menu stays hidden until the closeDialog
        // callback of the first detail request runs.
        pro_detail_loading.visibility = View.VISIBLE
        pro_toolbar_menu.visibility = View.GONE

        // isShowDialog = false leaves the loading state to the two views toggled above, which
        // closeDialog restores.
        mProductPresenter.proDetail("http://appapi.shop.example/product/productDetail/", mProductId, isShowDialog = false, closeDialog = {
            pro_detail_loading.visibility = View.GONE
            pro_toolbar_menu.visibility = View.VISIBLE
        })
    }

    private fun initView() {
        initWeb()

        mPopupWindow = initMenuPopupWindow(this, R.layout.popup_window_menu, handler = MenuPopupHandler(this))

    }


    private fun initListener() {
        pro_toolbar_back.setOnClickListener(this)
        pro_tab_back.setOnClickListener(this)
        pro_toolbar_material.setOnClickListener(this)
        pro_toolbar_menu.setOnClickListener(this)
        pro_tab_menu.setOnClickListener(this)
        pro_after_sale.setOnClickListener(this)
        pro_cart.setOnClickListener(this)
        // 到货通知
        arrival_notice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends dcId and mProductId. On success the presenter hands a string to
                // DeliveryNoticeToast, which places it in a days-until-arrival message.
                mCartPresenter.setArrivalNotice("http://appapi.shop.example/arrivalNotice/saveCcbArrivalNoticeProduct", dcId, mProductId, success = DeliveryNoticeToast)
            }
        })
    }


    // Turns on JavaScript and DOM storage for the detail HTML and turns off file access and zoom.
    // Single-column layout with a wide viewport fits the content to the screen width.
    private fun initWeb() {
        val webSettings: WebSettings = webview.getSettings()
        webSettings.setJavaScriptEnabled(true) //设置可以运行JS脚本
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setAllowFileAccess(false)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSettings.useWideViewPort = true //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        webSettings.setSupportMultipleWindows(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(true)
        webSettings.setSupportZoom(false)
        webSettings.setDisplayZoomControls(false)
        webview.setHorizontalScrollBarEnabled(false)
    }

    // The two back buttons and the two menu buttons belong to the floating toolbar and to the tab
    // bar. The scroll listener shows at most one of these bars at a time.
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pro_toolbar_back, R.id.pro_tab_back -> {
                clickBack()
            }
            R.id.pro_material_more, R.id.pro_toolbar_material -> {
                gotoProductMaterialActivity(this, mProductId)
            }
            R.id.pro_tab_menu -> {
                // Anchored at top end, offset from the right edge by the button's own right margin
                // and down by the tab bar height plus the status bar height, so the popup opens
                // just below that bar.
                mPopupWindow.getPopupWindow()
                        .showAtLocation(pro_tab_menu, Gravity.TOP or Gravity.END, (pro_tab_menu.layoutParams as ConstraintLayout.LayoutParams).rightMargin, pro_tab_layout.height + statusHeight)
            }
            R.id.pro_toolbar_menu -> {
                // Same placement as the tab-bar menu, but measured from the toolbar, which is the
                // bar shown near the top of the page.
                mPopupWindow.getPopupWindow()
                        .showAtLocation(pro_toolbar_menu, Gravity.TOP or Gravity.END, (pro_toolbar_menu.layoutParams as ConstraintLayout.LayoutParams).rightMargin, pro_toolbar.height + statusHeight)
            }
            R.id.pro_after_sale -> {
                val mBundle = Bundle()
                // Opens a fixed after-sale guide page in WebViewTitleActivity with its own title.
                mBundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "http://appapi.shop.example/afterSale/Organization/Chapter2.html#1_1")
                mBundle.putString("BUNDLE_EVENT_WEBVIEW_TITLE", "商城售后流程")
                jumpNewPage(this, WebViewTitleActivity::class.java, mBundle)
            }
            R.id.pro_cart -> {
                Intent().run {
                    putExtra("BUNDLE_CAR_CURRENTITEM", 0)
                    jumpNewPage(this@Product2Activity, CartActivity::class.java)
                }
            }
            else -> {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun proDetailSuccess(productBean: ProductBean) {
        // Stored first so the asynchronous video probe below renders the latest bean. When
        // videoUrl is set, a GET on it decides whether the video is offered; without a URL,
        // initData runs at once with isExist false.
        mProductBean = productBean
        // 获取video判断是否存在
        var isExist: Boolean
        val videoUrl = productBean.videoUrl ?: ""
        if (videoUrl.isNotEmpty() == true) {
            // 请求video地址判断video是否存在
            PUBLIC_NETWORK_MANAGER.get(this, videoUrl, null, act = object : NetworkCallbackImpl() {
                override fun parseResponse(result: String?, headers: Map<String, List<String>>, any: Any?, url: String, params: Any?, act: NetworkCallback?, code: Int) {
                    // Only status 200 counts. A 404, for example, still calls initData, but with
                    // the video left out of the carousel.
                    isExist = code == 200
                    initData(mProductBean, isExist)
                }

                override fun fail(throwable: Throwable?) {
                    isExist = false
                    initData(mProductBean, isExist)
                }
            })
        } else {
            initData(mProductBean)
        }
    }

    // Fills every section from the bean. It can run again after product_detail_update, so the
    // materials and tabs are cleared before they are rebuilt. The layout is chosen in order: gift
    // check first, then off-shelf, then brand restriction, then the orderable layout. The
    // cycle-purchase stock check, materials, basic info, tabs and scroll wiring run after that
    // whichever layout was chosen.
    @SuppressLint("SetTextI18n")
    private fun initData(productBean: ProductBean, isExist: Boolean = false) {
        Log.d("proDetailSuccess", "==================productDetailImgUrl:${productBean.productDetailImgUrl}")
        Log.d("proDetailSuccess", "==================productDetailRtx:${productBean.productDetailRtx}")
        // Also runs after the first load, when this dialog was never shown.
        mNetworkDialog.dismiss()

        //        商品详情
        if (!productBean.productDetailRtx.isNullOrEmpty()) {
            // Rich-text detail takes priority. It is wrapped in a minimal HTML page whose style
            // stretches every image to the WebView width, and only when it is empty are the
            // separate detail image URLs loaded into ll_pro_details.
            webview.loadDataWithBaseURL(null, "<html><head><style>img { width: 100%; height: auto; }</style></head><body>${productBean.productDetailRtx}</body></html>", "text/html", "UTF-8", null)
        } else {
            productBean.productDetailImgUrl?.let { imgs ->
                loadProductDetailImg(ll_pro_details, imgs)
            }
        }


        //        商品图/视频
        if (!productBean.imgUrls.isNullOrEmpty()) {
            // 数据赋值
            pro_images.initViewPager(productBean.imgUrls, if (isExist) productBean.videoUrl else "")

            // 获取分享用的商品图片Bitmap
            Thread(Runnable {
                // The carousel above gets the video URL only when the probe confirmed it, and an
                // empty string otherwise. Here the share bitmap is loaded off the main thread from
                // imgUrls[0][0], the first entry of the first image group; exceptions are only
                // logged, which leaves mShareMiniProgramBitmap unassigned.
                try {
                    mShareMiniProgramBitmap = PUBLIC_IMAGE_LOADER.loadBitmap(this, productBean.imgUrls[0][0])
                } catch (e: Exception) {
                    LogUtil_e(e)
                }
            }).start()
        }

        //        促销/重要提示
        if (!productBean.promotionWords.isNullOrEmpty() || !productBean.tipWords.isNullOrEmpty()) {
            // The tips container shows when either text is present; each line inside shows only
            // for its own non-empty text.
            cl_tips.visibility = View.VISIBLE
            // 促销
            if (!productBean.promotionWords.isNullOrEmpty()) {
                promotion_words.visibility = View.VISIBLE
                promotion_words.text = "促销：${productBean.promotionWords}"
            }
            // 重要提示
            if (!productBean.tipWords.isNullOrEmpty()) {
                tip_words_cl.visibility = View.VISIBLE
                tip_words.text = "重要提示：${productBean.tipWords}"
            }
        }

        //        价格为0的赠品隐藏 价格、库存、购物车等操作
        if ((if (productBean.taxPrice.isEmpty()) 1F else productBean.taxPrice.toFloat()) <= 0F) {
            // An empty taxPrice is treated as 1, so the product is not a gift. Otherwise the
            // parsed price decides: "0.00" gives 0, which switches to the gift layout, with the
            // gift logo before the name and every price, stock and cart view hidden.
            pro_name.text = getSpannableString(this, R.drawable.store_detail_logo_gift, productBean.productName)
            pro_other.visibility = View.GONE
            arrival_notice.visibility = View.GONE
            pro_price.visibility = View.GONE
            pro_old_price.visibility = View.GONE
            pro_transport_less_rate.visibility = View.GONE
            pro_operation.visibility = View.GONE
            pro_gift_detail.visibility = View.VISIBLE
        } else {
            pro_operation.visibility = View.VISIBLE

            // "0" means there is no hot-product or promotion id. With both "0" the name shows
            // plain. Otherwise the logo follows the combination: both set gives the promote-hot
            // logo plus the original price, a promotion alone gives promote1 plus the original
            // price, and hot alone gives the hot logo without the original price.
            val storeLogoStr: Int
            //        商品名称前logo
            if (productBean.hotProductId == "0" && productBean.promotionId == "0") {
                pro_name.text = productBean.productName
            } else {
                when {
                    productBean.hotProductId != "0" && productBean.promotionId != "0" -> {
                        storeLogoStr = R.drawable.store_detail_logo_promote_hot
                        showOriginalPrice(productBean.originalPrice)
                    }
                    productBean.hotProductId == "0" && productBean.promotionId != "0" -> {
                        storeLogoStr = R.drawable.store_detail_logo_promote1
                        showOriginalPrice(productBean.originalPrice)
                    }
                    productBean.hotProductId != "0" && productBean.promotionId == "0" -> {
                        storeLogoStr = R.drawable.store_detail_logo_hot
                    }
                    else -> {
                        // The three cases above already cover every combination the outer check
                        // leaves; this branch keeps storeLogoStr definitely assigned for the
                        // compiler.
                        storeLogoStr = R.drawable.store_detail_logo_promote1
                    }
                }
                pro_name.text = getSpannableString(this, storeLogoStr, productBean.productName)
            }

            //        其他 实时库存 或 实时库存/零售价
            val sb = StringBuilder()
            // Brand restriction status "3" appends " | " and the retail price per unit to the
            // stock text; any other status shows stock only. The result goes through Html.fromHtml
            // before display.
            if ("3" != productBean.brandRestrictionStatus) {
                sb.append(changeDcDistQtyStr(productBean.dcDistQty, productBean.warnDistQty, mShowDistQty))
            } else {
                sb.append(changeDcDistQtyStr(productBean.dcDistQty, productBean.warnDistQty, mShowDistQty)).append(" | ")
                sb.append("零售价:¥${productBean.retailPrice}/${productBean.unit}")
            }
            pro_other.text = Html.fromHtml(sb.toString())
            //        价格
            if (!productBean.productType.isNullOrEmpty() && productBean.productType == "2") {
                // Product type "2" shows a min–max period price and builds a rate range. Equal
                // bounds give one value; otherwise the result is "min%-max", so 1 and 3 give
                // "1%-3", which the rate label below turns into "1%-3%". The result overwrites
                // deliveryFeeReduceRate on the bean itself.
                pro_price.formatProductPrice(productBean.minPeriodPrice, productBean.maxPeriodPrice)
                productBean.deliveryFeeReduceRate = if (productBean.minDeliveryFeeReduceRate == productBean.maxDeliveryFeeReduceRate) {
                    productBean.minDeliveryFeeReduceRate
                } else {
                    productBean.minDeliveryFeeReduceRate + "%" + "-" + productBean.maxDeliveryFeeReduceRate

                }
            } else {
                pro_price.formatProductPrice(productBean.taxPrice)
            }
            //        生产日期和保质期
            if (!productBean.minProduceDate.isNullOrEmpty()) {
                // Shelf life shows only alongside a production date; with no date, both views keep
                // their layout default.
                pro_date.visibility = View.VISIBLE
                pro_date.text = "生产日期：${productBean.minProduceDate}"
                if (!productBean.validity.isNullOrEmpty()) {
                    pro_validity.visibility = View.VISIBLE
                    pro_validity.text = "保质期：${productBean.validity}${productBean.validityUnit}"
                }
            }
            //        物流减免比例
            if (!productBean.deliveryFeeReduceRate.isNullOrEmpty()) {
                // Any non-empty rate gets one "%" appended for display.
                pro_transport_less_rate.visibility = View.VISIBLE
                transport_lessrate.text = "${productBean.deliveryFeeReduceRate}%"

            }
            //         收藏
            mCollectionId = productBean.collectionId
            changeCollectionState()
            pro_collection.setOnClickListener{
                mProductPresenter.proCollection("http://appapi.shop.example/product/collection/", productBean.productId, productBean.distDCId)
            }
            //数量
            mOrderQty = if (productBean.orderQty == "0") "" else productBean.orderQty
            // Refreshes the cart badge from getCartNum, which is separate from this product's
            // mOrderQty.
            initCartNum()
            dcId = productBean.distDCId
            // Only restriction status "3" lets the page go further; any other value shows the
            // disabled grey off-shelf button. Within that, brand restriction status "3" is the
            // orderable case. Status "0" offers the join request, "1" and "2" show the disabled
            // reviewing and returned states, and any other value hides the button, which leaves no
            // cart controls at all.
            if ("3" != productBean.restrictionStatus) {
                pro_other.visibility = View.GONE
                arrival_notice.visibility = View.GONE
                pro_price.visibility = View.INVISIBLE
                pro_price1.visibility = View.VISIBLE
                pro_old_price.visibility = View.GONE
                pro_date.visibility = View.GONE
                pro_transport_less_rate.visibility = View.GONE
                brand_commit.text = "商品已下架"
                brand_commit.setEnabled(false)
                brand_commit.setBackgroundColor(Color.parseColor("#CCCCCC"))
                brand_commit.setTextColor(resources.getColor(R.color.tv_text_3))
                pro_operation.visibility = View.GONE
                brand_commit.visibility = View.VISIBLE
            } else if ("3" != productBean.brandRestrictionStatus) {
                pro_other.visibility = View.GONE
                arrival_notice.visibility = View.GONE
                pro_price1.visibility = View.VISIBLE
                pro_date.visibility = View.GONE
                pro_validity.visibility = View.GONE
                pro_price.visibility = View.INVISIBLE
                pro_old_price.visibility = View.GONE
                pro_transport_less_rate.visibility = View.GONE
                pro_operation.visibility = View.GONE
                brand_commit.visibility = View.VISIBLE
                if ("0" == productBean.brandRestrictionStatus) {
                    brand_commit.text = "申请加盟"
                    // BrandRestrictionClickListener asks for confirmation and then sends the join
                    // request. brandApplySuccess later turns this button into the reviewing state.
                    brand_commit.setOnClickListener(BrandRestrictionClickListener(this@Product2Activity, productBean))
                } else if ("1" == productBean.brandRestrictionStatus) {
                    brand_commit.text = "审核中"
                    brand_commit.setEnabled(false)
                    brand_commit.setBackgroundColor(Color.parseColor("#CCCCCC"))
                    brand_commit.setTextColor(resources.getColor(R.color.tv_text_3))
                } else if ("2" == productBean.brandRestrictionStatus) {
                    brand_commit.text = "已退回"
                    brand_commit.setEnabled(false)
                    brand_commit.setBackgroundColor(Color.parseColor("#CCCCCC"))
                    brand_commit.setTextColor(resources.getColor(R.color.tv_text_3))
                } else {
                    brand_commit.visibility = View.GONE
                }
            } else {
                pro_operation.visibility = View.VISIBLE
                brand_commit.visibility = View.GONE
                if (productBean!!.showArrivalNoticeButton) {
                    arrival_notice.visibility = View.VISIBLE
                } else {
                    arrival_notice.visibility = View.GONE
                }
                //数量加减
                if (mOrderQty.isNotEmpty() && mOrderQty.toDouble() > 0) {
                    // A positive quantity swaps the add button for the stepper showing the number.
                    // "2.5", for example, shows the stepper, while "" keeps the add button.
                    pro_add.visibility = View.GONE
                    pro_detail_cart.visibility = View.VISIBLE
                    tv_num.text = mOrderQty
                } else {
                    pro_add.visibility = View.VISIBLE
                    pro_detail_cart.visibility = View.GONE
                }

                // The proCartType codes read by proCartAdd are "0" for the add button, "1" for a
                // tap on the number, "2" for plus and "3" for minus.
                pro_add.setOnClickListener {
                    proCartAdd(productBean, "0")
                }
                tv_num_click.setOnClickListener {
                    proCartAdd(productBean, "1")
                }
                tv_add_click.setOnClickListener {
                    proCartAdd(productBean, "2")
                }
                tv_sub_click.setOnClickListener {
                    proCartAdd(productBean, "3")
                }
            }
        }

        // 如果是周期购判断商品的实时库存来确定加入购物车按钮是否可以点击
        if (!productBean.productType.isNullOrEmpty() && productBean.productType == "2" && !productBean.dcDistQty.isNullOrEmpty() && productBean.dcDistQty.toDouble() <= 0) {
            pro_add.isEnabled = false
            pro_add.setBackgroundColor(Color.parseColor("#CCCCCC"))

        }

        //      商品素材
        if (productBean.sellmaterials.isEmpty()) {
            pro_material.visibility = View.GONE
            pro_toolbar_material.visibility = View.GONE
        } else {
            // 先清空
            pro_material.removeAllViews()

            pro_material.visibility = View.VISIBLE
            pro_toolbar_material.visibility = View.VISIBLE

            // removeAllViews above empties the section first because initData can run again. The
            // header with the "more" link is added once, before the first item, and MaterialItem
            // gets false as its third argument only for index 1.
            productBean.sellmaterials.forEachIndexed { index, sellmaterialBean ->
                if (index == 0) {
                    val materialTopView = LayoutInflater.from(this).inflate(R.layout.layout_pro_material_top, null)
                    // Routes the header's "more" link to this activity's onClick, which opens the
                    // material page for mProductId.
                    materialTopView.findViewById<TextView>(R.id.pro_material_more).setOnClickListener(this)
                    pro_material.addView(materialTopView)
                }
                pro_material.addView(MaterialItem(this, sellmaterialBean, index != 1).view)
            }
        }
        //        商品基本信息
        product_code.text = productBean.productCode
        pro_bar_code.text = productBean.barCode
        pro_spec.text = productBean.spec
        pro_unit.text = productBean.unit
        pro_category.text = productBean.productCategoryName
        pro_brand.text = productBean.productBrandName
        pro_pack.text = productBean.pack
        pro_fragqty.text = productBean.fragQty
        // A tag code that is neither empty nor "-" replaces the product-type row with a
        // shipping-business row. Its link opens ImageActivity on mBusinessLicenseUrl + code +
        // ".jpg".
        if (!productBean.relaWeightTagCode.isNullOrEmpty() && productBean.relaWeightTagCode != "-") {
            cl_product_type.visibility = View.GONE
            pro_shipping_business.text = productBean.relaWeightTagCode
            tv_goto_shipping_business.setOnClickListener {
                val bundle = Bundle()
                bundle.putStringArrayList("imageUrls", arrayListOf(mBusinessLicenseUrl + productBean.relaWeightTagCode + ".jpg"))
                jumpNewPage(this, ImageActivity::class.java, bundle)
            }
            ll_shipping_business.visibility = View.VISIBLE
        }

        //         tab栏
        pro_tab.removeAllTabs()
        // Tabs and mTabList are rebuilt together, so index i in mTabList is the tab at position i.
        // Position 0 is the product tab; with materials shown, 1 is material and 2 is detail,
        // otherwise 1 is detail. scrollWithTab relies on this mapping.
        mTabList.clear()
        pro_tab.addTab(pro_tab.newTab().setText("商品"))
        mTabList.add(pro_tab.getTabAt(0)!!)
        if (pro_material.visibility == View.VISIBLE) {
            pro_tab.addTab(pro_tab.newTab().setText("素材"))
            mTabList.add(pro_tab.getTabAt(1)!!)
            pro_tab.addTab(pro_tab.newTab().setText("详情"))
            mTabList.add(pro_tab.getTabAt(2)!!)
        } else {
            pro_tab.addTab(pro_tab.newTab().setText("详情"))
            mTabList.add(pro_tab.getTabAt(1)!!)

        }

        pro_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab also scrolls, so tapping the current tab goes back to the top of
            // its section.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tabSelected(tab!!)

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabSelected(tab!!)
            }

        })

        // Up to 200 px the toolbar shows with alpha 1 - y/200 (y = 100 gives 0.5) and the tab bar
        // is hidden. From 200 to 400 px the toolbar hides and the tab bar shows with alpha (y -
        // 200)/200 (y = 300 gives 0.5). Beyond 400 px the tab bar is forced fully opaque.
        pro_scroll.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            // 自定义顶部悬浮标题栏
            when {
                scrollY <= mToolbarScrollDistance -> {
                    if (pro_toolbar.visibility == View.GONE) pro_toolbar.visibility = View.VISIBLE
                    if (pro_tab_layout.visibility == View.VISIBLE) {
                        pro_tab_layout.visibility = View.GONE
                        pro_tab_layout.alpha = 0F
                    }
                    pro_toolbar.alpha = 1.0f * (1 - scrollY.toFloat() / mToolbarScrollDistance)
                }
                scrollY <= mTabLayoutScrollDistance -> {
                    if (pro_toolbar.visibility == View.VISIBLE) {
                        pro_toolbar.visibility = View.GONE
                        pro_toolbar.alpha = 0F
                    }
                    if (pro_tab_layout.visibility == View.GONE) pro_tab_layout.visibility = View.VISIBLE
                    pro_tab_layout.alpha = 1.0f * ((scrollY.toFloat() - mToolbarScrollDistance) / mToolbarScrollDistance)
                }
                pro_tab_layout.alpha != 1.0f -> {
                    pro_tab_layout.alpha = 1.0f
                }
            }

            // A tap-driven scroll counts as finished only when scrollY lands exactly on
            // mScrollYGoal. After that, the listener goes back to picking the tab from the scroll
            // position.
            if (mIsClickTab && scrollY == mScrollYGoal) {
                mScrollYGoal = -1
                mIsClickTab = false
            }
            // 判断如果不是点击触发scroll的话，悬浮标签栏选中
            if (!mIsClickTab) {
                // Section boundaries are the section tops minus the tab bar height, the same
                // targets tabSelected scrolls to. With materials shown, positions above the
                // material boundary select tab 0, positions above the detail boundary select tab
                // 1, and the rest select tab 2. Without materials, the detail boundary splits tab
                // 0 from tab 1.
                val goalH = if (pro_material.visibility == View.VISIBLE) pro_material.top - pro_tab_layout.height else pro_detail_layout.top - pro_tab_layout.height
                if (pro_material.visibility == View.VISIBLE) {
                    when {
                        scrollY < goalH -> scrollWithTab(0)
                        scrollY < pro_detail_layout.top - pro_tab_layout.height -> scrollWithTab(1)
                        else -> scrollWithTab(2)
                    }
                } else {
                    when {
                        scrollY < goalH -> scrollWithTab(0)
                        else -> scrollWithTab(1)
                    }
                }
            }
        }

        // The dialog explains the logistics reduction: the fee saved equals the purchase price
        // times the rate, so 200 at 2% saves 4.
        pro_transport_less_rate.setOnClickListener {
            createTransprotDialog(this, "温馨提示", "物流减免费用=进价×物流减免比例。  例如，进价200元，物流费减免比例2%，则该商品可扣减200×2%=4元物流费。")
        }
    }

    // Segment products (type "1") and cycle-purchase products (type "2") open their own selection
    // dialogs whichever button was pressed. For other products, "0" and "1" open the quantity
    // input, "2" adds and any other code subtracts. Plus and minus first check whether an input
    // dialog is needed instead of a one-step change.
    private fun proCartAdd(productBean: ProductBean, proCartType: String) {
        if (productBean.productType != null && productBean.productType == "1") {
            //段商品，单独处理购物车加减
            createSeriesDialog(this, productBean)
        } else if (productBean.productType != null && productBean.productType == "2") {
            //周期购商品，单独处理购物车加减
            createPeriodSeriesDialog(this, productBean)

        } else {
            if (proCartType == "0" || proCartType == "1") {
                // 添加到购物车
                createCartDialog(productBean)
            } else if (proCartType == "2") {
                // With fragQty other than "1", plus always goes through the input dialog.
                if (productBean.fragQty != null && productBean.fragQty != "1") {
                    createCartDialog(productBean)
                    return
                }

                // 整包原包商品 - 1、判断是否启用了起订量限制，如果启用了的话，如果点选加号按钮之后，订购量不足起订量，则弹出输入框，输入订购数量
                if (productBean.fragQty != null && productBean.fragQty == "1") {
                    // With a minimum order above 1, a plus that cannot reach the minimum opens the
                    // input dialog instead. With minOrderQty "6", an mOrderQty of "" or "4" opens
                    // the dialog, while "6" falls through to plusDeliveryCart.
                    if (!productBean.minOrderQty.isNullOrEmpty() && "1" != productBean.minOrderQty) {
                        if (mOrderQty.isEmpty() === true) {
                            createCartDialog(productBean)
                            return
                        } else if (mOrderQty.isNotEmpty() === true && mOrderQty.toDouble() < productBean!!.minOrderQty.toDouble()) {
                            createCartDialog(productBean)
                            return
                        }
                    }
                }

                // Sends the current quantity, or "0" when nothing is in the cart, together with
                // the product's decimal places and set id.
                mCartPresenter.plusDeliveryCart("http://appapi.shop.example/cart/save/", if (mOrderQty.isNotEmpty()) mOrderQty else "0", productBean.productId, productBean.distDCId, qtyDecimalPlace = productBean.qtyDecimalPlace, productSetId = productBean.productSetId)

            } else {
                // With fragQty other than "1", minus opens the input dialog only when a non-zero
                // quantity exists; with "" or "0" nothing happens.
                if (productBean.fragQty != null && productBean.fragQty != "1") {
                    if (mOrderQty.isNotEmpty()) {
                        if (mOrderQty == "0") return
                        createCartDialog(productBean)
                    }
                    return
                }
                // 整包原包商品 - 1、判断是否启用了起订量限制，如果启用了的话，如果点选减号按钮之后，订购量不足起订量，则弹出输入框，输入订购数量
                if (productBean.fragQty != null && productBean.fragQty == "1") {
                    // With a minimum order above 1, a quantity at or below the minimum opens the
                    // input dialog instead of subtracting. With minOrderQty "6", an mOrderQty of
                    // "6" opens the dialog, while "7" calls subDeliveryCart.
                    if (!productBean.minOrderQty.isNullOrEmpty() && "1" != productBean.minOrderQty) {
                        if (mOrderQty.isNotEmpty() === true && mOrderQty.toDouble() <= productBean!!.minOrderQty.toDouble()) {
                            createCartDialog(productBean)
                            return
                        }
                    }
                }
                mCartPresenter.subDeliveryCart("http://appapi.shop.example/cart/save/", if (mOrderQty.isNotEmpty()) mOrderQty else "0", productBean.productId, productBean.distDCId, qtyDecimalPlace = productBean.qtyDecimalPlace, productSetId = productBean.productSetId)
            }
        }
    }


    // Prefills the input dialog with mOrderQty. When checkCartNumIsReturn returns false, the
    // entered number is saved through addDeliveryCart1 with the dialog and the field passed along.
    private fun createCartDialog(productBean: ProductBean) {
        this.createInputDialog(mOrderQty, productBean, null, act = object : InputClickListener {
            override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                if (!num.checkCartNumIsReturn(mOrderQty, dialog, editText)) {
                    mCartPresenter.addDeliveryCart1("http://appapi.shop.example/cart/save/", num, mProductId, productBean.distDCId, dialog, editText, productBean.productSetId)
                }
            }
        })
    }

    // 如果需要展示原价
    private fun showOriginalPrice(oldPrice: String) {
        // Reads the preference on each call. The strike-through flag is OR-ed into the existing
        // paint flags, so other flags stay set.
        if (getSharedPreBoolean("isShowOriginalPrice", false)!!) {
            pro_old_price.text = "原价：¥$oldPrice"
            pro_old_price.paint.flags = pro_old_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            pro_old_price.visibility = View.VISIBLE
        }
    }

    // 显示购物车数量角标
    private fun initCartNum() {
        // Hides the badge for both "" and "0".
        val cartNum = getCartNum()
        if (cartNum.isNotEmpty() && "0" != cartNum) {
            pro_cart_num.text = cartNum
            pro_cart_num.visibility = View.VISIBLE
        } else {
            pro_cart_num.visibility = View.GONE
        }
    }

    // 显示收藏状态
    @SuppressLint("SetTextI18n")
    private fun changeCollectionState() {
        // Empty or "0" shows the plain collect icon and label; any other id shows the collected
        // state.
        if (mCollectionId.isNullOrEmpty() || mCollectionId == "0") {
            pro_col_text.text = "收藏"
            pro_col_text.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.order_save_img), null, null)
        } else {
            pro_col_text.text = "已收藏"
            pro_col_text.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.order_save_img_ok), null, null)
        }
    }


    /**
     * tab选择器
     */
    private fun tabSelected(tab: TabLayout.Tab) {
        // Targets are keyed on the tab text: 0 for the product tab, or the material or detail
        // section top minus the tab bar height, so the section starts just under the floating bar.
        // An unknown text keeps the previous goal. mIsClickTab is set before scrolling, so the
        // scroll listener does not reselect tabs on the way.
        mScrollYGoal = when (tab.text) {
            "商品" -> {
                0
            }
            "素材" -> {
                pro_material.top - pro_tab_layout.height
            }
            "详情" -> {
                pro_detail_layout.top - pro_tab_layout.height
            }
            else -> mScrollYGoal
        }
        mIsClickTab = true
        pro_scroll.smoothScrollTo(0, mScrollYGoal)
    }

    /**
     * 判断tab位置和选中
     */
    private fun scrollWithTab(index: Int) {
        // Changes the highlighted tab only when it differs. It goes through TabLayout's internal
        // animateToTab, setSelectedTabView and selectedTab by name rather than its public
        // selection call, so the OnTabSelectedListener, which would start another smooth scroll,
        // is not triggered.
        val tab = mTabList[index]
        if (!tab.isSelected) {
            invokeMethod(pro_tab, "animateToTab", arrayOf(Int::class.java), arrayOf(index))
            invokeMethod(pro_tab, "setSelectedTabView", arrayOf(Int::class.java), arrayOf(index))
            setFieldValue(pro_tab, "selectedTab", mTabList[index])
        }

    }

    // Filled in initData in tab order and indexed by scrollWithTab.
    private val mTabList = ArrayList<TabLayout.Tab>()
    private var proCartType = ""


    // Puts the join button into the same disabled grey reviewing state that status "1" produces in
    // initData.
    override fun brandApplySuccess() {
        brand_commit.setBackgroundColor(Color.parseColor("#CCCCCC"))
        brand_commit.setEnabled(false)
        brand_commit.setText("审核中")

    }

    // 详情相关事件订阅
    @SuppressLint("SetTextI18n")
    /**
     * ProductView and ControlApView both declare this callback; this page requests no product list.
     */
    override fun productListSuccess(pageDataBean: PageDatasBean<ProductBean>) {}

    // Each branch acts only when mProductId is initialized; the first four also need proIdList to
    // contain it. Collection success and cancel both store str as the new collection id, and a
    // cart delete clears the quantity. A cart add stores str, with "0" meaning none, and
    // product_detail_update reloads the page when str is a different id.
    override fun receive(type: String, proIdList: List<String>?, str: String, index: Int, any: Any?) {
        when (type) {
            "collection_pro_success" -> {
                // 收藏成功
                if (::mProductId.isInitialized && proIdList != null && proIdList.contains(mProductId)) {
                    mCollectionId = str
                    changeCollectionState()
                }
            }
            "cancel_pro_success" -> {
                // 取消收藏成功
                if (::mProductId.isInitialized && proIdList != null && proIdList.contains(mProductId)) {
                    mCollectionId = str
                    changeCollectionState()
                }
            }

            "delete_pro_delivery" -> {
                // 删除购物车商品
                if (::mProductId.isInitialized && proIdList != null && proIdList.contains(mProductId)) {
                    // 移除数量
                    mOrderQty = ""
                    pro_add.visibility = View.VISIBLE
                    pro_detail_cart.visibility = View.GONE
                    initCartNum()
                }
            }
            "add_pro_delivery" -> {
                // 添加购物车商品 - 加入购物车成功
                if (::mProductId.isInitialized && proIdList != null && proIdList.contains(mProductId)) {
                    // str "3" shows the stepper with 3, while "0" goes back to the add button; the
                    // badge is refreshed either way.
                    mOrderQty = if (str == "0") "" else str
                    if (mOrderQty.isNotEmpty()) {
                        pro_add.visibility = View.GONE
                        pro_detail_cart.visibility = View.VISIBLE
                        tv_num.text = mOrderQty
                    } else {
                        pro_add.visibility = View.VISIBLE
                        pro_detail_cart.visibility = View.GONE
                    }
                    initCartNum()
                }
            }
            "product_detail_update" -> {
                // 更新商品详情
                if (::mProductId.isInitialized && str.isNotEmpty()) {
                    // 比较当前传入的productId和页面中的productId是否相同
                    if (mProductId != str) {
                        // The new id is stored before the request, so later events compare against
                        // it. The dialog is closed by closeDialog and again in initData.
                        mProductId = str
                        initCartNum()
                        mNetworkDialog.show()
                        mProductPresenter.proDetail("http://appapi.shop.example/product/productDetail/", mProductId, isShowDialog = false, closeDialog = {
                            mNetworkDialog.dismiss()
                        })
                    }
                }
            }

        }
    }
}
