/*
 * Shows one supplier product as a cart row and turns taps on it into cart presenter calls or
 * dialogs. The init block inflates the layout and fills in the image, name, stock, price and
 * quantity from proBean. It then attaches listeners for selection, quantity entry, minus, plus,
 * long press and tap. Each listener reads proBean and the shown quantity text when it fires.
 * Selection changes go into the caller's proList, or into editList while isEditState is true, so
 * editList must be assigned before a row is checked in edit state.
 */
package com.erp.ccb.fragment.cart

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.checkDecimalQtyAdd
import com.velvevo.erp.ccb.checkDecimalQtySub
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.business.createDirDialog
import com.erp.ccb.business.createSeriesDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.selectAllAndshowKeyboard
import com.belteno.ccb.R

/**
 * Suppresses the lint warning on setText calls that pass built strings, such as the quantity text
 * made from numbers below.
 */
@SuppressLint("SetTextI18n")
/**
 * 购物车内供货商商品列表View
 */
class ProDSCartView1(
    context: Context?,
    val proBean: ProductBean,
    imageLoader: ImageLoader,
    cartPresenter: CartPresenter,
    var isEditState: Boolean,
    val proList: ArrayList<ProductBean>,
    recycler: VelveVoRecyclerView,
    suppilerId: String,
    service: String
) : LinearLayout(context) {

    /**
     * Receives selection changes in place of proList while isEditState is true; the owner assigns
     * it, and the listener asserts it is non-null.
     */
    var editList: ArrayList<ProductBean>? = null
    /**
     * The check control; its state mirrors proBean.isSelected.
     */
    val imageState: VelveVoImageState
    /**
     * Holds the current order quantity; the quantity dialog, minus and plus all read their
     * starting value from this text.
     */
    val proNum: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_direct_send_pro, this)

        imageState = findViewById(R.id.pro_select)
        imageState.setCheck(proBean.isSelected)
        imageState.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(checked: Boolean) {
                // The selection is written into the bean first, so the bean's flag and the list
                // membership change together.
                proBean.isSelected = checked
                if (!isEditState) {            //更新数据
                    if (checked) {
                        proList.add(proBean)
                    } else {
                        proList.remove(proBean)
                    }
                } else {
                    if (checked) {
                        editList!!.add(proBean)
                    } else {
                        editList!!.remove(proBean)
                    }
                }
                // The recycler is refreshed after every check change, in either mode.
                recycler.updateData()
            }
        })
        imageLoader.showImage(context!!, findViewById(R.id.pro_image), proBean.productImgUrl)
        findViewById<TextView>(R.id.pro_name).text = proBean.productName

        /** 库存数量 **/
        val balanceStatus = proBean.distQty
        val warnDistQty = proBean.warnDistQty
        // A stored flag, false by default, that is passed with the stock and warning level to the
        // helper that colours the two stock views.
        val showDistQty = getSharedPreBoolean("showDistQty", false)
        changeDcDistQtyTextColor(balanceStatus, warnDistQty,showDistQty,findViewById<TextView>(R.id.pro_inventory_tv),findViewById<TextView>(R.id.pro_can_inventory))
        findViewById<TextView>(R.id.pro_can_inventory).text = balanceStatus

        findViewById<TextView>(R.id.pro_price).text = formatMoney(context, proBean.taxPrice)

        proNum = findViewById(R.id.tv_num)
        // orderQty is parsed as a float, and zero or less shows an empty field. With a decimal
        // setting of "0", "3.00" shows as "3"; with any other setting it shows unchanged.
        if (proBean.orderQty.toFloat() > 0) {
            if (proBean.qtyDecimalPlace.equals("0")) {
                proNum.text = proBean.orderQty.toFloat().toInt().toString()
            } else {
                proNum.text = proBean.orderQty
            }
        } else {
            proNum.text = ""
        }

        /** 数量输入框按钮点击 */
        proNum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The shown text is kept as the old value and later compared with the new entry by
                // checkCartNumIsReturn.
                val s = proNum.text.toString()
                //带修改套装数量或类目数量
                if (proBean.productSetId == null || proBean.productSetId == "0") {
                    createInputDialog(
                        context as Activity,
                        s.toString(),
                        proBean,
                        null,
                        object : InputClickListener {
                            override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                                val number = num
                                // An empty or non-positive entry keeps the dialog open with its
                                // text reselected, shows a message and makes no presenter call.
                                if (number.isNullOrEmpty() || number.toFloat() <= 0) {
                                    selectAllAndshowKeyboard(editText, dialog)
                                    createMsgDialog(
                                        context,
                                        "温馨提示",
                                        "订货数量必须大于0！如果不想订购，可删除此商品！",
                                        false, null, null
                                    )
                                    return
                                }
                                // When the helper returns true for the new and old values, the
                                // presenter is not called.
                                if (checkCartNumIsReturn(number, s, dialog, editText)) return

                                // The dialog and its edit field go to the presenter together with
                                // the new quantity.
                                cartPresenter.addProDSCart1(
                                    "http://api.shop.example/cart/supplier/save/",
                                    number,
                                    proBean.supplierId,
                                    proBean.productId,
                                    dialog,
                                    editText
                                )
                            }
                        })
                } else {
                    createSeriesDialog(
                        context as Activity,
                        proBean,
                        proBean.supplierId,
                        service
                    )
                }
            }
        })


        /** 减号按钮点击   */
        findViewById<TextView>(R.id.minus_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val s = proNum?.text.toString()
                //带修改套装数量或类目数量
                if (proBean.productSetId == null || proBean.productSetId == "0") {
                    // An empty field means the quantity was zero or less, so minus does nothing.
                    if (s.isNullOrEmpty()) return
                    val equals = proBean.qtyDecimalPlace.equals("0")
                    // && binds tighter than ||. With a decimal setting of "0", "1" gives 0 < 1 and
                    // shows the message, while "2" goes on. With decimals, any value of 1 or less
                    // is refused and "1.5" goes on.
                    if (equals && s.toInt() - 1 < 1 || !proBean.qtyDecimalPlace.equals("0") && s.toFloat() <= 1) {
                        createMsgDialog(
                            context,
                            "温馨提示",
                            "订货数量必须大于0！如果不想订购，可删除此商品！",
                            false, null, null
                        )
                        return
                    }
                    if (s.isNullOrEmpty()) return
                    //判断是否有中包装
                    if (proBean.fragQty == null || proBean.fragQty == "1") {
                        // The minimum-order check runs only when fragQty is exactly "1"; a null
                        // fragQty skips it.
                        if (proBean.fragQty != null && proBean.fragQty == "1") {  //是否有最小订货数量限制
                            val minOrderQty = proBean.minOrderQty
                            // An empty minOrderQty or a value of "1" adds no further rule.
                            if (!minOrderQty.isNullOrEmpty() && "1" != minOrderQty) {
                                // At or below the minimum the dialog opens instead of
                                // decrementing. With a minimum of "5", a quantity of "5" opens it
                                // and "6" goes on to decrement.
                                if (!s.isNullOrEmpty() && s.toDouble() <= minOrderQty.toDouble()) {
                                    createDirDialog(
                                        context as Activity,
                                        s,
                                        proBean,
                                        cartPresenter,
                                        proBean.supplierId,
                                        proBean.productId
                                    )
                                    return
                                }
                            }
                        }
                        // Sends the value that checkDecimalQtySub returns for the decimal setting
                        // and the current text.
                        cartPresenter.addProDSCart(
                            "http://api.shop.example/cart/supplier/save/",
                            checkDecimalQtySub(proBean.qtyDecimalPlace, s.toString()),
                            proBean.supplierId,
                            proBean.productId
                        )
                    } else {
                        createDirDialog(
                            context as Activity,
                            s,
                            proBean,
                            cartPresenter,
                            proBean.supplierId,
                            proBean.productId
                        )
                    }
                } else {
                    createSeriesDialog(
                        context as Activity,
                        proBean,
                        proBean.supplierId,
                        service
                    )
                }
            }
        })

        /** 加号按钮点击    */
        findViewById<TextView>(R.id.plus_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //带有套装按钮
                if (proBean.productSetId != null && proBean.productSetId != "0") {
                    createSeriesDialog(
                        context as Activity,
                        proBean, proBean.supplierId,
                        service
                    )
                } else {
                    val s1 = proNum?.text.toString()
                    // An empty or blank field counts as "0", so plus starts from zero.
                    var s = "0"
                    if (s1.trim() != "") {
                        s = proNum?.text.toString().trim()
                    }

                    //判断是否有中包装
                    if (proBean.fragQty == null || proBean.fragQty == "1") {
                        //是否有最小订货数量限制
                        if (proBean.fragQty != null && proBean.fragQty == "1") {
                            val minOrderQty = proBean.minOrderQty
                            if (!minOrderQty.isNullOrEmpty() && "1" != minOrderQty) {
                                if (s.isNullOrEmpty()) {
                                    createDirDialog(
                                        context as Activity,
                                        s,
                                        proBean,
                                        cartPresenter,
                                        proBean.supplierId,
                                        proBean.productId
                                    )
                                    return
                                }

                                // Only a quantity strictly below the minimum opens the dialog.
                                // With a minimum of "5", "0" opens it and "5" is incremented.
                                // Minus, by contrast, opens the dialog at exactly the minimum.
                                if (!s.isNullOrEmpty() && s.toDouble() < minOrderQty.toDouble()) {
                                    createDirDialog(
                                        context as Activity,
                                        s,
                                        proBean,
                                        cartPresenter,
                                        proBean.supplierId,
                                        proBean.productId
                                    )
                                    return
                                }
                            }
                        }

                        // Sends the value that checkDecimalQtyAdd returns for the decimal setting
                        // and the current text.
                        cartPresenter.addProDSCart(
                            "http://api.shop.example/cart/supplier/save/",
                            checkDecimalQtyAdd(proBean.qtyDecimalPlace, s.toString()),
                            proBean.supplierId,
                            proBean.productId
                        )
                    } else {
                        // Other fragQty values send the plus tap to createDirDialog with the
                        // current text.
                        createDirDialog(
                            context as Activity,
                            s,
                            proBean,
                            cartPresenter,
                            proBean.supplierId,
                            proBean.productId
                        )
                    }
                }
            }
        })


        // Returning true consumes the long press, so the row's tap handler does not also open the
        // detail page.
        setOnLongClickListener { // 长按删除
            createMsgDialog(
                context,
                "温馨提示",
                "商品删除后将无法恢复,是否确认删除?", false, null, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The delete request takes lists, here each holding only this row's basket
                        // id and product id, together with the constructor's suppilerId.
                        val basketIdList = java.util.ArrayList<String>()
                        basketIdList.add(proBean.id)
                        val basketProductIdList = java.util.ArrayList<String>()
                        basketProductIdList.add(proBean.productId)
                        /** 购物车列表项删除商品  */
                        cartPresenter.deleteProDSCart(
                            "http://api.shop.example/cart/supplier/delete/",
                            basketIdList,
                            basketProductIdList,
                            suppilerId
                        )
                    }
                })

            return@setOnLongClickListener true
        }


        setOnClickListener {
            // Without a supplierId only a toast is shown. Otherwise the detail page gets "service"
            // as its last argument when service is non-empty, and an empty string when it is not.
            if (!TextUtils.isEmpty(proBean.supplierId)) {
                gotoDirectProDetail2Activity(
                    context,
                    proBean.productId,
                    proBean.supplierId,
                    if (!TextUtils.isEmpty(service)) "service" else ""
                )
            } else {
                showToast("供货单位尚未启用该商品！")
            }
        }
    }
}
