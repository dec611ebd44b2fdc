/*
 * Builds one cart row for a product within a series and wires every action on it, all inside the
 * constructor. The row inflates one of two layouts, period or normal, depending on productType. It
 * then fills texts and colours from the ProductBean. The selection checkbox writes into a shared
 * list and refreshes the recycler. The quantity input, minus and plus buttons either open
 * createDialog or call the matching CartPresenter delivery or period method. Long press offers
 * delete and collect, and a plain click opens the product page. editList is not set by the
 * constructor, so callers must assign it before an edit-mode row is toggled.
 */
package com.erp.ccb.fragment.cart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.business.createDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

/**
 * Built only in code through the constructor below, which needs the bean, both presenters and the
 * list that selections are written to.
 */
class ProSeriseView : LinearLayout {
    /**
     * Captured by every listener in the constructor, so isSelected changes land on the caller's
     * bean object itself.
     */
    lateinit var proBean: ProductBean
    var isEditState = false
    /**
     * Target of selection changes while isEditState is true; the check listener dereferences it
     * with !!, so it must be non-null by then.
     */
    var editList: ArrayList<ProductBean>? = null
    /**
     * The caller's list, not a copy; outside edit mode the check listener adds or removes this
     * row's bean here, and ArrayList.remove drops only the first matching entry.
     */
    val proList: ArrayList<ProductBean>
    lateinit var clValid: androidx.constraintlayout.widget.ConstraintLayout

    lateinit var clKind: androidx.constraintlayout.widget.ConstraintLayout
    lateinit var proInventoryTv: TextView
    lateinit var proInventory: TextView
    lateinit var proattrValue: TextView
    lateinit var validValue: TextView
    lateinit var sendPlace: TextView
    lateinit var transportLessrate: TextView
    lateinit var transportLessrateCl: ConstraintLayout
    /**
     * Decides whether sendPlace is VISIBLE or GONE; it is read once, during construction.
     */
    var isShowSendPlace = false
    lateinit var proPrice: TextView
    /**
     * Shows the whole-number quantity or blank, and is also read back as the current quantity by
     * the input dialog, the minus and plus buttons.
     */
    val proNum: TextView
    val imageState: VelveVoImageState

    /**
     * mDialog is only shown, right before a delete request; showSendPlace and editState are copied
     * into fields before any view is bound.
     */
    constructor(
        context: Context?
        , proBean: ProductBean
        , loader: ImageLoader
        , cartPresenter: CartPresenter
        , productPresenter: ProductPresenter
        , editState: Boolean
        , proList: ArrayList<ProductBean>
        , recycler: VelveVoRecyclerView
        , productSetId: String
        , mDialog: Dialog
        , showSendPlace: Boolean
    ) : super(context) {
        this.proBean = proBean
        this.isEditState = editState
        this.proList = proList
        this.isShowSendPlace = showSendPlace
        // productType "2" selects the period layout; null, empty or any other value uses the
        // normal layout. For example, "1" gives layout_item_serise.
        var layoutRes: Int =
            if (!proBean.productType.isNullOrEmpty() && proBean.productType
                    .equals("2")
            ) {
                R.layout.layout_item_serise_period
            } else {
                R.layout.layout_item_serise
            }
        // Inflating with this as root attaches the layout's children to this view, which is why
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(layoutRes, this)
        clValid = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_valid)
        clKind = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.kind_cl)
        proInventoryTv = findViewById<TextView>(R.id.pro_inventory_tv)
        proInventoryTv = findViewById<TextView>(R.id.pro_inventory_tv)
        proInventory = findViewById<TextView>(R.id.pro_can_inventory)
        proattrValue = findViewById<TextView>(R.id.pro_serise_kind)
        validValue = findViewById<TextView>(R.id.valid_serise_kind)
        sendPlace = findViewById<TextView>(R.id.send_place)
        transportLessrate = findViewById<TextView>(R.id.transport_lessrate)
        transportLessrateCl = findViewById<ConstraintLayout>(R.id.transport_cl)
        proPrice = findViewById<TextView>(R.id.pro_price)
        proNum = findViewById<TextView>(R.id.tv_num)
        imageState = findViewById(R.id.pro_select)
        // A non-empty validType swaps the kind block for the valid block; such rows also get no
        // collect label on long press, and a plain click does nothing.
        if (!proBean.validType.isNullOrEmpty()) {
            clValid.visibility = VISIBLE
            clKind.visibility = GONE
            validValue.text = if (!proBean.productType.isNullOrEmpty() && proBean.productType.equals("2")) proBean.periodKey else proBean.attrValue
        } else {
            clValid.visibility = GONE
            clKind.visibility = VISIBLE
        }

        // Edit mode enables the checkbox here, before the stock check below, so an out-of-stock
        // row is only disabled when not editing.
        imageState.isCheck = proBean.isSelected
        if (isEditState) {
            imageState.isEnabled = true
        }
        // Each toggle writes isSelected, updates editList or proList depending on isEditState,
        // then calls recycler.updateData once the list has changed.
        imageState.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isCheck: Boolean) {
                proBean.isSelected = isCheck
                if (isEditState) {
                    if (isCheck) {
                        editList!!.add(proBean)
                    } else {
                        editList!!.remove(proBean)
                    }
                } else {
                    if (isCheck) {
                        proList.add(proBean)
                    } else {
                        proList.remove(proBean)
                    }
                }
                recycler.updateData()
            }

        })
        // Uses the "showDistQty" preference, defaulting to false; the stock block below sets
        // colours on the same two inventory views again, so its colours win.
        changeDcDistQtyTextColor(
            proBean.distQty,
            proBean.warnDistQty,
            getSharedPreBoolean(
                "showDistQty",
                false
            ), proInventoryTv, proInventory
        )
        // context is nullable in the signature and is forced with !! here, so a null context
        // throws during construction.
        findViewById<TextView>(R.id.pro_price).text = formatMoney(context!!, proBean.orderPrice)
        if (isShowSendPlace) {
            sendPlace.visibility = VISIBLE
        } else {
            sendPlace.visibility = GONE
        }
        // The rate string is shown with "%" appended and is not reformatted, so "5" shows as "5%".
        transportLessrate.text = proBean.deliveryFeeReduceRate + "%"
        // A null or empty description gives blank text rather than a placeholder.
        sendPlace.text = if (proBean.distDcDescription.isNullOrEmpty()) "" else proBean.distDcDescription
        proattrValue.text =
            if (!proBean.productType.isNullOrEmpty() && proBean.productType.equals("2")) proBean.periodKey else proBean.attrValue
        // orderQty must parse as a number, or this throws. The fraction is dropped for
        // display: "2.5" shows as "2", and 0 or less shows as blank.
        if (proBean.orderQty.toFloat() > 0F) {
            proNum.text = "${proBean.orderQty.toFloat().toInt()}"
        } else {
            proNum.text = ""
        }
        // Out of stock: grey; ordered more than in stock: highlighted; otherwise normal colours
        if (proBean.distQty!!.toFloat() <= 0F) {
            proInventoryTv.setTextColor(resources.getColor(R.color.customer_gray))
            proInventory.setTextColor(resources.getColor(R.color.customer_gray))
            proattrValue.setTextColor(resources.getColor(R.color.customer_gray))
            proPrice.setTextColor(resources.getColor(R.color.customer_gray))
            if (!isEditState) {
                imageState.isEnabled = false
            }
        } else {
            if (proBean.orderQty.toFloat() > proBean.distQty!!.toFloat()) {
                proInventoryTv.setTextColor(resources.getColor(R.color.coupon_text))
                proInventory.setTextColor(resources.getColor(R.color.coupon_text))
                proattrValue.setTextColor(resources.getColor(R.color.coupon_text))
                proPrice.setTextColor(resources.getColor(R.color.coupon_text))
            } else {
                proInventoryTv.setTextColor(resources.getColor(R.color.tv_text_6))
                proInventory.setTextColor(resources.getColor(R.color.tv_text_6))
                proattrValue.setTextColor(resources.getColor(R.color.tv_text_3))
                proPrice.setTextColor(resources.getColor(R.color.colorRed))
                // An empty warnDistQty counts as 100. With distQty "50", 100 > 50 and the
                // inventory label is highlighted; with distQty "150" it keeps the normal colour.
                // Only proInventoryTv changes here.
                val warnDistQty =
                    if (proBean.warnDistQty.isNullOrEmpty()) 100.0 else proBean.warnDistQty.toDouble()
                if (warnDistQty > if (TextUtils.isEmpty(proBean.distQty)) 0.0 else proBean.distQty!!.toDouble()) {
                    proInventoryTv.setTextColor(resources.getColor(R.color.coupon_text))
                } else {
                    proInventoryTv.setTextColor(resources.getColor(R.color.tv_text_6))
                }
            }
        }
        // proNum is blank for a quantity of 0 or less, so the length check comes first; the minus
        // button gets its active image only when a positive number is shown.
        if (proNum.text.length > 0 && proNum.text.toString().toFloat() > 0F) {
            findViewById<TextView>(R.id.sub_click)?.setBackgroundResource(R.mipmap.sub_img)
        } else {
            findViewById<TextView>(R.id.sub_click)?.setBackgroundResource(R.mipmap.sub_default_img)
        }
        // The input dialog is prefilled with the displayed text, which is the truncated whole
        // number and not the raw orderQty.
        proNum.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val numStr = proNum.text.toString()
                createInputDialog(
                    context as Activity,
                    numStr,
                    proBean,
                    null,
                    object : InputClickListener {
                        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                            // If checkCartNumIsReturn returns true for the new and old values,
                            // nothing is sent to the presenter.
                            if (checkCartNumIsReturn(num, numStr, dialog, editText)) {
                                return
                            }
                            // Non-period rows save with productSetId; period rows use the period
                            // endpoint with periodId. Both pass the dialog and edit text on to the
                            // presenter.
                            if (proBean.productType.isNullOrEmpty() || !proBean.productType.equals("2")) {
                                cartPresenter.addDeliveryCart1(
                                    "http://api.shop.example/cart/save/",
                                    num,
                                    proBean.productId,
                                    proBean.distDcId,
                                    dialog,
                                    editText,
                                    proBean.productSetId
                                )
                            } else {
                                cartPresenter.addPeriodCart1(
                                    "http://api.shop.example/cart/savePeriodList",
                                    num,
                                    proBean.productId,
                                    proBean.distDcId,
                                    dialog,
                                    editText,
                                    proBean.periodId
                                )
                            }
                        }
                    })
            }
        })
        findViewById<TextView>(R.id.sub_click).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // A blank quantity is treated as "0", so num is never empty below.
                val num = if (proNum.text.toString().equals("")) {
                    "0"
                } else {
                    proNum.text.toString()
                }
                // Any fragQty other than "1" hands the whole decrement to createDialog with false,
                // and the presenter is not called from here. A null fragQty skips both fragQty
                // branches.
                if (proBean.fragQty != null && !proBean.fragQty.equals("1")) {
                    if (num.isEmpty()) return
                    createDialog(
                        context as Activity,
                        num,
                        proBean,
                        false,
                        cartPresenter,
                        proBean.productId,
                        proBean.distDcId
                    )
                    return
                }
                if (proBean.fragQty != null && proBean.fragQty.equals("1")) {
                    val minOrderQty = proBean.minOrderQty
                    // The minimum check applies only when minOrderQty is set and not "1". With
                    // minOrderQty "5", a shown "5" opens the dialog because 5 <= 5, while "6" goes
                    // on to subDeliveryCart.
                    if (!minOrderQty.isNullOrEmpty() && !minOrderQty.equals("1")) {
                        if (num.isNotEmpty() && num.toDouble() <= minOrderQty.toDouble()) {
                            createDialog(
                                context as Activity,
                                num,
                                proBean,
                                false,
                                cartPresenter,
                                proBean.productId,
                                proBean.distDcId
                            )
                            return
                        }
                    }
                }
                // The currently shown quantity is sent, not a decremented one, together with
                // qtyDecimalPlace and the product set or period id.
                if (proBean.productType.isNullOrEmpty() || !proBean.productType.equals("2")) {
                    cartPresenter.subDeliveryCart(
                        "http://api.shop.example/cart/save/",
                        num.toString(),
                        proBean.productId,
                        proBean.distDcId,
                        proBean.qtyDecimalPlace,
                        proBean.productSetId
                    )
                } else {
                    cartPresenter.subPeriodCart(
                        "http://api.shop.example/cart/savePeriodList",
                        num,
                        proBean.productId,
                        proBean.distDcId,
                        proBean.qtyDecimalPlace,
                        proBean.periodId
                    )
                }
            }
        })
        findViewById<TextView>(R.id.add_click).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                var num = if (proNum.text.toString().equals("")) {
                    "0"
                } else {
                    proNum.text.toString()
                }
                // The shown value is compared before any increment. "1000000000" stops with a
                // message dialog, while "999999999" still reaches the presenter.
                if (num.toDouble() > 999999999) {
                    createMsgDialog(context, "温馨提示", "订货数量最多为999999999！", false)
                    return
                }
                // As with minus, a fragQty other than "1" routes to createDialog and returns.
                if (proBean.fragQty != null && !proBean.fragQty.equals("1")) {
                    createDialog(
                        context as Activity,
                        num,
                        proBean,
                        false,
                        cartPresenter,
                        proBean.productId,
                        proBean.distDcId
                    )
                    return
                }
                if (proBean.fragQty != null && proBean.fragQty.equals("1")) {
                    val minOrderQty = proBean.minOrderQty
                    if (!minOrderQty.isNullOrEmpty() && !minOrderQty.equals("1")) {
                        // Here the test is strictly less than. With minOrderQty "5", a blank row
                        // (read as "0") or "3" opens the dialog, while "5" goes on to
                        // plusDeliveryCart.
                        if (num.isEmpty() || (num.isNotEmpty() && num.toDouble() < minOrderQty.toDouble())) {
                            createDialog(
                                context as Activity,
                                num,
                                proBean,
                                false,
                                cartPresenter,
                                proBean.productId,
                                proBean.distDcId
                            )
                            return
                        }
                    }
                }
                // Increment requests mirror the decrement ones: delivery endpoint with
                // productSetId, or period endpoint with periodId when productType is "2".
                if (proBean.productType.isNullOrEmpty() || !proBean.productType.equals("2")) {
                    cartPresenter.plusDeliveryCart(
                        "http://api.shop.example/cart/save/",
                        num.toString(),
                        proBean.productId,
                        proBean.distDcId,
                        proBean.qtyDecimalPlace,
                        proBean.productSetId
                    )
                } else {
                    cartPresenter.plusPeriodCart(
                        "http://api.shop.example/cart/savePeriodList",
                        num.toString(),
                        proBean.productId,
                        proBean.distDcId,
                        proBean.qtyDecimalPlace,
                        proBean.periodId
                    )
                }
            }
        })
        setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                var collectStr = ""
                // A collectionId that is non-empty and not "0" means the product is already
                // collected, so the second action's label switches to the other of the two texts.
                collectStr = if (proBean.collectionId.length > 0
                    && !proBean.collectionId.equals("0")
                ) {
                    "取消收藏"
                } else {
                    "加入收藏"
                }
                // Rows with a validType get an empty second label; what createCartDialog does with
                // an empty label is left to it.
                if (!proBean.validType.isNullOrEmpty()) {
                    collectStr = ""
                }
                createCartDialog(context as Activity, "删除", collectStr,
                    {
                        // Deletion sends single-element lists built from this bean's id and
                        // productId, with false as the last argument.
                        val promotionIds = java.util.ArrayList<String>()
                        promotionIds.add(proBean.id)
                        val productIdList1 = java.util.ArrayList<String>()
                        productIdList1.add(proBean.productId)
                        val setProductIdList1 = java.util.ArrayList<String?>()
                        setProductIdList1.add(proBean.productSetId)
                        // The progress dialog is shown before the request, and nothing in this
                        // view dismisses it.
                        mDialog.show()
                        cartPresenter.deleteDeliveryPro(
                            "http://api.shop.example/cart/delete/",
                            promotionIds,
                            productIdList1,
                            false
                        )
                    }, {
                        // Collecting toggles by productId and distDcId and passes productType as a
                        // named argument.
                        productPresenter.proCollection(
                            "http://api.shop.example/product/collection/",
                            proBean.productId,
                            proBean.distDcId,
                            productType = proBean.productType
                        )
                    }
                )
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true
            }
        })
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Rows with a validType ignore taps; the others open the product page for
                // productId.
                if (!proBean.validType.isNullOrEmpty()) return
                gotoProduct2Activity(context, proBean.productId)
            }
        })
    }

}
