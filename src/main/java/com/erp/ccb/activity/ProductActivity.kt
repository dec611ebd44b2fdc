/*
 * Shows one product's detail and lets the user change its cart quantity and collection state.
 * onCreate reads the product id and sizes the image pager. doTimeTask applies the stock-display
 * preference, sets up the web view and the cart shortcut, attaches both presenters and requests
 * the detail. proDetailSuccess fills the views from the returned ProductBean, stores collectionId
 * and orderQty, and wires the collect and add-to-cart buttons. Presenter replies come back through
 * receive, which updates those two fields and refreshes the cart badge or the collection icon.
 */
package com.erp.ccb.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.webkit.WebSettings
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.R
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.filterMinUrlList
import com.erp.ccb.util.filterUrlList
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getCartNum
import kotlinx.android.synthetic.main.activity_product.*

class ProductActivity : BaseActivity(), ProductView, CartView {

    // Holds the bean's collection id: a value that is non-empty and not "0" means collected. It is
    // first set in proDetailSuccess and later replaced by collection replies in receive, and
    // changeCollectionState reads it, so that method needs the detail to have arrived first.
    private lateinit var collectionId: String
    // Quantity already in the cart, with "0" stored as "". The input dialog is given this value,
    // and a submission equal to it sends no request.
    internal lateinit var orderQty: String
    private lateinit var productId: String
    private val productPresenter = ProductPresenter()
    internal val cartPresenter = CartPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        toolbarStyle(0, "商品详情")
        initToolBarRlColor()
        // The extra is asserted non-null, so starting this screen without a "productId" string
        // throws here.
        productId = intent.getStringExtra("productId") !!
        initView()
    }

    private fun initView() {
        // Pager height is four fifths of the screen width in integer pixels. For example, a 1080
        // px wide screen gives 1080 * 4 / 5 = 864 px.
        val height = retScreenWidthPx() * 4 / 5
        var params = pro_images.layoutParams
        params.height = height
        pro_images.layoutParams = params
    }

    override fun doTimeTask() {
        // When the showDistQty preference is on, the distribution quantity row is shown and the
        // plain stock text is hidden; otherwise the reverse. proDetailSuccess reads the same
        // preference to decide whether to recolour the stock text.
        if (getSharedPreBoolean("showDistQty", false)) {
            pro_detail_disQty_rl.visibility = View.VISIBLE
            stock_detail_disqty.visibility = View.GONE
        } else {
            pro_detail_disQty_rl.visibility = View.GONE
            stock_detail_disqty.visibility = View.VISIBLE
        }
        initWeb()
        initListener()
        // Both presenters are attached before the detail request is sent below.
        cartPresenter.attachView(this)
        productPresenter.attachView(this)
        productPresenter.proDetail("https://appapi.shop.example/product/productDetail/", productId)

    }

    private fun initWeb() {
        val mWebSettings = pro_web.settings
        // 启用javascript
        mWebSettings.javaScriptEnabled = true
        // 默认缓存模式
        mWebSettings.cacheMode = WebSettings.LOAD_DEFAULT
        mWebSettings.useWideViewPort = true
        mWebSettings.loadWithOverviewMode = true
    }

    private fun initListener() {
        stock_detail_order_cart.setOnClickListener {
            val data = Intent()
            data.putExtra("BUNDLE_CAR_CURRENTITEM", 0)
            jumpNewPage(CartActivity::class.java)
        }
    }

    override fun proDetailSuccess(productBean: ProductBean) {
        // An empty url list leaves the pager uninitialised. The carousel shows filterUrlList of
        // the urls, while a tap opens ImageActivity with filterMinUrlList of the same urls and the
        // tapped position.
        if (productBean.imgUrls.isNotEmpty()){
            pro_images.initData(PUBLIC_IMAGE_LOADER, filterUrlList(productBean.imgUrls), ArrayList(),
                    VelveVoADViewPagerClickListener { position ->
                        val bundle = Bundle()
                        bundle.putStringArrayList("imageUrls", filterMinUrlList(productBean.imgUrls))
                        bundle.putInt("currentItem", position)
                        jumpNewPage(ImageActivity::class.java, bundle)
                    }, false)

        }
        // The name text starts with a placeholder "0", and its single character (span 0 to 1) is
        // covered by a logo chosen from the hot and promotion ids, where "0" means none. For
        // example, hotProductId "12" with promotionId "0" picks the hot logo and keeps the old
        // price hidden. Any promotionId other than "0" also shows the struck-through original
        // price.
        var imageStr = "0"
        var imageSpan = ImageSpan(this, R.drawable.store_detail_logo_promote1)
        if (productBean.hotProductId != "0" && productBean.promotionId != "0") {
            imageSpan = ImageSpan(this, R.drawable.store_detail_logo_promote_hot)
            pro_old_price.text = "原价:${formatMoney(this, productBean.originalPrice)}"
            pro_old_price.paint.setFlags(pro_old_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG)
            pro_old_price.visibility = View.VISIBLE
        } else if (productBean.hotProductId == "0" && productBean.promotionId != "0") {
            imageSpan = ImageSpan(this, R.drawable.store_detail_logo_promote1)
            pro_old_price.text = "原价:${formatMoney(this, productBean.originalPrice)}"
            pro_old_price.paint.setFlags(pro_old_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG)
            pro_old_price.visibility = View.VISIBLE
        } else if (productBean.hotProductId != "0" && productBean.promotionId == "0") {
            imageSpan = ImageSpan(this, R.drawable.store_detail_logo_hot)
            imageStr = "0"
        }
        val spannable = SpannableString(imageStr + productBean.productName)
        spannable.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        pro_name.text = spannable
        // With neither hot nor promotion set, the span text is replaced by the bare name, so no
        // logo or placeholder shows.
        if (productBean.hotProductId == "0" && productBean.promotionId == "0") {
            pro_name.text = productBean.productName
        }
        //配送费减免比率，非空时展示
        if (!productBean.deliveryFeeReduceRate.isNullOrEmpty()){
            // Shown as a percentage: "5" becomes "5%". A null or empty rate leaves the view's
            // existing text.
            transport_lessrate.text = "${productBean.deliveryFeeReduceRate}%"
        }

        // pro_price takes taxPrice and pro_tax_price takes retailPrice, both passed through
        // formatMoney.
        pro_price.text = formatMoney(this, productBean.taxPrice)
        pro_tax_price.text = formatMoney(this, productBean.retailPrice)
        stock_detail_num.text = productBean.dcDistQty
        product_code.text = productBean.productCode
        pro_bar_code.text = productBean.barCode
        pro_spec.text = productBean.spec
        pro_unit.text = productBean.unit
        pro_category.text = productBean.productCategoryName
        pro_brand.text = productBean.productBrandName
        pro_pack.text = productBean.pack
        pro_fragqty.text = productBean.fragQty

        pro_web.loadUrl(productBean.baseInfoUrl)

        // Stored before changeCollectionState below, which reads it.
        collectionId = productBean.collectionId

        // The stock text is recoloured against warnDistQty only when the plain stock view is the
        // visible one, that is, when the preference is off.
        if (!getSharedPreBoolean("showDistQty", false)) changeDcDistQtyTextColor(productBean.dcDistQty, productBean.warnDistQty, getSharedPreBoolean("showDistQty", false), stock_detail_disqty, stock_detail_num_tv)

        // The production date row appears only for a non-null, non-empty minProduceDate; otherwise
        // the row keeps its layout visibility.
        productBean.minProduceDate?.apply {
            if (isNotEmpty()) {
                pro_detail_disQty_date_rl.visibility = View.VISIBLE
                stock_detail_date.text = productBean.minProduceDate
            }
        }

        changeCollectionState()
        // Every tap sends the collection request with the bean's productId and distDCId. The
        // resulting state arrives later through receive.
        stock_detail_order_save.setOnClickListener {
            productPresenter.proCollection("https://appapi.shop.example/product/collection/", productBean.productId, productBean.distDCId, 0)
        }

        initCartNum()
        // A cart quantity of "0" is kept as "", so the dialog is given "" for a product that is
        // not in the cart.
        orderQty = if (productBean.orderQty == "0") "" else productBean.orderQty
        stock_detail_carr_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                createInputDialog(this@ProductActivity, orderQty, productBean, null, object : InputClickListener {
                    override fun onClick(num: String, dialog: Dialog) {
                        dialog.dismiss()
                        // A quantity equal to the current one sends nothing. Any other value is
                        // sent raw, together with qtyDecimalPlace.
                        if (orderQty == num) return
                        cartPresenter.addDeliveryCart("https://appapi.shop.example/cart/save/", num, productBean.productId, productBean.distDCId, productBean.qtyDecimalPlace)
                    }

                })
            }
        })

        // Any restrictionStatus other than "3" hides the info block and turns the cart button into
        // a disabled grey label. The listener above stays attached, but a disabled view receives
        // no clicks.
        if (productBean.restrictionStatus != "3") {
            pro_detail_down.visibility = View.VISIBLE
            pro_detail_info_ll.visibility = View.GONE
            stock_detail_carr_tv.text = "商品已下架"
            stock_detail_carr_tv.isEnabled = false
            stock_detail_carr_tv.setBackgroundColor(Color.parseColor("#CCCCCC"))
            stock_detail_carr_tv.setTextColor(resources.getColor(R.color.tv_text_3))
        }
    }

    private fun initCartNum() {
        // The badge shows only for a non-empty count other than "0".
        val num = getCartNum()
        if (num.isNotEmpty() && num != "0") {
            stock_detail_car_num.text = num
            stock_detail_car_num.visibility = View.VISIBLE
        } else {
            stock_detail_car_num.visibility = View.GONE
        }
    }

    private fun changeCollectionState() {
        if (collectionId.isNotEmpty() && collectionId != "0") {
            stock_detail_order_save.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.order_save_img_ok), null, null)
        } else {
            stock_detail_order_save.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.order_save_img), null, null)
        }
    }

    // Presenter replies arrive here keyed by type, and other types are ignored. For
    // "add_pro_delivery", str is the new cart quantity; it is stored with "0" mapped to "", as at
    // load time, and then the badge is re-read. Both collection results carry the new collectionId
    // in str, which changeCollectionState turns into the filled or the unfilled icon.
    override fun receive(type: String, proIdList: List<String>?, str: String, index: Int, any: Any?) {
        when (type) {
            "add_pro_delivery" -> {
                orderQty = if (str == "0") "" else str
                initCartNum()
            }
            "collection_pro_success", "cancel_pro_success" -> {
                collectionId = str
                changeCollectionState()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached here, pairing with the attach calls in doTimeTask.
        productPresenter.detachView()
        cartPresenter.detachView()
    }

}
