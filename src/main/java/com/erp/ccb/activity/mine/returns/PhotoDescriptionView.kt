/*
 * Header placed above the voucher photo modules: the first four characters keep normal style, and
 * the span from index 4 to 33 covers the whole bracketed note to the end of the 33-character text.
 * That note is drawn at 0.85 size and in opaque red, since -0x10000 is 0xFFFF0000 as an ARGB int.
 */
package com.erp.ccb.activity.mine.returns

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.belteno.ccb.R

class PhotoDescriptionView(context: Context?) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_return_order_upload_description, this)
        val myFlag = findViewById<TextView>(R.id.my_flag)
        val uploadDesc = findViewById<TextView>(R.id.upload_description)
        val str = "上传凭证（请根据示例要求上传图片，否则无法处理售后，影响您的退款）"
        val valueStart = 4
        val valueEnd = 33
        val sizeSpan = RelativeSizeSpan(0.85f)
        val foregroundColor = ForegroundColorSpan(-0x10000)
        val strSpannable = SpannableString(str)
        strSpannable.setSpan(sizeSpan, valueStart, valueEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//第二个参数是开始设置处理的位置
        strSpannable.setSpan(foregroundColor, valueStart, valueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        uploadDesc.text = strSpannable
    }
}
