/*
 * Renders a store name with a trailing clickable suffix, or a leading icon, and shortens the name
 * by hand when it is wider than the view. init records the type and supplier data and builds the
 * text, and replaceSpanned turns a plain string into spans according to mType. Type "0" opens the
 * platform-businesses screen, "1" adds an icon and opens the supplier product list, and "2" shows
 * an icon with fixed text and no links. onDraw measures the text and, when it overflows, cuts the
 * name part and calls replaceSpanned again before drawing.
 */
package com.erp.ccb.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.gotoPlatformBusinessesActivity
import com.erp.ccb.activity.home.SupplierProListActivity
import com.belteno.ccb.R
import kotlin.math.ceil

class StoreNameTextView : TextView {

    private lateinit var mType: String
    private lateinit var mSupplierId: String
    private lateinit var mSupplierName: String
    private lateinit var mTelephone: String
    private var mIsService: String? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun getEllipsisWidth(): Int {
        // A fresh Paint with the default typeface is used, sized to textSize times scaleX, so the
        // widths can differ from the view's own paint.
        val paint = Paint().apply { textSize = this@StoreNameTextView.textSize * scaleX }
        return paint.measureText("...").toInt()
    }

    // 读取字符宽度,简体的一些被生僻字计算会有误差
    private fun getCharWidth(): Int {
        val paint = Paint().apply {
            textSize = this@StoreNameTextView.textSize * scaleX
        }
        // Average width of one wide character, taken from a five-character sample; toInt truncates
        // it down.
        return (paint.measureText("示例购物站") / 5).toInt()
    }

    // 读取需要展示的字符串宽度
    private fun getCharacterWidth(): Int {
        val paint = Paint().apply {
            textSize = this@StoreNameTextView.textSize * scaleX
        }
        return paint.measureText(this@StoreNameTextView.text.toString()).toInt()
    }

    override fun onDraw(canvas: Canvas?) {
        // 当字符串宽度超过控件宽度,获取(超出宽度+一个省略号宽度)/一个汉字宽度=至少需要替换汉字数量
        val charWidth = getCharacterWidth()
        if (charWidth > this.width){
            val text = this.text
            val ellipsisPixel: Int = getEllipsisWidth()
            val width: Double = (charWidth + ellipsisPixel - this.width).toDouble()
            val charWidth = getCharWidth().toDouble()
            // Text 300 px wide in a 250 px view with a 15 px ellipsis and 20 px characters: (300 +
            // 15 - 250) / 20 = 3.25, which rounds up to 4 characters removed. This branch reads
            // mType, which init sets.
            val replaceCharCount: Int = ceil(width / charWidth).toInt()
            when(mType) {
                "0" -> {
                    // Splits at the last space into the name and the link suffix. A name of length
                    // 10 with 4 to remove keeps subSequence(0, 5), and one fewer character if the
                    // name contains "(". coerceAtLeast(0) keeps the end index from going negative.
                    val split: List<CharSequence> = text.toString().let { listOf(it.substringBeforeLast(" "), it.substringAfterLast(" ")) }
                    val afterStr = StringBuilder().apply {
                        append(if (split[0].contains("(")) split[0].subSequence(0, (split[0].lastIndex - replaceCharCount - 1).coerceAtLeast(0)) else split[0].subSequence(0, (split[0].lastIndex - replaceCharCount).coerceAtLeast(0)))
                        append("... ")
                        append(split[1])
                    }
                    replaceSpanned(afterStr.toString())
                }
                "1" -> {
                    // Splits into the leading icon placeholder, the middle name and the suffix
                    // after the last space, then shortens only the middle part, one character more
                    // than the count.
                    val split: List<CharSequence> = text.toString().let { listOf(it.substringBefore(" "), it.substringAfter(" ").substringBeforeLast(" "), it.substringAfterLast(" ")) }
                    val afterStr = StringBuilder().apply {
                        append(split[0])
                        append(" ")
                        append(split[1].subSequence(0, (split[1].lastIndex - replaceCharCount - 1).coerceAtLeast(0)))
                        append("... ")
                        append(split[2])
                    }
                    replaceSpanned(afterStr.toString())
                }
                "2" -> {
                    val newStr: StringBuilder = StringBuilder().apply {
                        // Type "2" has no suffix, so the whole text is shortened and ends with
                        // "..." with no trailing space.
                        append(text.subSequence(0, (text.lastIndex - replaceCharCount - 1).coerceAtLeast(0)))
                        append("...")
                    }
                    replaceSpanned(newStr.toString())
                }
            }
        }
        super.onDraw(canvas)
    }

    fun init(name: String = "", type: String = "0", isService: String = "0", supplierId: String = "", supplierName: String = "", telephone: String = "") {
        mType = type
        // Type "1" is used only when isService is not "0"; otherwise the text falls back to the
        // plain type "0" layout.
        if (mType == "1" && isService == "0") mType = "0"
        mIsService = isService
        mSupplierId = supplierId
        mSupplierName = supplierName
        mTelephone = telephone
        when(mType) {
            "0" -> {
                replaceSpanned("$name 进店>")
            }
            "1" -> {
                // The leading "0 " is a placeholder whose first character replaceSpanned covers
                // with an icon.
                replaceSpanned("0 $name 进店>")
            }
            "2" -> {
                replaceSpanned("0 示例购物站")
            }
        }
    }

    private fun replaceSpanned(str: String) {
        when(mType) {
            "0" -> {
                // The click span covers the last three characters, which init always makes the
                // link suffix. onDraw keeps that suffix, so the span still lands on it after
                // shortening.
                val endIndex: Int = str.length
                val s = SpannableString(str)
                s.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // platform_businesses
                        gotoPlatformBusinessesActivity(context, mSupplierId, mSupplierName, mTelephone)
                    }
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#333333")
                        ds.isUnderlineText = false
                    }

                }, endIndex - 3, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                text = s
                movementMethod = LinkMovementMethod.getInstance()
            }
            "1" -> {
                val endIndex: Int = str.length
                val ss = SpannableString(str)
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        jumpNewPage(context,SupplierProListActivity::class.java)
                    }
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#333333")
                        ds.isUnderlineText = false
                    }
                }, endIndex - 3, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // The image span is set over index 0, the placeholder character, after the click
                // span on the suffix.
                val imageSpan = CustomImageSpan(context, R.mipmap.store_type_1, 2)
                ss.setSpan(imageSpan, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                text = ss
                movementMethod = LinkMovementMethod.getInstance()
            }
            "2" -> {
                val ss: SpannableString = SpannableString(str)
                // text = "0 " -> '0'特殊处理
                val imageSpan = CustomImageSpan(context, R.mipmap.fragment_delivery_item_logo, 2)
                ss.setSpan(imageSpan, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                text = ss
                // Type "2" has no clickable span, so link movement is turned off.
                movementMethod = null
            }
        }
    }
}
