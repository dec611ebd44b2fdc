/*
 * Renders one product as a horizontal row with its image, name, fee reduction, inventory, price
 * and current order quantity, and lets the user change that quantity. Three controls read the
 * shown quantity: tapping the number, the minus button and the plus button. Each control first
 * sends series products to their own dialogs. The plus and minus controls then use fragQty and
 * minOrderQty to choose between createDialog and a direct presenter call. Results arrive through
 * CartPresenter, not through this view. Tapping the rest of the row opens the product's detail
 * screen.
 */
package com.erp.ccb.activity.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.business.createDialog
import com.erp.ccb.business.createPeriodSeriesDialog
import com.erp.ccb.business.createSeriesDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatFeeReduceRate
import com.erp.ccb.util.formatProductPrice
import com.belteno.ccb.R

class ProNewView(
    context: Context?,
    var proBean: ProductBean,
    imageLoader: ImageLoader,
    cartPresenter: CartPresenter
) :
    LinearLayout(context) {
    /**
     * Holds the displayed order quantity. Empty text stands for zero. All three quantity handlers
     * read it as the current value before any change.
     */
    val proNum: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_new_pro_select, this)
        val icon = findViewById<ImageView>(R.id.pro_image)
        val code = findViewById<TextView>(R.id.pro_name)
        // The context must be non-null here. The click handlers also cast it to Activity, so this
        // view has to be built with an Activity context.
        imageLoader.showImage(context!!, icon, proBean!!.imgUrl)
        code.text = proBean!!.productName
        val reduce_tv = findViewById<TextView>(R.id.transport_lessrate)
        val dcDistQty = findViewById<TextView>(R.id.pro_inventory_tv)
        val canDcDistQty = findViewById<TextView>(R.id.pro_can_inventory)
        formatFeeReduceRate(reduce_tv, proBean!!)

        val qty = proBean!!.dcDistQty
        val warnDistQty = proBean!!.warnDistQty
        // A shared preference, false by default, decides whether the inventory figures are shown.
        // changeDcDistQtyTextColor also weighs the stock against warnDistQty.
        val showDistQty = getSharedPreBoolean("showDistQty", false)
        changeDcDistQtyTextColor(
            qty, warnDistQty, showDistQty, dcDistQty, canDcDistQty
        )
        val price = findViewById<TextView>(R.id.pro_price)
        // Product type "2" shows a range from the minimum to the maximum period price. Every other
        // type shows the single tax price.
        if (proBean!!.productType == "2") {
            formatProductPrice(price, proBean!!.minPeriodPrice, proBean!!.maxPeriodPrice)
        } else {
            formatProductPrice(price, proBean!!.taxPrice)
        }
        proNum = findViewById<TextView>(R.id.tv_num)
        // The order quantity is parsed as a float and truncated for display, so 2.7 shows as 2.
        // Zero or a negative value leaves the field empty.
        if (proBean!!.orderQty.toFloat() > 0) {
            proNum!!.text = proBean!!.orderQty.toFloat().toInt().toString()
        } else {
            proNum!!.text = ""
        }
        // The minus button gets the active image only while a positive quantity is shown.
        // Otherwise it gets the default image.
        if (proNum!!.text.length > 0 && proNum!!.text.toString().toFloat() > 0f) {
            findViewById<TextView>(R.id.sub_click)?.setBackgroundResource(R.mipmap.sub_img)
        } else {
            findViewById<TextView>(R.id.sub_click)?.setBackgroundResource(R.mipmap.sub_default_img)
        }

        proNum!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The value shown before editing is kept as s, so that the input check can compare
                // the new entry with it.
                val s = proNum!!.text.toString()

                // Series products (type "1") and period-series products (type "2") are chosen
                // through their own dialogs. Typed input is offered only for other types. The same
                // branch opens the minus and plus handlers.
                if (proBean!!.productType != null && proBean!!.productType == "1") {
                    createSeriesDialog(context as Activity, proBean!!)
                    return
                } else if (proBean!!.productType != null && proBean!!.productType == "2") {
                    createPeriodSeriesDialog(context as Activity, proBean!!)
                    return
                }

                createInputDialog(
                    context as Activity, s, proBean!!, null,
                    object : InputClickListener {
                        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                            // checkCartNumIsReturn compares the entry with the old value and may
                            // stop here. Otherwise the entered quantity goes to the cart, along
                            // with the dialog and its field.
                            if (checkCartNumIsReturn(num, s, dialog, editText)) {
                                return
                            }
                            cartPresenter!!.addDeliveryCart1(
                                "http://api.shop.example/cart/save/",
                                num,
                                proBean!!.productId,
                                proBean!!.distDcId,
                                dialog,
                                editText,
                                proBean!!.productSetId
                            )
                        }
                    }
                )
            }
        })
        findViewById<View>(R.id.tv_sub).setOnClickListener { view ->
            val numTxt = proNum!!.text.toString()
            // An empty field counts as "0", so the numeric parsing further down gets a number.
            val num = if (numTxt == "") "0" else proNum!!.text.toString()
            if (proBean!!.productType != null && proBean!!.productType == "1") {
                createSeriesDialog(context as Activity, proBean!!)
                return@setOnClickListener
            } else if (proBean!!.productType != null && proBean!!.productType == "2") {
                createPeriodSeriesDialog(context as Activity, proBean!!)
                return@setOnClickListener
            }

            // When fragQty is set and is not "1", a decrease always goes through createDialog
            // instead of the presenter.
            if (proBean!!.fragQty != null && proBean!!.fragQty != "1") {
                if (num.isEmpty()) {
                    return@setOnClickListener
                }
                createDialog(
                    context as Activity,
                    num,
                    proBean!!,
                    false,
                    cartPresenter!!,
                    proBean!!.productId,
                    proBean!!.distDcId
                )
                return@setOnClickListener
            } else if (proBean!!.fragQty != null && proBean!!.fragQty == "1") {
                // When fragQty is "1" and the minimum order quantity is neither empty nor "1", a
                // quantity at or below that minimum goes through createDialog. For example, 5 with
                // a minimum of 5 does. Only larger quantities reach the plain decrease.
                val minOrderQty = proBean!!.minOrderQty
                if (minOrderQty != null && !minOrderQty.isEmpty() && "1" != minOrderQty) {
                    if (num.isNotEmpty() && num.toDouble() <= minOrderQty.toDouble()) {
                        createDialog(
                            context as Activity,
                            num,
                            proBean!!,
                            false,
                            cartPresenter!!,
                            proBean!!.productId,
                            proBean!!.distDcId
                        )
                        return@setOnClickListener
                    }
                }
            }

            // In the remaining cases the presenter lowers the cart quantity from the shown value.
            // The product's qtyDecimalPlace and productSetId are passed along.
            cartPresenter!!.subDeliveryCart(
                "http://api.shop.example/cart/save/",
                num.toString(),
                proBean!!.productId,
                proBean!!.distDcId,
                proBean!!.qtyDecimalPlace,
                proBean!!.productSetId
            )
        }
        findViewById<View>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val numTxt = proNum!!.text.toString()
                val num = if (numTxt == "") "0" else proNum!!.text.toString()
                if (proBean!!.productType != null && proBean!!.productType == "1") {
                    createSeriesDialog(context as Activity, proBean!!)
                    return
                } else if (proBean!!.productType != null && proBean!!.productType == "2") {
                    createPeriodSeriesDialog(context as Activity, proBean!!)
                    return
                }
                // Quantities above 999999999 stop with a message dialog before any dialog or cart
                // call.
                if (num.toDouble() > 999999999) {
                    createMsgDialog(context, "温馨提示", "订货数量最多为999999999！", false)
                    return
                }

                if (proBean!!.fragQty != null && proBean!!.fragQty != "1") {
                    createDialog(
                        context as Activity, num, proBean!!, false,
                        cartPresenter!!, proBean!!.productId, proBean!!.distDcId
                    )
                    return
                } else if (proBean!!.fragQty != null && proBean!!.fragQty == "1") {
                    val minOrderQty = proBean!!.minOrderQty
                    if (minOrderQty != null && !minOrderQty.isEmpty() && "1" != minOrderQty) {
                        // The boundary for increasing is strict. With a minimum of 5, a shown 3
                        // goes through createDialog, while exactly 5 falls through to the plain
                        // increase.
                        if (num.isEmpty() || num.isNotEmpty() && num.toDouble() < minOrderQty.toDouble()
                        ) {
                            createDialog(
                                context as Activity,
                                num,
                                proBean!!,
                                false,
                                cartPresenter!!,
                                proBean!!.productId,
                                proBean!!.distDcId
                            )
                            return
                        }
                    }
                }

                // Otherwise the presenter raises the cart quantity, starting from the shown
                // number.
                cartPresenter!!.plusDeliveryCart(
                    "http://api.shop.example/cart/save/",
                    num,
                    proBean!!.productId,
                    proBean!!.distDcId,
                    proBean!!.qtyDecimalPlace,
                    proBean!!.productSetId
                )
            }
        })
        // A tap elsewhere on the row opens the product screen for this productId.
        this.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoProduct2Activity(context, proBean!!.productId)
            }
        })
    }
}
