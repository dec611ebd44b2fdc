/*
 * Shows one pre-order product loaded from the server and lets the user set its reserved quantity
 * in a bottom dialog, which previews the amounts and saves through PreManagerPresenter. onCreate
 * reads the required reserve and product ids, doTimeTask attaches the presenter and requests the
 * detail, and preOrdProDetailSuccess fills the page and wires the buttons. The last saved quantity
 * is kept in orderQty so the next dialog starts from it. The cart badge follows the totals
 * returned by a save or sent by other screens through receive, and a broadcast with new ids
 * reloads the page for a different product in place.
 */
package com.erp.ccb.activity.mine.preManager

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrdActivityBean
import com.velvevo.erp.ccb.PreOrdCartBean
import com.velvevo.erp.ccb.PreOrdDetailBean
import com.velvevo.erp.ccb.PreOrdSenRecordBean
import com.velvevo.erp.ccb.PreOrdSendBean
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.setBottomDialogAttributes
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.ImageActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createPreSeriesDialog
import com.erp.ccb.util.filterUrlList
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getSpannableString
import com.erp.ccb.util.isShowPreInputDialog
import com.belteno.ccb.R
import java.math.BigDecimal
import java.text.DecimalFormat

// 从预订单产品添加页跳转过来
const val ACTIVITY_FROM_PRE_ORD_PRODUCT = "PreOrdProductActivity"
// 从预订单添加商品下的购物车跳转过来 PreOrdCartActivity
const val ACTIVITY_FROM_PRE_ORD_CART = "PreOrdCartActivity "

// 预订单产品添加页参数
const val BUNDLE_POD_RESERVE_ID = "reserveId"
const val BUNDLE_POD_RESERVE_PRODUCT_ID = "reserveProductId"
const val BUNDLE_POD_POSITION = "position"
/**
 * Same key string as BUNDLE_POD_RESERVE_ID; both name the "reserveId" extra that onCreate reads.
 */
const val BUNDLE_POCA_RESERVE_ID = "reserveId"

class PreProductDetailActivity : BaseActivity(), PreOrderView {
    /**
     * Names the screen that opened this one. The cart-icon handler compares it with the two
     * ACTIVITY_FROM_ values, and the second of those ends in a space that the match has to keep.
     */
    private lateinit var from: String
    private lateinit var reserveId: String
    private lateinit var reserveProductId: String
    /**
     * Last known quantity for this product. It is set from the detail response, from a save, or by
     * a broadcast for the same reserveProductId, and it prefills the dialog.
     */
    private lateinit var orderQty: String
    /**
     * Only written by the cart-count broadcast in receive.
     */
    private lateinit var totalCount: String
    /**
     * Row position handed over by the opener and passed on with each save; it is -1 when absent or
     * after switching to another product.
     */
    private var position = -1

    private val preManagerPresenter = PreManagerPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeTransparent(true)
        setContentView(R.layout.activity_pre_product_detail)

        val toolbar: RelativeLayout = findViewById(R.id.pro_toolbar)
        val layoutParams = toolbar.layoutParams as RelativeLayout.LayoutParams
        // Offsets the toolbar by getStatusHeight() plus 8dp, matching the transparent mode set
        // just above.
        layoutParams.topMargin = getStatusHeight() + dip2px(8f)
        // All three string extras are required; a missing one throws here, during the activity's
        // start.
        from = intent.getStringExtra("from") ?: throw NullPointerException()
        reserveId = intent.getStringExtra("reserveId") ?: throw NullPointerException()
        reserveProductId = intent.getStringExtra("reserveProductId") ?: throw NullPointerException()
        position = intent.getIntExtra("position", -1)
    }

    override fun doTimeTask() {
        initWeb()
        // The view is attached before the request is made; onDestroy detaches it again.
        preManagerPresenter.attachView(this)
        preManagerPresenter.preOrdProDetail("https://api.shop.example/reserve/productDetail/", reserveId, reserveProductId)
    }

    private fun initWeb() {
        val web = findViewById<WebView>(R.id.pro_web)
        val webSettings = web.settings
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
    }

    override fun preOrdProDetailSuccess(productBean: ProductBean) {
        super.preOrdProDetailSuccess(productBean)
        // Listeners are set here rather than in onCreate, and set again on every reload, so each
        // handler works with the current productBean.
        findViewById<ImageView>(R.id.pro_back).setOnClickListener { clickBack() }
        findViewById<ImageView>(R.id.pro_cart_img).setOnClickListener {
            // If opened from the product list, the icon opens the cart for this reserve; if opened
            // from the cart, it just goes back; any other value does nothing.
            when (from) {
                "PreOrdProductActivity" -> {
                    val bundle = Bundle()
                    bundle.putString("reserveId", reserveId)
                    jumpNewPage(this@PreProductDetailActivity, PreCartActivity::class.java, bundle)
                }
                "PreOrdCartActivity " -> {
                    clickBack()
                }
            }
        }

        changeCartNum(productBean.totalCount)
        // Overwrites any quantity kept from before, so after a reload for another product the
        // dialog starts from that product's own saved quantity, or "0".
        orderQty = if (productBean.orderQty.isNullOrEmpty()) "0" else productBean.orderQty

        var imgUrl = productBean.imgUrl
        // With a gallery, the first image of the first group is shown and a tap opens all filtered
        // URLs. Without one, the tap listener is cleared so a previous product's gallery cannot
        // open.
        if (!productBean.imgUrls.isEmpty()) {
            imgUrl = productBean.imgUrls[0][0]

            findViewById<ImageView>(R.id.pro_image).setOnClickListener {
                val bundle = Bundle()
                bundle.putStringArrayList("imageUrls", productBean.imgUrls.filterUrlList())
                jumpNewPage(this@PreProductDetailActivity, ImageActivity::class.java, bundle)
            }
        } else {
            findViewById<ImageView>(R.id.pro_image).setOnClickListener(null)
        }

        PUBLIC_IMAGE_LOADER.showImage(this, findViewById<ImageView>(R.id.pro_image), imgUrl)
        findViewById<TextView>(R.id.pro_name).text = getSpannableString(this, R.mipmap.pre_product_detail_logo, productBean.productName)
        findViewById<TextView>(R.id.pro_price).text = formatMoney(this, productBean.taxPrice)
        findViewById<TextView>(R.id.pro_tax_price).text = formatMoney(this, productBean.retailPrice)
        findViewById<TextView>(R.id.reserve_name).text = productBean.reserveName
        // An empty explanation hides the row instead of showing a blank line.
        if (productBean.reserveExplain.isNotEmpty()) {
            findViewById<TextView>(R.id.pro_explain).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pro_explain).text = productBean.reserveExplain
        } else {
            findViewById<TextView>(R.id.pro_explain).visibility = View.GONE
        }

        findViewById<TextView>(R.id.product_code).text = productBean.productCode
        findViewById<TextView>(R.id.pro_bar_code).text = productBean.barCode
        findViewById<TextView>(R.id.pro_spec).text = productBean.spec
        findViewById<TextView>(R.id.pro_unit).text = productBean.unit
        findViewById<TextView>(R.id.pro_category).text = productBean.productCategoryName
        findViewById<TextView>(R.id.pro_brand).text = productBean.productBrandName
        findViewById<TextView>(R.id.pro_pack).text = productBean.pack
        findViewById<TextView>(R.id.pro_fragqty).text = productBean.fragQty

        findViewById<WebView>(R.id.pro_web).loadUrl(productBean.baseInfoUrl)

        findViewById<TextView>(R.id.pro_cart).setOnClickListener {
            showPreOrdDetailDialog(productBean)
        }
    }

    /**
     * Always sets the text, then shows the badge only for a non-empty count other than "0"; e.g.
     * "3" is shown, while "" and "0" are hidden.
     */
    private fun changeCartNum(totalCount: String) {
        findViewById<TextView>(R.id.pro_car_num).text = totalCount
        if (totalCount.isNotEmpty() && totalCount != "0") {
            findViewById<TextView>(R.id.pro_car_num).visibility = View.VISIBLE
        } else if (totalCount == "0" || totalCount.isEmpty()) {
            findViewById<TextView>(R.id.pro_car_num).visibility = View.GONE
        }
    }

    /**
     * Builds a new dialog on each tap. For a product set (productSetId neither null nor "0"),
     * every click, edit, minus or plus closes it and opens the series dialog instead. Otherwise
     * isShowPreInputDialog may close it, and when it does not, the amounts are recomputed.
     */
    private fun showPreOrdDetailDialog(productBean: ProductBean) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pre_product_detail, null)
        val dialog = AlertDialog.Builder(this).setView(dialogView).create()
        setBottomDialogAttributes(dialog)

        val cartImg = dialogView.findViewById<ImageView>(R.id.dialog_pre_cart_img)
        val cartCancel = dialogView.findViewById<ImageView>(R.id.dialog_pre_cart_cancel)

        val minOrder = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_minorder)
        val depositRate = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_rate)
        val preTaxPrice = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_price)
        val sendQty = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_send_num)
        val saveQty = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_save_num)
        val depositAmount = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_amount)
        val rateAmount = dialogView.findViewById<TextView>(R.id.dialog_pre_cart_amount_rate)

        val preOrderReduce = dialogView.findViewById<TextView>(R.id.dialog_order_reduce)
        val preOrderNum = dialogView.findViewById<EditText>(R.id.dialog_order_num)
        val preOrderAdd = dialogView.findViewById<TextView>(R.id.dialog_order_add)

        val commit = dialogView.findViewById<Button>(R.id.dialog_pre_cart_commit)

        PUBLIC_IMAGE_LOADER.showImage(this, cartImg, productBean.imgUrl)

        cartCancel.setOnClickListener {
            preOrderNum.hideKeyboard()
            dialog.dismiss()
        }

        minOrder.text = productBean.minOrderQty
        depositRate.text = "${productBean.depositRate}%"
        preTaxPrice.text = formatMoney(this, productBean.taxPrice)
        sendQty.text = productBean.sendQty
        saveQty.text = productBean.saveQty
        val order = if (productBean.orderQty == null || productBean.orderQty.isEmpty()) {
            "0"
        } else {
            productBean.orderQty
        }

        // A quantity saved earlier in this screen takes precedence over the one from the product
        val qty = if (this::orderQty.isInitialized) {
            orderQty
        } else {
            order
        }

        if (qty != "0" && qty.isNotEmpty()) {
            // The field is prefilled before the TextWatcher below is added, so this setText does
            // not run the watcher; the explicit calculate further down covers the first display.
            preOrderNum.setText(qty)
            preOrderNum.setSelection(qty.length)
        }

        preOrderNum.setOnClickListener {
            if (productBean.productSetId != null && productBean.productSetId != "0") {
                showSeriesDialog(productBean, preOrderNum, dialog)
            } else if (isShowPreInputDialog(this, productBean, preOrderNum.text.toString(), productBean.reserveProductId, preManagerPresenter, reserveId, true)) {
                hideKeyBoardAndDialogDismiss(preOrderNum, dialog)
            }
        }

        preOrderNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (productBean.productSetId != null && productBean.productSetId != "0") {
                    showSeriesDialog(productBean, preOrderNum, dialog)
                } else if (isShowPreInputDialog(this@PreProductDetailActivity, productBean, preOrderNum.text.toString(), productBean.reserveProductId, preManagerPresenter, reserveId, true)) {
                    hideKeyBoardAndDialogDismiss(preOrderNum, dialog)
                } else {
                    // Reached on each change, including the setText calls from the minus and plus
                    // buttons; an emptied field counts as 0 so the BigDecimal parse succeeds.
                    calculate(depositAmount, rateAmount, if (s.toString().isEmpty()) {
                        "0"
                    } else {
                        s.toString()
                    }, productBean)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Fills the totals before any edit. An empty quantity counts as 0.
        calculate(depositAmount, rateAmount, if (qty.isNotEmpty()) {
            qty
        } else {
            "0"
        }, productBean)
        preOrderReduce.setOnClickListener {
            if (productBean.productSetId != null && productBean.productSetId != "0") {
                showSeriesDialog(productBean, preOrderNum, dialog)
            } else {
                val num = preOrderNum.text.toString()
                if (isShowPreInputDialog(this, productBean, num, productBean.reserveProductId, preManagerPresenter, reserveId, false)) {
                    hideKeyBoardAndDialogDismiss(preOrderNum, dialog)
                } else {
                    // Decrements only above zero, so 0 stays 0 and an empty field is left alone;
                    // e.g. "5" becomes "4", and the watcher then recomputes the amounts.
                    if (num.isNotEmpty() && Integer.parseInt(num) > 0) {
                        val format = (Integer.parseInt(num) - 1).toString()
                        preOrderNum.setText(format)
                        preOrderNum.setSelection(format.length)
                    }
                }
            }
        }

        preOrderAdd.setOnClickListener {
            if (productBean.productSetId != null && productBean.productSetId != "0") {
                showSeriesDialog(productBean, preOrderNum, dialog)
            } else {
                val num = preOrderNum.text.toString()
                if (isShowPreInputDialog(this, productBean, num, productBean.reserveProductId, preManagerPresenter, reserveId, false)) {
                    hideKeyBoardAndDialogDismiss(preOrderNum, dialog)
                } else {
                    // An empty field starts at 1. At 999999 or more a toast is shown and the value
                    // stays; otherwise it goes up by one, e.g. "5" becomes "6".
                    if (num.isEmpty()) {
                        preOrderNum.setText("1")
                        preOrderNum.setSelection(1)
                    } else if (Integer.parseInt(num) >= 999999) {
                        showToast("预订的数量最大为999999!")
                    } else {
                        val format = (Integer.parseInt(num) + 1).toString()
                        preOrderNum.setText(format)
                        preOrderNum.setSelection(format.length)
                    }
                }
            }
        }

        commit.setOnClickListener {
            preOrderNum.hideKeyboard()
            dialog.dismiss()
            // Sends the field text as it is, even when empty, after the dialog is already gone;
            // preOrdCartSuccess below is where a saved quantity gets stored.
            preManagerPresenter.preOrdCart("https://api.shop.example/reserve/save/", preOrderNum.text.toString(), reserveProductId, productBean, reserveId, position)
        }

        preOrderNum.isFocusable = true
        preOrderNum.isFocusableInTouchMode = true
        preOrderNum.requestFocus()
        // Focus plus selectAll means the first key typed replaces the prefilled number; the soft
        // input mode then opens the keyboard together with the dialog.
        preOrderNum.selectAll()

        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    private fun showSeriesDialog(productBean: ProductBean, preOrderNum: EditText, dialog: AlertDialog) {
        hideKeyBoardAndDialogDismiss(preOrderNum, dialog)
        createPreSeriesDialog(this, productBean, reserveId)
    }

    private fun hideKeyBoardAndDialogDismiss(preOrderNum: EditText, dialog: AlertDialog) {
        preOrderNum.hideKeyboard()
        dialog.dismiss()
    }

    /**
     * The amount is taxPrice × quantity, and the second value is that amount × depositRate / 100,
     * both shown with two decimals. E.g. taxPrice "12.50", quantity "3" and depositRate "30" give
     * 37.50 and 11.25. A quantity or price that is not a number makes BigDecimal throw.
     */
    private fun calculate(depositAmount: TextView, rateAmount: TextView, orderQty: String, productBean: ProductBean) {
        val df = DecimalFormat("0.00")
        val multiply = BigDecimal(productBean.taxPrice).multiply(BigDecimal(orderQty))
        depositAmount.text = formatMoney(this, df.format(multiply))

        // Dividing by 100 always ends in a finite decimal, so this divide without a rounding mode
        // cannot throw for a numeric rate.
        val rate = multiply.multiply(BigDecimal(productBean.depositRate).divide(BigDecimal("100.00")))
        rateAmount.text = formatMoney(this, df.format(rate))
    }

    override fun preOrdCartSuccess(preOrdCartBean: PreOrdCartBean, position: Int) {
        super.preOrdCartSuccess(preOrdCartBean, position)
        // Kept so that reopening the dialog starts at the saved quantity; the broadcast tells
        // other receivers which product changed and to what.
        orderQty = preOrdCartBean.orderQty
        changeCartNum(preOrdCartBean.totalCount)

        notifyReceivers("change_pre_order_product_order_qty", listOf(reserveProductId), preOrdCartBean.orderQty)
    }

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "change_order_pre_cart" -> {
                // After changeCartNum, the check below sets the final visibility: only exactly "0"
                // hides the badge, so an empty count is left visible here.
                totalCount = orderQty
                changeCartNum(orderQty)
                if (totalCount == "0") {
                    findViewById<TextView>(R.id.pro_car_num).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.pro_car_num).visibility = View.VISIBLE
                }
            }
            "change_pre_order_product_order_qty" -> {
                // Needs a non-null list whose first item is the product id; the kept quantity is
                // updated only when it matches this product.
                if (reserveProductId == list!![0]) {
                    this.orderQty = orderQty
                }
            }
            "NOTIFY_PRODUCT_PRE_DETAIL" -> {
                if (any != null && any is Bundle) {
                    // The bundle must carry both ids, or this throws.
                    val newReserveId = any.getString("reserveId") ?: throw NullPointerException()
                    val newReserveProductId = any.getString("reserveProductId") ?: throw NullPointerException()

                    // Reloads only for a different product. The old position no longer applies,
                    // and the detail request repeats as in doTimeTask with the new ids.
                    if (this::reserveProductId.isInitialized && (reserveProductId != newReserveProductId)) {
                        position = -1

                        reserveId = newReserveId
                        reserveProductId = newReserveProductId
                        preManagerPresenter.preOrdProDetail("https://api.shop.example/reserve/productDetail/", newReserveId, reserveProductId)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in doTimeTask.
        preManagerPresenter.detachView()
    }
}
