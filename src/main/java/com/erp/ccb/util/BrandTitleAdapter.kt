/*
 * Draws a row of brand tabs and, on a tap, swaps the products shown in a separate content list for
 * those of the tapped brand. Selection is held in each Title's isSelect flag. titleList and
 * content.brandList must share indices, because a tab's position picks the brand whose productList
 * fills the content adapter.
 */
package com.erp.ccb.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ContentBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.belteno.ccb.R

class BrandTitleAdapter(
    private val titleList: ArrayList<Title>,
    private val bgColor: String,
    private val contentRecycler: RecyclerView,
    private val content: ContentBean,
    private val context: Context,
    mContext: Context, layoutId: Int, imageLoader: ImageLoader,
    dataList: List<Title>
) : CommonAdapter<Title>(mContext, layoutId, imageLoader, dataList) {
    override fun convert(holder: ViewHolder, t: Title, position: Int) {
        val back = holder.getView<TextView>(R.id.item_title)
        back.text = t.text
        // The background shape is picked by position: the first tab gets left-rounded corners, the
        // last gets right-rounded corners and the rest get the middle shape. With a single tab,
        // position 0 matches first, so it gets the left shape.
        when (position) {
            0 -> {
                back.setBackgroundResource(R.drawable.shape_corner5_left_fb847c)
            }
            titleList.lastIndex -> {
                back.setBackgroundResource(R.drawable.shape_corner5_right_fb847c)
            }
            else -> {
                back.setBackgroundResource(R.drawable.shape_corner5_fb847c)
            }
        }
        // The cast expects these shape resources to load as GradientDrawable. setColor then tints
        // the fill: translucent white when the tab is selected, otherwise bgColor, which
        // Color.parseColor throws on if the string can't be parsed.
        val myGrad = back.background as GradientDrawable
        if (t.isSelect) {
            myGrad.setColor(Color.parseColor("#4DFFFFFF"))
        } else {
            myGrad.setColor(Color.parseColor(bgColor))
        }
        holder.setItemOnClickListener {
            // A tap on the already selected tab does nothing. Otherwise all flags are cleared so
            // only this tab is selected. The content adapter's list is then refilled in place, and
            // both adapters are refreshed so the tab colors and products redraw.
            if (!titleList[position].isSelect) {
                titleList.forEach { it.isSelect = false }
                titleList[position].isSelect = true
                (contentRecycler.adapter as CommonAdapter<ProductBean>).datas.clear()
                (contentRecycler.adapter as CommonAdapter<ProductBean>).datas.addAll(content.brandList[position].productList)
                contentRecycler.adapter!!.notifyDataSetChanged()
                notifyDataSetChanged()
            }
        }
    }
}
