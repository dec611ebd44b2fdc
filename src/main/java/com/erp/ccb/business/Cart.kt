/*
 * Wires the add, subtract and quantity buttons of a product list row to cart requests, choosing
 * for each tap between a direct CartPresenter call, a quantity input dialog, or a series picker
 * dialog, based on the product's fields. Three row binders cover delivery, direct-send (supplier)
 * and period products. Each one first fills the quantity text and the subtract button background
 * from orderQty, then sets the click listeners. The input-dialog helpers forward a confirmed
 * number to the presenter, while the series helpers post a request and build a SeriseDialog or
 * SerisePeriodDialog from the reply. The top-level dialog, periodDialog and list are shared module
 * state that each series request overwrites.
 */
package com.erp.ccb.business

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.checkDecimalQtyAdd
import com.velvevo.erp.ccb.checkDecimalQtySub
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.LogUtil_e
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.generateEntity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.fragment.SeriseFragment
import com.erp.ccb.fragment.SerisePeriodFragment
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.SeriseDialog
import com.erp.ccb.util.SerisePeriodDialog
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.selectAllAndshowKeyboard
import com.google.gson.reflect.TypeToken
import com.belteno.ccb.R
import org.json.JSONArray
import org.json.JSONObject

// 购物车按钮及系列商品弹窗
var periodDialog: SerisePeriodDialog? = null
/**
 * Holds the most recently created series dialog, replaced on every successful series response in
 * createSeriesDialog.
 */
var dialog: SeriseDialog? = null
/**
 * Fragments for the next SeriseDialog, one per non-empty attribute group; initFragment clears and
 * refills it before each dialog is built.
 */
var list: ArrayList<SeriseFragment> = arrayListOf()

/**
 * Binds a delivery-mode row: it hides the cart controls for unorderable products, shows the
 * current quantity, and routes taps to series pickers, input dialogs or presenter calls.
 * isCheckSeriesed false lets productType "1" products use the plain quantity flow instead of the
 * series picker.
 */
fun initDeliveryCartButton(activity: Activity, holder: ViewHolder?, cartPresenter: CartPresenter,
                           orderQty: String,
                           productId: String?, distDcId: String?, product: ProductBean, isChecked: Boolean = false,
                           isCheckSeriesed: Boolean = true) {
    // Only productType "2" rows with a dcDistQty are checked here; parse errors are logged and
    // binding carries on as if the quantity were positive.
    if (product.productType != null && product.productType == "2" && product.dcDistQty != null) {
        try {
            // A blank dcDistQty counts as 0.0, so an empty value hides the cart controls just like
            // "0".
            val dcDistQty = if (TextUtils.isEmpty(product.dcDistQty)) 0.0 else product.dcDistQty.toDouble()
            if (dcDistQty <= 0) {
                holder!!.setInvisible(R.id.layout_cart, false)
                return
            }
        } catch (e: Exception) {
            e.LogUtil_e()
        }
    }
    // A non-positive tax price hides the cart area, while a null or empty price leaves it shown;
    // for example "0.00" parses to 0f and hides it.
    if (product.taxPrice != null && product.taxPrice.isNotEmpty() && product.taxPrice.toFloat() <= 0) {
        holder!!.setInvisible(R.id.layout_cart, false)
        return
    }
    // The same rule applies to orderPrice: "-1" hides the controls, and an empty value is ignored.
    if (product.orderPrice != null && product.orderPrice.isNotEmpty() && product.orderPrice.toFloat() <= 0) {
        holder!!.setInvisible(R.id.layout_cart, false)
        return
    }
    // The cart area is shown again explicitly because an earlier bind of this recycled holder may
    // have hidden it.
    holder!!.setVisible(R.id.layout_cart, true)
    // The text of this view is the only place the click handlers below read the current quantity
    // from, at tap time rather than bind time.
    val tvNum: TextView? = holder.getView(2131233125) as TextView?
    var subView: TextView? = holder.getView(R.id.sub_click) as TextView?
    if (orderQty.toFloat() > 0) {
        if (product.qtyDecimalPlace == "0") {
            tvNum?.text = orderQty.toFloat().toInt().toString()
        } else {
            tvNum?.text = orderQty
        }
        subView?.setBackgroundResource(R.mipmap.sub_img)
    } else {
        tvNum?.text = ""
        subView?.setBackgroundResource(R.mipmap.sub_default_img)
    }
    // Series and period products always open their pickers; every other product opens the input
    // dialog seeded with the shown quantity.
    holder.setOnClickListener(R.id.add_click, View.OnClickListener {
        val curNum = tvNum?.text.toString()
        if (isCheckSeriesed && (product.productType != null && product.productType == "1")) {
            createSeriesDialog(activity, product)
        } else if (product.productType != null && product.productType == "2") {
            createPeriodSeriesDialog(activity, product)
        } else {
            createDialog(activity, curNum, product, isChecked, cartPresenter, productId, distDcId)
        }
    })
    // Subtract: after the series and period checks, it either blocks, opens the input dialog, or
    // asks the presenter to decrease the quantity.
    holder.setOnClickListener(R.id.sub_click, View.OnClickListener {
        var num = tvNum?.text.toString()
        if (isCheckSeriesed && (product.productType != null && product.productType == "1")) {
            createSeriesDialog(activity, product)
            return@OnClickListener
        }
        if (product.productType != null && product.productType == "2") {
            createPeriodSeriesDialog(activity, product)
            return@OnClickListener
        }
        // With isChecked, the quantity may not drop to zero: an integer product showing "1" gives
        // 0 < 1 and is blocked, a decimal product showing "1.5" gives 0.5 and passes, and "1"
        // gives 0 and is blocked.
        if (isChecked && ((product.qtyDecimalPlace.equals("0") && (num.toInt() - 1) < 1) || (!product.qtyDecimalPlace.equals("0") && (num.toFloat() - 1) <= 0))) {
            createMsgDialog(activity, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
            return@OnClickListener
        }
        // When fragQty is set and not "1", the quantity is never stepped directly; an empty
        // quantity does nothing, and any other value opens the input dialog.
        if (product.fragQty != null && product.fragQty != "1") {
            if (num.length == 0) return@OnClickListener
            createDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
            return@OnClickListener
        } else if (product.fragQty != null && product.fragQty == "1") {
            // With fragQty "1" and a minOrderQty other than "1", a quantity at or below the
            // minimum opens the dialog instead of stepping; with a minimum of "5", "5" opens the
            // dialog and "6" falls through to subDeliveryCart.
            if (product.minOrderQty != null && product.minOrderQty.isNotEmpty() && product.minOrderQty != "1" && num.isNotEmpty() && num.toDouble() <= product.minOrderQty.toDouble()) {
                createDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
                return@OnClickListener
            }
        }
        // The shown text itself, not a lowered value, goes to subDeliveryCart together with
        // qtyDecimalPlace and productSetId.
        cartPresenter.subDeliveryCart("https://api.shop.example/cart/save/", num, productId, distDcId, product.qtyDecimalPlace, product.productSetId)
    })
    // The quantity tap follows the same routing as subtract but ends in plusDeliveryCart, and it
    // has no isChecked guard.
    holder.setOnClickListener(R.id.num_click, View.OnClickListener {
        var num = tvNum?.text.toString()
        if (isCheckSeriesed && (product.productType != null && product.productType == "1")) {
            createSeriesDialog(activity, product)
            return@OnClickListener
        }
        if (product.productType != null && product.productType == "2") {
            createPeriodSeriesDialog(activity, product)
            return@OnClickListener
        }
        // A null fragQty skips both branches and goes straight to plusDeliveryCart.
        if (product.fragQty != null && product.fragQty != "1") {
            createDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
            return@OnClickListener
        } else {
            if (product.fragQty != null && product.fragQty == "1") {
                if (product.minOrderQty != null && product.minOrderQty.isNotEmpty() && product.minOrderQty != "1") {
                    // This check is strict, unlike subtract: with a minimum of "5", an empty value
                    // or "3" opens the dialog, while "5" or more goes on to plusDeliveryCart.
                    if (num.isEmpty() || (num.length > 0 && (num.toDouble() < product.minOrderQty.toDouble()))) {
                        createDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
                        return@OnClickListener
                    }
                }
            }
        }
        // An empty quantity is sent as "0".
        cartPresenter.plusDeliveryCart("https://api.shop.example/cart/save/", if (num == "") "0" else num, productId, distDcId, product.qtyDecimalPlace, product.productSetId)
    })
}

/**
 * Opens the input dialog seeded with curNum; on confirm it validates the entry and sends it to the
 * period or delivery save call according to productType.
 */
fun createDialog(activity: Activity, curNum: String, product: ProductBean, isChecked: Boolean, cartPresenter: CartPresenter, productId: String?, distDcId: String?, isPeriod: Boolean = false) {
    activity.createInputDialog(curNum, product, null, object : InputClickListener {
        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
            // With isChecked, an empty or non-positive entry keeps the dialog open, reselects the
            // text, raises the keyboard and shows the must-be-greater-than-zero message.
            if (isChecked && (num.length == 0 || num.toDouble() <= 0)) {
                editText.selectAllAndshowKeyboard(dialog)
                createMsgDialog(activity, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
                return
            }
            // Stops here whenever checkCartNumIsReturn reports true for the entered and original
            // values.
            if (checkCartNumIsReturn(num, curNum, dialog, editText))
                return
            // productType "2" goes to addPeriodCart1 keyed by periodId; everything else goes to
            // addDeliveryCart1 keyed by productSetId, and both receive the dialog and edit text.
            if (product.productType != null && product.productType == "2")
                cartPresenter.addPeriodCart1("https://api.shop.example/cart/savePeriodList", num, productId, distDcId, dialog, editText, product.periodId)
            else
                cartPresenter.addDeliveryCart1("https://api.shop.example/cart/save/", num, productId, distDcId, dialog, editText, product.productSetId)
        }
    });
}

/**
 * Binds a direct-send row for a supplier. Only a non-positive taxPrice hides the controls here,
 * and series products are recognised by productSetId rather than productType.
 */
fun initDirectSendCartButton(activity: Activity, holder: ViewHolder?, cartPresenter: CartPresenter,
                             orderQty: String,
                             productId: String, supplierId: String, product: ProductBean,
                             service: String = "", promotionId: String = "", isCheckSeriesed: Boolean = true) {
    if (product.taxPrice != null && product.taxPrice.isNotEmpty() && product.taxPrice.toFloat() <= 0) {
        holder!!.setInvisible(R.id.layout_cart, false)
        return
    }
    holder!!.setVisible(R.id.layout_cart, true)
    val tvNum: TextView? = holder.getView(2131233125) as TextView?
    var subView: TextView? = holder.getView(R.id.sub_click) as TextView?
    if (orderQty.toFloat() > 0) {
        if (product.qtyDecimalPlace == "0") {
            tvNum?.text = orderQty.toFloat().toInt().toString()
        } else {
            tvNum?.text = orderQty
        }
        subView?.setBackgroundResource(R.mipmap.sub_img)
    } else {
        tvNum?.text = ""
        subView?.setBackgroundResource(R.mipmap.sub_default_img)
    }
    holder.setOnClickListener(R.id.add_click, View.OnClickListener {
        val curNum = tvNum!!.text.toString();
        // Any non-null productSetId other than "0" counts as a series, so "12" opens the supplier
        // series picker with supplierId and service, while "0" or null continues to the input
        // dialog.
        if (isCheckSeriesed && ((product.productSetId != null) && !product.productSetId.equals("0"))) {
            createSeriesDialog(activity, product, supplierId, service)
            return@OnClickListener
        }
        createDirDialog(activity, curNum, product, cartPresenter, supplierId, productId, promotionId)
    })

    holder.setOnClickListener(R.id.sub_click, View.OnClickListener {
        var num = tvNum?.text.toString()
        // An empty quantity returns before the series check, so subtract on an empty series row
        // opens nothing.
        if (num.length == 0) return@OnClickListener
        if (isCheckSeriesed && ((product.productSetId != null) && !product.productSetId.equals("0"))) {
            createSeriesDialog(activity, product, supplierId, service)
            return@OnClickListener
        }

        // The trimmed text, or "0" when blank, is what the minimum-quantity comparison below uses.
        val curNum = if (tvNum?.text.toString().trim() != "") tvNum?.text.toString().trim() else "0"
        // When fragQty is set and not "1", the dialog opens with the untrimmed text and the
        // promotionId.
        if (product.fragQty != null && product.fragQty != "1") {
            createDirDialog(activity, tvNum?.text.toString(), product, cartPresenter, supplierId, productId, promotionId)
            return@OnClickListener
        } else {
            if (product.fragQty != null && product.fragQty == "1") {
                if (product.minOrderQty != null && product.minOrderQty.isNotEmpty() && product.minOrderQty != "1") {
                    if (curNum.isNotEmpty() && curNum.toDouble() <= product.minOrderQty.toDouble()) {
                        // This call leaves out promotionId, so createDirDialog receives its
                        // default empty value.
                        createDirDialog(activity, curNum, product, cartPresenter, supplierId, productId)
                        return@OnClickListener
                    }
                }
            }
        }
        // Direct-send subtract runs the shown text through checkDecimalQtySub with qtyDecimalPlace
        // and sends the result to addProDSCart, the same call the quantity tap uses.
        cartPresenter.addProDSCart("https://api.shop.example/cart/supplier/save/", checkDecimalQtySub(product.qtyDecimalPlace, tvNum?.text.toString()), supplierId, productId, promotionId)
    })
    // The quantity tap has no empty-text early return; blank text becomes "0" before the checks.
    holder.setOnClickListener(R.id.num_click, View.OnClickListener {
        if (isCheckSeriesed && ((product.productSetId != null) && !product.productSetId.equals("0"))) {
            createSeriesDialog(activity, product, supplierId, service)
            return@OnClickListener
        }
        val curNum = if (tvNum?.text.toString().trim() != "") tvNum?.text.toString().trim() else "0"
        if (product.fragQty != null && product.fragQty != "1") {
            createDirDialog(activity, curNum, product, cartPresenter, supplierId, productId, promotionId)
            return@OnClickListener
        } else {
            if (product.fragQty != null && product.fragQty == "1") {
                if (product.minOrderQty != null && product.minOrderQty.isNotEmpty() && product.minOrderQty != "1") {
                    // With a minimum of "10", a shown "0" or "7" opens the dialog, while "10"
                    // passes on to addProDSCart.
                    if (curNum.isEmpty() || (curNum.isNotEmpty() && (curNum.toDouble() < product.minOrderQty.toDouble()))) {
                        createDirDialog(activity, curNum, product, cartPresenter, supplierId, productId)
                        return@OnClickListener
                    }
                }
            }
        }
        // The plus path runs curNum through checkDecimalQtyAdd before handing it to addProDSCart
        // with supplier, product and promotion ids.
        cartPresenter.addProDSCart("https://api.shop.example/cart/supplier/save/", checkDecimalQtyAdd(product.qtyDecimalPlace, curNum), supplierId, productId, promotionId)
    })
}

/**
 * Direct-send input dialog: it has no isChecked zero check, only checkCartNumIsReturn, before
 * passing the entry to addProDSCart1 along with the dialog and edit text.
 */
fun createDirDialog(activity: Activity, curNum: String, product: ProductBean, cartPresenter: CartPresenter, supplierId: String, productId: String, promotionId: String = "") {
    activity.createInputDialog(curNum, product, null, object : InputClickListener {
        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
            if (checkCartNumIsReturn(num, curNum, dialog, editText))
                return
            cartPresenter.addProDSCart1("https://api.shop.example/cart/supplier/save/", num, supplierId, productId, dialog, editText, promotionId)
        }
    })
}

/**
 * Binds a period row. It does no price or visibility checks and no series routing, and every
 * button uses the period save calls keyed by periodId.
 */
fun initPeriodCartButton(activity: Activity, holder: ViewHolder?, cartPresenter: CartPresenter, orderQty: String,
                         productId: String?, distDcId: String?, product: ProductBean, isChecked: Boolean = false) {
    val tvNum: TextView? = holder!!.getView(2131233125) as TextView?
    var subView: TextView? = holder.getView(R.id.sub_click) as TextView?
    if (orderQty.toFloat() > 0) {
        if (product.qtyDecimalPlace == "0") {
            tvNum?.text = orderQty.toFloat().toInt().toString()
        } else {
            tvNum?.text = orderQty
        }
        subView?.setBackgroundResource(R.mipmap.sub_img)
    } else {
        tvNum?.text = ""
        subView?.setBackgroundResource(R.mipmap.sub_default_img)
    }
    // Add always opens the period input dialog with the shown text.
    holder.setOnClickListener(R.id.add_click, View.OnClickListener {
        var num = tvNum?.text.toString();
        createPeriodDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
    })
    holder.setOnClickListener(R.id.sub_click, View.OnClickListener {
        var num = tvNum?.text.toString()
        // This uses the same isChecked floor as delivery subtract: an integer "1" or a decimal
        // "0.8" is blocked with the message.
        if (isChecked && ((product.qtyDecimalPlace.equals("0") && (num.toInt() - 1) < 1) || (!product.qtyDecimalPlace.equals("0") && (num.toFloat() - 1) <= 0))) {
            createMsgDialog(activity, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
            return@OnClickListener
        }
        if (product.fragQty != null && product.fragQty != "1") {
            if (num.length == 0) return@OnClickListener
            createPeriodDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
            return@OnClickListener
        } else if (product.fragQty != null && product.fragQty == "1") {
            if (product.minOrderQty != null && product.minOrderQty.isNotEmpty() && product.minOrderQty != "1" && num.isNotEmpty() && num.toDouble() <= product.minOrderQty.toDouble()) {
                createPeriodDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
                return@OnClickListener
            }
        }
        // The shown text goes to subPeriodCart with qtyDecimalPlace and periodId.
        cartPresenter.subPeriodCart("https://api.shop.example/cart/savePeriodList", num, productId, distDcId, product.qtyDecimalPlace, product.periodId)
    })
    holder.setOnClickListener(R.id.num_click, View.OnClickListener {
        var num = tvNum?.text.toString()
        if (product.fragQty != null && product.fragQty != "1") {
            createPeriodDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
            return@OnClickListener
        } else {
            if (product.fragQty != null && product.fragQty == "1") {
                if (product.minOrderQty != null && product.minOrderQty.isNotEmpty() && product.minOrderQty != "1") {
                    // Strict comparison again: with a minimum of "5", an empty value or "4" opens
                    // the dialog, and "5" goes to plusPeriodCart.
                    if (num.isEmpty() || (num.length > 0 && (num.toDouble() < product.minOrderQty.toDouble()))) {
                        createPeriodDialog(activity, num, product, isChecked, cartPresenter, productId, distDcId)
                        return@OnClickListener
                    }
                }
            }
        }
        // An empty quantity is sent as "0".
        cartPresenter.plusPeriodCart("https://api.shop.example/cart/savePeriodList", if (num == "") "0" else num, productId, distDcId, product.qtyDecimalPlace, product.periodId)
    })
}

/**
 * Works like createDialog but always calls addPeriodCart1 with periodId, whatever the productType.
 */
fun createPeriodDialog(activity: Activity, curNum: String, product: ProductBean, isChecked: Boolean, cartPresenter: CartPresenter, productId: String?, distDcId: String?, isPeriod: Boolean = false) {
    activity.createInputDialog(curNum, product, null, object : InputClickListener {
        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
            if (isChecked && (num.length == 0 || num.toDouble() <= 0)) {
                editText.selectAllAndshowKeyboard(dialog)
                createMsgDialog(activity, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
                return
            }
            if (checkCartNumIsReturn(num, curNum, dialog, editText))
                return
            cartPresenter.addPeriodCart1("https://api.shop.example/cart/savePeriodList", num, productId, distDcId, dialog, editText, product.periodId)
        }
    });
}

/**
 * Fetches the series that contains product and opens a tabbed SeriseDialog. A non-empty supplierId
 * both adds a form field and switches to the supplier endpoint, and service is sent only when
 * non-empty.
 */
fun createSeriesDialog(activity: Activity, product: ProductBean, supplierId: String = "", service: String = "") {
    var map: MutableMap<String, Any> = hashMapOf()
    map.put("productSetId", product.productSetId)
    if (supplierId.isNotEmpty()) {
        map.put("supplierId", supplierId)
    }
    if (service.isNotEmpty()) {
        map.put("service", service)
    }

    val url = if (supplierId.isNotEmpty()) "https://api.shop.example/product/supplier/productSet" else "https://api.shop.example/product/productSet"
    PUBLIC_NETWORK_MANAGER.post(activity, url, map, object : NetworkCallbackImpl(true, activity) {
        override fun successAny(result: JSONObject) {
            super.successAny(result)
            try {
                // A reply without attrCount or list ends quietly and no dialog is shown.
                if (result.isNull("attrCount")) return
                val setOrderPrompt = result.getString("setOrderPrompt")
                val attrCount = result.getInt("attrCount")
                if (result.isNull("list")) return
                val products = result.getJSONObject("list")
                // Each key of the list object becomes a tab title, and its value is the array of
                // products shown on that tab.
                val keys = products.keys()
                val titleList: ArrayList<String> = arrayListOf()
                var proList: ArrayList<ArrayList<ProductBean>> = arrayListOf()
                val productList: ArrayList<ProductBean> = arrayListOf()
                val listType = object : TypeToken<ProductBean>() {}.type
                var i = 0
                var showItem = 0
                while (keys.hasNext()) {
                    var key = keys.next()
                    var itemList: ArrayList<ProductBean> = arrayListOf()
                    val jsonArray = products.getJSONArray(key)
                    val length = jsonArray.length()
                    // Each entry is parsed twice, once into its group and once into the flat
                    // productList, so the two lists hold separate objects.
                    for (j in 0..(length - 1)) {
                        val jo = jsonArray.get(j) as JSONObject
                        itemList.add(jo.toString().generateEntity(listType))
                        productList.add(jo.toString().generateEntity(listType))
                        // For the entry matching the tapped product, validity fields are first
                        // reset to "" and then copied over when present, and showItem records the
                        // tab index. Since i counts only non-empty groups, showItem equals the
                        // group's index in proList.
                        if (product.productId.equals(jo.getString("productId"))) {
                            product.validityUnit = ""
                            product.validity = ""
                            if (!jo.isNull("validityUnit")) product.validityUnit = jo.getString("validityUnit")
                            if (!jo.isNull("validity")) product.validity = jo.getString("validity")
                            if (!jo.isNull("showArrivalNoticeButton"))
                                product.showArrivalNoticeButton = jo.getBoolean("showArrivalNoticeButton")
                            showItem = i
                        }
                    }
                    // Empty arrays are skipped, so they get no tab, no title and no index.
                    if (itemList.size > 0) {
                        i++
                        proList.add(itemList)
                        // A key of one to six characters, such as "红色", gets six spaces on each
                        // side; keys of seven or more characters are left as they are.
                        if (key.length > 0 && key.length < 7)  //标题过短时两侧补空格
                            key = "      " + key + "      "
                        titleList.add(key)
                    }
                }
                // twoSerise is true only when attrCount is exactly 2.
                initSeriseDialog(proList, titleList, productList, setOrderPrompt, (2 == attrCount), showItem, supplierId, service);
            } catch (e: Exception) {
            }
        }

        // initFragment must run first, because it refills the shared list that the new dialog
        // receives; the activity must be a BaseActivity for the fragment manager cast.
        private fun initSeriseDialog(proList: ArrayList<ArrayList<ProductBean>>, titleList: ArrayList<String>, maplist: ArrayList<ProductBean>, orderPrompt: String, twoSerise: Boolean, showItem: Int, supplierId: String = "", service: String = "") {
            initFragment(proList)
            dialog = SeriseDialog(list, titleList, PUBLIC_IMAGE_LOADER, product, maplist, orderPrompt, twoSerise, showItem, supplierId, service)
            dialog!!.show((activity as BaseActivity).getSupportFragmentManager(), "tag")
        }
    })
}

/**
 * Fetches the production periods of one product by productId and shows them in a single-tab
 * SerisePeriodDialog.
 */
fun createPeriodSeriesDialog(activity: Activity, product: ProductBean) {
    val map: MutableMap<String, Any> = hashMapOf()
    map.put("productId", product.productId)
    PUBLIC_NETWORK_MANAGER.post(activity, "https://api.shop.example/product/periodProductDetail", map, object : NetworkCallbackImpl(true, activity) {
        override fun successArray(result: JSONArray) {
            super.successArray(result)
            try {
                // The whole response array is deserialized into a list of ProductBean in one step.
                val listType = object : TypeToken<List<ProductBean>>() {}.type
                val productList: ArrayList<ProductBean> = result.toString().generateEntity(listType);
                initPeriodSeriseDialog(productList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This local list shadows the top-level list, so the shared series fragments are left
        // untouched.
        private fun initPeriodSeriseDialog(proList: ArrayList<ProductBean>) {
            val titleList: ArrayList<String> = arrayListOf()
            val list = arrayListOf<SerisePeriodFragment>()
            val seriseFragment = SerisePeriodFragment()
            seriseFragment.list = proList
            //用第一条数据的有效期更新商品
            if (!proList.isEmpty() && proList.get(0).validityUnit != null) {
                product.validityUnit = proList.get(0).validityUnit
                product.validity = proList.get(0).validity
            }
            list.add(seriseFragment)
            // There is one fixed tab title for the single fragment.
            titleList.add("生产期间")
            // Each successful response replaces the periodDialog reference.
            periodDialog = SerisePeriodDialog(list, titleList, proList, PUBLIC_IMAGE_LOADER, product)
            periodDialog!!.show((activity as BaseActivity).getSupportFragmentManager(), "tag")
        }

    });
}

/**
 * Rebuilds the shared list with one SeriseFragment per group, in group order, so fragment
 * positions line up with titleList and showItem.
 */
fun initFragment(proList: ArrayList<ArrayList<ProductBean>>) {
    list.clear()
    for (list1 in proList) {
        val seriseFragment = SeriseFragment()
        seriseFragment.list = list1
        list.add(seriseFragment)
    }
}
