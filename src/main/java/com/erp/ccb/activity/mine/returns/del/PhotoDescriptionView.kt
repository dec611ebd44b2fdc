/*
 * Inflates the upload-description layout and styles its hint text so that everything after the
 * first four characters is shrunk to 85% size and coloured red.
 */
package com.erp.ccb.activity.mine.returns.del

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.belteno.ccb.R

class PhotoDescriptionView(context: Context) :
    LinearLayout(context) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.layout_return_order_upload_description,
            this
        )
        val flagTV = findViewById<TextView>(R.id.my_flag)
        val uploadDescriptionTV = findViewById<TextView>(R.id.upload_description)
        val msg = "上传凭证（请根据示例要求上传图片，否则无法处理售后，影响您的退款）"
        val result = SpannableString(msg)
        // Indices 4 to 33 (end exclusive) span the whole parenthesised note, since msg is 33
        // characters long; editing msg means recomputing both ends of both spans.
        result.setSpan(
            RelativeSizeSpan(0.85f),
            4,
            33,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        result.setSpan(
            ForegroundColorSpan(Color.RED),
            4,
            33,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        uploadDescriptionTV.setText(result)
    }
}
