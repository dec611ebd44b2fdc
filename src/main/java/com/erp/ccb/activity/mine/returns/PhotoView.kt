/*
 * Header and grid for one voucher module. A minNum of "0" hides the required marker, and a minNum
 * above 1 shows the at-least count. With isShowFlag the position label reads like "1.". Without
 * it, the same count view instead shows the maximum, replacing any at-least text. The activity
 * must set bean.position before construction, and it adds slot views into grid.
 */
package com.erp.ccb.activity.mine.returns

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.erp.ccb.ReasonPhoto
import com.erp.ccb.view.VelveVoGridLayout
import com.belteno.ccb.R

class PhotoView(context: Context?, var bean: ReasonPhoto, isShowFlag: Boolean = true) : LinearLayout(context) {
    var grid: VelveVoGridLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_return_order_upload_photo, this)
        val myFlag = findViewById<TextView>(R.id.my_flag)
        val maxNum = findViewById<TextView>(R.id.phtoto_max_num)

        if (bean.minNum == "0") {
            myFlag.visibility = View.GONE
        } else {
            myFlag.visibility = View.VISIBLE

            val minNum = bean.minNum
            if (!minNum.isNullOrEmpty() && minNum.toInt() > 1) {
                maxNum.visibility = View.VISIBLE
                maxNum.text = "至少上传" + bean.minNum + "张"
            }
        }

        grid = findViewById(R.id.photo_grid)
        if (isShowFlag) {
            findViewById<TextView>(R.id.phtoto_position).text = bean.position.toString() + "."
        } else {
            maxNum.visibility = View.VISIBLE
            maxNum.text = "可上传" + bean.maxNum + "张"
        }
        findViewById<TextView>(R.id.phtoto_name).text = bean.name
    }
}
