/*
 * Shows a supplier-sourced product's detail and drives ordering, which depends on two statuses in
 * the returned ProductBean. onCreate reads the product id, supplier id and service extras and
 * sizes the image pager. doTimeTask applies the stock-display preference, configures the web view,
 * attaches the product, cart and brand-apply presenters, and requests the detail with those three
 * values. proDetailSuccess fills the views and sets the order button's label, enabled state and
 * click action from restrictionStatus and brandRestrictionStatus. A successful brand application
 * reported to brandApplySuccess moves the button into its pending state.
 */
package com.erp.ccb.activity.home

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoADViewPager
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.business.erp.ControlApPresenter
import com.velvevo.business.erp.ControlApView
import com.velvevo.business.erp.PageDatasBean
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.erp.ccb.DirectSendBean
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.ProBrandBean
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.erp.ccb.ProPropertyBean
import com.velvevo.erp.ccb.ProSupplier
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.erp.ccb.SpecialSendBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.R
import com.erp.ccb.activity.ImageActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.filterMinUrlList
import com.erp.ccb.util.filterUrlList
import com.erp.ccb.util.formatMoney

/**直采大厅的详情类型*/
const val BUNDLE_PA_PRODUCT_DIRECT_ID ="productId"
/**
 * These are extra keys; their values are the same literal strings that onCreate reads.
 */
const val BUNDLE_PA_PRODUCT_DIRECT_SUPPLIERID = "supplierId"
const val BUNDLE_PA_PRODUCT_DIRECT_SERVICE = "service"

/***
 * 直流商详情
 */
class DirectProDetailActivity : BaseActivity(), ProductView, CartView, ControlApView {
    private val productPresenter = ProductPresenter()
    val cartPresenter = CartPresenter()
    val controlApPresenter = ControlApPresenter()

    private lateinit var productId: String
    private lateinit var supplierId :String
    private lateinit var service : String
    /**
     * Current cart quantity, taken from the bean with "0" stored as "". Zero-like dialog input is
     * compared against it to decide whether a removal request is needed.
     */
    private lateinit var orderQty : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_pro_detail)
        toolbarStyle(6, "商品详情")
        // All three extras are required: they fill non-null String properties and are reused for
        // the detail request and the cart saves.
        productId = intent.getStringExtra("productId")
        supplierId = intent.getStringExtra("supplierId")
        service = intent.getStringExtra("service")
        initView()
    }

    private fun initView(){
        val heightPx = retScreenWidthPx()
        // Pager height is four fifths of the screen width. For example, 1080 px gives 864 px.
        val proHeight = heightPx * 4 / 5
        val images = findViewById<VelveVoADViewPager>(R.id.pro_images)
        val layoutParams = images.layoutParams
        layoutParams.height = proHeight
        images.layoutParams = layoutParams

    }

    override fun doTimeTask() {
        // The showDistQty preference picks which stock view is visible. proDetailSuccess recolours
        // stock_detail_disqty only when that view is the visible one.
        if (getSharedPreBoolean("showDistQty", false)){
            findViewById<RelativeLayout>(R.id.pro_detail_disQty_rl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.stock_detail_disqty).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.pro_detail_disQty_rl).visibility = View.GONE
            findViewById<TextView>(R.id.stock_detail_disqty).visibility = View.VISIBLE
        }
        initWeb()
        //绑定视图
        cartPresenter.attachView(this)
        productPresenter.attachView(this)
        controlApPresenter.attachView(this)
        // The detail is requested after all three presenters are attached, using productId,
        // supplierId and service. The trailing lambda is empty.
        productPresenter.proDetail("http://appapi.shop.example/product/supplier/detail/", productId,supplierId,service) {}
    }

    private fun initWeb(){
        val webView = findViewById<WebView>(R.id.pro_web)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
    }

    override fun proDetailSuccess(productBean: ProductBean) {
        // The cart bar becomes visible only once a detail has loaded.
        findViewById<LinearLayout>(R.id.stock_detail_cart_rl).visibility = View.VISIBLE
        val imgUrls = productBean.imgUrls
        if (imgUrls.isNotEmpty()) {
            // An empty url list leaves the pager uninitialised. The pager shows the filtered urls,
            // and a tap opens ImageActivity with the min-filtered list and the tapped position.
            findViewById<VelveVoADViewPager>(R.id.pro_images).initData(PUBLIC_IMAGE_LOADER, imgUrls.filterUrlList(), ArrayList<Int>(), object : VelveVoADViewPagerClickListener{
                override fun onClick(position: Int) {
                    val bundle = Bundle().apply {
                        putStringArrayList("imageUrls", productBean.imgUrls.filterMinUrlList())
                        putInt("currentItem", position)
                    }
                    jumpNewPage(this@DirectProDetailActivity, ImageActivity::class.java, bundle)
                }
            },false)


        }
        // The placeholder "0" at index 0 is covered by the direct-supply logo, which every product
        // on this screen gets.
        val imageSpan = ImageSpan(this, R.drawable.store_detail_logo_direct)
        val spannableString = SpannableString("0"+productBean.productName)
        spannableString.setSpan(imageSpan,0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.pro_name).text = spannableString
        // Any restrictionStatus other than "3" disables the order button and hides the info block.
        if ("3" != productBean.restrictionStatus){
            findViewById<TextView>(R.id.pro_detail_down).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pro_detail_info_ll).visibility = View.GONE
            findViewById<TextView>(R.id.stock_detail_carr_tv).text = "商品已下架"
            findViewById<TextView>(R.id.stock_detail_carr_tv).isEnabled = false
            findViewById<TextView>(R.id.stock_detail_carr_tv).setBackgroundColor(Color.parseColor("#CCCCCC"))
            findViewById<TextView>(R.id.stock_detail_carr_tv).setTextColor(resources.getColor(R.color.tv_text_3))
        }

        // brandRestrictionStatus "3" shows both prices and leaves the button for ordering. Any
        // other value replaces the price with a label, hides the tax price row, and then sets the
        // button: "0" asks to apply and keeps whatever enabled state the block above left; "1" and
        // "2" are disabled grey states; other values change only the price area. This block runs
        // after the off-shelf block, so for "0" to "2" its text replaces the off-shelf label.
        if("3" == productBean.brandRestrictionStatus ){
            findViewById<TextView>(R.id.pro_price).text = formatMoney(this, productBean.taxPrice)
            findViewById<TextView>(R.id.pro_tax_price).text = formatMoney(this, productBean.retailPrice)
        } else {
            findViewById<TextView>(R.id.pro_price).text = "服务商专供"
            findViewById<RelativeLayout>(R.id.stock_detail_tax_price_rl).visibility= View.GONE
            findViewById<TextView>(R.id.stock_detail_price_tv).visibility=View.GONE
            if ("0"==productBean.brandRestrictionStatus){
                findViewById<TextView>(R.id.stock_detail_carr_tv).text = "申请加盟"
            }else if ("1" == productBean.brandRestrictionStatus){
                findViewById<TextView>(R.id.stock_detail_carr_tv).text = "审核中"
                findViewById<TextView>(R.id.stock_detail_carr_tv).isEnabled = false
                findViewById<TextView>(R.id.stock_detail_carr_tv).setBackgroundColor(Color.parseColor("#CCCCCC"))
                findViewById<TextView>(R.id.stock_detail_carr_tv).setTextColor(resources.getColor(R.color.tv_text_3))
            }else if ("2" == productBean.brandRestrictionStatus){
                findViewById<TextView>(R.id.stock_detail_carr_tv).text = "已退回"
                findViewById<TextView>(R.id.stock_detail_carr_tv).isEnabled = false
                findViewById<TextView>(R.id.stock_detail_carr_tv).setBackgroundColor(Color.parseColor("#CCCCCC"))
                findViewById<TextView>(R.id.stock_detail_carr_tv).setTextColor(resources.getColor(R.color.tv_text_3))
            }
        }
        findViewById<TextView>(R.id.stock_detail_direct_channel).text = productBean.supplierName
        findViewById<TextView>(R.id.product_code).text = productBean.productCode
        findViewById<TextView>(R.id.pro_bar_code).text = productBean.barCode
        findViewById<TextView>(R.id.pro_spec).text = productBean.spec
        findViewById<TextView>(R.id.pro_unit).text = productBean.unit
        findViewById<TextView>(R.id.pro_category).text = productBean.productCategoryName
        findViewById<TextView>(R.id.pro_brand).text = productBean.productBrandName
        findViewById<TextView>(R.id.pro_pack).text = productBean.pack
        findViewById<TextView>(R.id.pro_fragqty).text = productBean.fragQty

        // The stock number here comes from distQty, and the same value feeds the recolouring
        // below.
        findViewById<TextView>(R.id.stock_detail_dcqty).text = productBean.distQty
        findViewById<WebView>(R.id.pro_web).loadUrl(productBean.baseInfoUrl)

        if (!getSharedPreBoolean("showDistQty",false)){
            changeDcDistQtyTextColor(productBean.distQty, productBean.warnDistQty, getSharedPreBoolean("showDistQty",false), findViewById<TextView>(R.id.stock_detail_disqty),
                findViewById<TextView>(R.id.stock_detail_dcqty))
        }

        // A cart quantity of "0" is stored as "".
        orderQty=if("0"==productBean.orderQty) "" else productBean.orderQty
        // The click action follows brandRestrictionStatus: "3" opens the quantity dialog, "0" asks
        // the user to confirm a brand application, and every other value does nothing.
        findViewById<TextView>(R.id.stock_detail_carr_tv)?.
                setOnClickListener {
                    if ("3" == productBean.brandRestrictionStatus){
                        createInputDialog(this, orderQty, productBean,null, object :
                            InputClickListener {
                            override fun onClick(num: String, inputDialog: Dialog) {
                                inputDialog.dismiss()
                                // An unchanged quantity sends nothing.
                                if (num == orderQty) return
                                // Zero-like input ("", "0", "0.0", "0.00") is sent only when the
                                // cart holds a non-zero quantity, which turns it into a removal.
                                // For example, orderQty "2" with input "0" sends "0", while
                                // orderQty "" with input "0" only closes the dialog. Any other
                                // input is sent as typed.
                                if (num == "" || num == "0" || num == "0.0" || num == "0.00") {
                                    if (orderQty != "" && orderQty != "0" && orderQty != "0.0" && orderQty != "0.00")
                                        cartPresenter.addProDSCart("http://appapi.shop.example/cart/supplier/save/", num,supplierId,productId)
                                    else
                                        inputDialog.dismiss()
                                }else{
                                    cartPresenter.addProDSCart("http://appapi.shop.example/cart/supplier/save/", num,supplierId,productId)
                                }
                            }
                        })
                    }else if ("0"== productBean.brandRestrictionStatus){
                        createMsgDialog(this,"温馨提示","控区控价的品牌只有在申请加盟通过后，才可以订货，您确认要申请加盟吗?",false,null, object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Confirming sends the application for the bean's brandId. Success
                                // comes back through brandApplySuccess.
                                controlApPresenter.brandApply("http://appapi.shop.example/brandRestriction/apply/",productBean.brandId)
                            }
                        })
                    }
                }
    }

    /**
     * Gives the button the same grey background and label that status "1" shows at load, and
     * disables it; the text colour is left unchanged.
     */
    override fun brandApplySuccess() {
        findViewById<TextView>(R.id.stock_detail_carr_tv).setBackgroundColor(Color.parseColor("#CCCCCC"))
        findViewById<TextView>(R.id.stock_detail_carr_tv).isEnabled = false
        findViewById<TextView>(R.id.stock_detail_carr_tv).text = "审核中"
    }

    private fun initListener() {

    }

    /**
     * All three presenters attached in doTimeTask are detached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        productPresenter.detachView()
        cartPresenter.detachView()
        controlApPresenter.detachView()
    }
}
