package com.erp.ccb.util

import android.content.Context
import android.graphics.Color
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.erp.ccb.business.ServiceTypeBean
import com.erp.ccb.business.ShelfTypeBean
import com.erp.ccb.view.CustomImageSpan
import java.io.File
import java.math.RoundingMode

/**
 * 素材图片、视频的保存目录，以分隔符结尾，文件名直接拼在后面
 */
val XHM_IMAGE_PATH: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath +
        File.separator + "xhm" + File.separator

//业务类型: 2-商城配送 0-厂商直送 1-服务商品
val serviceTypeList1 = arrayListOf(ServiceTypeBean("商城配送", "2"), ServiceTypeBean("厂商直送", "0"), ServiceTypeBean("服务商品", "1"))

//上下架状态
val shelfTypeList = arrayListOf(ShelfTypeBean("已上架", "1"), ShelfTypeBean("已下架", "0"))

/**
 * A fresh copy each call, so a caller may keep or change its list.
 */
fun getServiceTypeList(): ArrayList<ServiceTypeBean> = ArrayList(serviceTypeList1)

//库存警戒值为空时的默认值
private const val DEFAULT_WARN_DIST_QTY = 100.0
private const val COLOR_WARN = "#FF6600"
private const val COLOR_NORMAL = "#666666"
private const val COLOR_KEYWORD = "#F23030"

/**
 * The amount with two decimals, half up, after the "¥" sign: "12.5" gives "¥12.50", "-3" gives
 * "-¥3.00". Null or blank reads as 0; a value that is not a number is shown as it is after the sign.
 */
fun formatMoney(context: Context?, amount: String?): String {
    val value = amount?.trim()
    if (value.isNullOrEmpty()) return "¥0.00"
    val number = value.toBigDecimalOrNull() ?: return "¥$value"
    val text = number.setScale(2, RoundingMode.HALF_UP).toPlainString()
    return if (number.signum() < 0) "-¥" + text.substring(1) else "¥$text"
}

@JvmName("formatMoneyOf")
fun Context.formatMoney(amount: String?): String = formatMoney(this, amount)

//数字保留两位小数，非数字原样返回
private fun priceText(price: String?): String {
    val value = price?.trim() ?: return ""
    return value.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)?.toPlainString() ?: value
}

//"¥"、小数部分和"起"缩小显示
private fun shrinkPriceParts(text: String, rate: Float = 0.7f): SpannableString {
    val ss = SpannableString(text)
    Regex("¥|\\.\\d+|起").findAll(text).forEach {
        ss.setSpan(RelativeSizeSpan(rate), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return ss
}

/**
 * Shows "¥price" with the sign and decimals smaller. A maxPrice that differs from price makes a
 * range "¥10.00-12.00". isStartPrice marks a price already carrying "起" (its "起" is shrunk too).
 */
fun formatProductPrice(textView: TextView, price: String?, maxPrice: String? = null, isStartPrice: Boolean = false) {
    val sb = StringBuilder("¥").append(priceText(price))
    if (!isStartPrice && !maxPrice.isNullOrEmpty() && priceText(maxPrice) != priceText(price)) {
        sb.append("-").append(priceText(maxPrice))
    }
    textView.text = shrinkPriceParts(sb.toString())
}

@JvmName("formatProductPriceOf")
fun TextView.formatProductPrice(price: String?, maxPrice: String? = null, isStartPrice: Boolean = false) =
    formatProductPrice(this, price, maxPrice, isStartPrice)

/**
 * Writes value as money with the "¥" sign and the decimal part at the given sizes and returns true.
 * Returns false and leaves the view alone when value is not a number.
 */
fun textChangeSize(textView: TextView, value: String?, symbolRate: Float = 0.6f, decimalRate: Float = 0.6f): Boolean {
    val number = value?.trim()?.toBigDecimalOrNull() ?: return false
    val text = formatMoney(textView.context, number.toPlainString())
    val ss = SpannableString(text)
    val sign = text.indexOf('¥')
    ss.setSpan(RelativeSizeSpan(symbolRate), sign, sign + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val dot = text.indexOf('.')
    if (dot >= 0) ss.setSpan(RelativeSizeSpan(decimalRate), dot, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = ss
    return true
}

/**
 * Shows text with every occurrence of keyword (case ignored) in the highlight colour.
 */
fun changeTextColor(textView: TextView, text: String?, keyword: String?) {
    val content = text ?: ""
    val key = keyword?.trim() ?: ""
    if (key.isEmpty()) {
        textView.text = content
        return
    }
    val ss = SpannableString(content)
    var start = content.indexOf(key, 0, true)
    while (start >= 0) {
        ss.setSpan(ForegroundColorSpan(Color.parseColor(COLOR_KEYWORD)), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = content.indexOf(key, start + key.length, true)
    }
    textView.text = ss
}

@JvmName("changeTextColorOf")
fun TextView.changeTextColor(text: String?, keyword: String?) = changeTextColor(this, text, keyword)

private fun qtyValue(qty: String?, default: Double) = qty?.trim()?.toDoubleOrNull() ?: default

/**
 * Stock is low when it is under the warning value; an empty warning value means 100 and an empty
 * stock 0.
 */
private fun isLowDistQty(distQty: String?, warnDistQty: String?): Boolean =
    qtyValue(distQty, 0.0) < qtyValue(warnDistQty, DEFAULT_WARN_DIST_QTY)

//不显示实时库存时的库存状态
private fun distQtyState(distQty: String?, warnDistQty: String?): String = when {
    qtyValue(distQty, 0.0) <= 0 -> "缺货"
    isLowDistQty(distQty, warnDistQty) -> "紧张"
    else -> "充足"
}

/**
 * The stock line as HTML: "库存:" with the real figure when showDistQty is true, or the state
 * (充足/紧张/缺货) when it is false; low stock is in the warning colour.
 */
fun changeDcDistQtyStr(distQty: String?, warnDistQty: String?, showDistQty: Boolean): String {
    val value = if (showDistQty) (if (distQty.isNullOrEmpty()) "0" else distQty) else distQtyState(distQty, warnDistQty)
    val color = if (isLowDistQty(distQty, warnDistQty)) COLOR_WARN else COLOR_NORMAL
    return "库存:<font color='$color'>$value</font>"
}

/**
 * Fills the stock label and the stock figure views. With showDistQty the label reads "库存:" and
 * the figure is shown; without it the label carries the state and the figure is hidden. Low stock
 * turns both to the warning colour.
 */
fun changeDcDistQtyTextColor(distQty: String?, warnDistQty: String?, showDistQty: Boolean, labelView: TextView?, qtyView: TextView?) {
    val color = Color.parseColor(if (isLowDistQty(distQty, warnDistQty)) COLOR_WARN else COLOR_NORMAL)
    labelView?.apply {
        text = if (showDistQty) "库存:" else "库存" + distQtyState(distQty, warnDistQty)
        setTextColor(color)
    }
    qtyView?.apply {
        visibility = if (showDistQty) View.VISIBLE else View.GONE
        text = if (distQty.isNullOrEmpty()) "0" else distQty
        setTextColor(color)
    }
}

/**
 * The image as an icon before text ("icon text").
 */
fun getSpannableString(context: Context, @DrawableRes imageRes: Int, text: String?): SpannableString {
    val ss = SpannableString("  " + (text ?: ""))
    ss.setSpan(CustomImageSpan(context, imageRes, 2), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return ss
}

@JvmName("getSpannableStringOf")
fun Context.getSpannableString(@DrawableRes imageRes: Int, text: String?) = getSpannableString(this, imageRes, text)

/**
 * Each entry of imgList holds the urls of one picture in several sizes; this takes the large one
 * (the first url that is not a "details" url, else the first).
 */
fun filterUrlList(imgList: List<List<String>?>): ArrayList<String> =
    imgList.filterNotNull().filter { it.isNotEmpty() }
        .mapTo(ArrayList()) { urls -> urls.firstOrNull { !it.contains("details") } ?: urls[0] }

@JvmName("filterUrlListOf")
fun List<List<String>?>.filterUrlList(): ArrayList<String> = filterUrlList(this)

/**
 * The small "details" url of each picture (the first url when it has none).
 */
fun filterMinUrlList(imgList: List<List<String>?>): ArrayList<String> =
    imgList.filterNotNull().filter { it.isNotEmpty() }
        .mapTo(ArrayList()) { urls -> urls.firstOrNull { it.contains("details") } ?: urls[0] }

@JvmName("filterMinUrlListOf")
fun List<List<String>?>.filterMinUrlList(): ArrayList<String> = filterMinUrlList(this)
