/*
 * Builds one photo-upload section for a ReasonPhoto, setting the visibility and text of its labels
 * from the bean, and exposes grid for callers to fill with photos.
 */
package com.erp.ccb.activity.mine.returns.del

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.erp.ccb.ReasonPhoto
import com.erp.ccb.view.VelveVoGridLayout
import com.belteno.ccb.R

class PhotoView(
    context: Context,
    var bean: ReasonPhoto,
    isShowFlag: Boolean = true
) : LinearLayout(context) {

    var grid: VelveVoGridLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_return_order_upload_photo, this)
        val flagTV = findViewById<TextView>(R.id.my_flag)
        val maxNumTV = findViewById<TextView>(R.id.phtoto_max_num)
        val haveMilkTV = findViewById<TextView>(R.id.have_milk)
        // The milk label shows only when haveMilk is exactly "1".
        if (!bean.haveMilk.isNullOrEmpty() && bean.haveMilk == "1") {
            haveMilkTV.visibility = View.VISIBLE
        } else {
            haveMilkTV.visibility = View.GONE
        }

        // A null minNum also passes this test, so the required flag shows unless minNum is "0";
        // the count text appears only above 1, e.g. "3" gives "至少上传3张".
        if (bean.minNum != "0") {
            flagTV.visibility = View.VISIBLE
            if (!bean.minNum.isNullOrEmpty() && bean.minNum.toInt() > 1) {
                maxNumTV.visibility = View.VISIBLE
                maxNumTV.text = "至少上传" + bean.minNum + "张"
            }
        } else {
            flagTV.visibility = View.GONE
        }
        grid = findViewById(R.id.photo_grid)

        if (isShowFlag) {
            val position = findViewById<TextView>(R.id.phtoto_position)
            position.text = "${bean.position}."
        } else {
            // This reuses maxNumTV, so it replaces any minimum-count text set above, e.g. a maxNum
            // of 5 gives "可上传5张".
            maxNumTV.visibility = View.VISIBLE
            maxNumTV.text = "可上传" + bean.maxNum + "张"
        }
        val name = findViewById<TextView>(R.id.phtoto_name)
        name.text = bean.name
    }
}
