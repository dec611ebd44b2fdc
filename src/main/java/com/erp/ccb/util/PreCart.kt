package com.erp.ccb.util

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.erp.ccb.fragment.SerisePreFragment
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.showToast
import com.google.gson.reflect.TypeToken
import com.belteno.ccb.R
import org.json.JSONObject
import java.math.BigDecimal

// 预订商品的加减按钮、数量输入及系列弹窗

private const val PRE_MAX_QTY = 999999

private fun savePreQty(preManagerPresenter: PreManagerPresenter, num: String, reserveProductId: String, product: ProductBean,
                       reserveId: String, position: Int = -1) =
    preManagerPresenter.preOrdCart("https://api.shop.example/reserve/save/", num.ifEmpty { "0" }, reserveProductId, product, reserveId, position)

/**
 * The quantity input dialog of a pre-order product; the entered quantity is saved to the
 * pre-order cart. In the cart (isCart) it must stay above 0.
 */
private fun createPreInputDialog(activity: Activity, num: String, product: ProductBean, reserveProductId: String,
                                 preManagerPresenter: PreManagerPresenter, reserveId: String, position: Int = -1,
                                 isCart: Boolean = false) {
    createInputDialog(activity, num, product, null, object : InputClickListener {
        override fun onClick(msg: String, dialog: Dialog, editText: EditText) {
            if (isCart && (msg.toBigDecimalOrNull() ?: BigDecimal.ZERO).signum() <= 0) {
                editText.selectAllAndshowKeyboard(dialog)
                createMsgDialog(activity, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false)
                return
            }
            if (checkCartNumIsReturn(msg, num, dialog, editText)) return
            editText.hideKeyboard()
            dialog.dismiss()
            savePreQty(preManagerPresenter, msg, reserveProductId, product, reserveId, position)
        }
    })
}

/**
 * True when the quantity of product cannot be stepped by one and the input dialog has been opened
 * instead: a multiple other than 1 (fragQty; going down only from a quantity), or a minimum order
 * quantity above 1 that the step would cross (going up, isAdd, from below it; going down from it
 * or below).
 */
fun isShowPreInputDialog(activity: Activity, product: ProductBean, num: String, reserveProductId: String,
                         preManagerPresenter: PreManagerPresenter, reserveId: String, isAdd: Boolean = false): Boolean =
    showPreInputDialog(activity, product, num, reserveProductId, preManagerPresenter, reserveId, isAdd)

private fun showPreInputDialog(activity: Activity, product: ProductBean, num: String, reserveProductId: String,
                               preManagerPresenter: PreManagerPresenter, reserveId: String, isAdd: Boolean,
                               position: Int = -1, isCart: Boolean = false): Boolean {
    val current = num.trim().toBigDecimalOrNull()
    val min = product.minOrderQty?.toBigDecimalOrNull()
    val show = when {
        product.fragQty == null -> false
        product.fragQty != "1" -> isAdd || current != null
        min == null || min <= BigDecimal.ONE -> false
        isAdd -> current == null || current < min
        else -> current != null && current <= min
    }
    if (show) createPreInputDialog(activity, num, product, reserveProductId, preManagerPresenter, reserveId, position, isCart)
    return show
}

/**
 * Binds the pre-order quantity of a row: the count (whole numbers, empty for none), plus and minus
 * saving it one up or down, a tap on the count opening the input dialog. Series products on a list
 * (a row given its position) open the series dialog instead; the series dialog's own rows step
 * themselves. In the cart (isCart) the quantity cannot go below 1; an unavailable
 * product has no cart buttons.
 */
fun initPreOrderCartButton(activity: Activity, holder: ViewHolder, orderQty: String, preManagerPresenter: PreManagerPresenter,
                           reserveProductId: String, product: ProductBean, reserveId: String, position: Int = -1,
                           isCart: Boolean = false, isUnAvailable: Boolean = false) {
    if (isUnAvailable) {
        holder.setVisible(R.id.layout_cart, false)
        return
    }
    holder.setVisible(R.id.layout_cart, true)
    val tvNum = holder.getView<TextView>(R.id.tv_num)
    val qty = orderQty.toBigDecimalOrNull()?.toInt() ?: 0
    tvNum.text = if (qty > 0) qty.toString() else ""
    holder.getView<View>(R.id.sub_click).setBackgroundResource(if (qty > 0) R.mipmap.sub_img else R.mipmap.sub_default_img)
    val isSeries = position >= 0 && product.productSetId != null && product.productSetId != "0"

    holder.setOnClickListener(R.id.add_click, View.OnClickListener {
        val num = tvNum.text.toString()
        if (isSeries) {
            createPreSeriesDialog(activity, product, reserveId)
        } else if (!showPreInputDialog(activity, product, num, reserveProductId, preManagerPresenter, reserveId, true, position, isCart)) {
            val current = num.toIntOrNull() ?: 0
            if (current >= PRE_MAX_QTY) showToast("预订的数量最大为$PRE_MAX_QTY!")
            else savePreQty(preManagerPresenter, (current + 1).toString(), reserveProductId, product, reserveId, position)
        }
    })
    holder.setOnClickListener(R.id.sub_click, View.OnClickListener {
        val num = tvNum.text.toString()
        if (isSeries) {
            createPreSeriesDialog(activity, product, reserveId)
        } else if (num.isNotEmpty() && !showPreInputDialog(activity, product, num, reserveProductId, preManagerPresenter, reserveId, false, position, isCart)) {
            val current = num.toIntOrNull() ?: 0
            if (isCart && current - 1 < 1) {
                createMsgDialog(activity, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false)
            } else if (current > 0) {
                savePreQty(preManagerPresenter, (current - 1).toString(), reserveProductId, product, reserveId, position)
            }
        }
    })
    holder.setOnClickListener(R.id.num_click, View.OnClickListener {
        if (isSeries) createPreSeriesDialog(activity, product, reserveId)
        else createPreInputDialog(activity, tvNum.text.toString(), product, reserveProductId, preManagerPresenter, reserveId, position, isCart)
    })
}

/**
 * Opens the series dialog of a pre-order product: the products of its series (productSetId) in
 * the reserve, read from /reserve/productList/, one tab per attribute value, opened at the tab of
 * product.
 */
fun createPreSeriesDialog(activity: Activity, product: ProductBean, reserveId: String) {
    val map: MutableMap<String, Any> = hashMapOf("pageIndex" to "1", "pageSize" to Int.MAX_VALUE.toString(), "reserveId" to reserveId)
    PUBLIC_NETWORK_MANAGER.post(activity, "https://api.shop.example/reserve/productList/", map, object : NetworkCallbackImpl(true, activity) {
        override fun successAny(result: JSONObject) {
            super.successAny(result)
            if (result.isNull("list")) return
            val type = object : TypeToken<ArrayList<ProductBean>>() {}.type
            val all: ArrayList<ProductBean> = result.getJSONArray("list").toString().generateEntity(type)
            val series = all.filter { it.productSetId == product.productSetId }
            if (series.isEmpty()) return
            val groups = series.groupBy { it.attrValue ?: "" }
            val titleList = ArrayList(groups.keys.map { if (it.isEmpty()) product.productName else it })
            val pages = ArrayList(groups.values.map { SerisePreFragment().apply { list = ArrayList(it) } })
            val showItem = maxOf(0, groups.values.indexOfFirst { group -> group.any { it.reserveProductId == product.reserveProductId } })
            val twoSerise = series.any { !it.otherAttrValue.isNullOrEmpty() }
            SerisePreDialog(pages, titleList, PUBLIC_IMAGE_LOADER, product, ArrayList(series), "", twoSerise, showItem, reserveId)
                    .show((activity as FragmentActivity).supportFragmentManager, "tag")
        }
    })
}
