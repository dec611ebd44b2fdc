/*
 * Binds a featured product row. A tap opens the product through gotoProductDetail, and the rest of
 * the row depends on areaProduct. With "0" it shows stock-driven button text, tags, the
 * fee-reduction rate, a stock line and a price. Any other value shows the area join state from
 * approveStatus instead. Both branches set the same five visibility toggles, because rows are
 * recycled between the two states.
 */
package com.erp.ccb.activity.home

import android.text.Html
import android.text.TextUtils
import android.widget.TextView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.util.changeDcDistQtyStr
import com.erp.ccb.util.formatFeeReduceRate
import com.erp.ccb.util.formatProductPrice
import com.belteno.ccb.R

internal class ADMainRecyclerItem(val activity: ADDetailActivity)
    : ItemViewDelegate<ADRecyclerItemEntity> {
    override fun getItemViewType(): Int = SECTION_ITEM_AD_DETAIL_MAIN
    override fun getItemViewLayoutId(): Int = R.layout.section_item_ad_detail_main
    override fun isForViewType(item: ADRecyclerItemEntity?, position: Int): Boolean {
        return item!!.type == SECTION_ITEM_AD_DETAIL_MAIN
    }

    override fun convert(holder: ViewHolder?, item: ADRecyclerItemEntity?, position: Int) {
        val pro = item!!.data as ProductBean
        holder!!.setItemOnClickListener {
            gotoProductDetail(activity, pro)
        }
        holder.loadImageAnytime(R.id.pro_img, pro.imgUrl, true)
        holder.setText(R.id.pro_name, pro.productName)
        if (pro.areaProduct == "0") {
            holder.setVisible(R.id.pro_tag, true)
            holder.setVisible(R.id.transport_cl, true)
            holder.setVisible(R.id.area_pro_cl, false)
            holder.setInvisible(R.id.pro_price, true)
            holder.setInvisible(R.id.pro_inventory, true)
            //是否可以抢
            val dcdis = if (TextUtils.isEmpty(pro.dcDistQty)) {
                0.0
            } else {
                pro.dcDistQty.toDouble()
            }
            if (dcdis > 0) {
                holder.setText(R.id.pro_rush, "马上抢")
                holder.setBackgroundRes(R.id.pro_rush, R.drawable.shape_solid_e61e10_corners_15)
            } else {
                holder.setText(R.id.pro_rush, "已售完")
                holder.setBackgroundRes(R.id.pro_rush, R.drawable.shape_solid_999999_corners_15)
            }
            //设置标签
            if (pro.tags.isEmpty()) {
                holder.setVisible(R.id.pro_tag, false)
            } else {
                // Tags are joined with a space after each, e.g. [a, b] becomes "a b ". An empty
                // list hides the tag view.
                val builder = StringBuilder()
                for (str in pro.tags) {
                    builder.append(str).append(" ")
                }
                holder.setVisible(R.id.pro_tag, true)
                holder.setText(R.id.pro_tag, builder.toString())
            }
            val transport = holder.getView(R.id.transport_lessrate) as TextView
            formatFeeReduceRate(transport, pro)

            //设置是否可购买
            val proInventory = holder.getView(R.id.pro_inventory) as TextView
            // The result is parsed by Html.fromHtml, so any markup in it takes effect. The
            // showDistQty preference defaults to false.
            proInventory.text = Html.fromHtml(changeDcDistQtyStr(pro.dcDistQty, pro.warnDistQty, getSharedPreBoolean("showDistQty", false)))

            //价格
            val price = holder.getView(R.id.pro_price) as TextView
            // Type "2" products show the min and max period price pair; all others show taxPrice.
            if (pro.productType == "2") {
                formatProductPrice(price, pro.minPeriodPrice, pro.maxPeriodPrice)
            } else {
                // 到手价
                formatProductPrice(price, pro.taxPrice)
            }
        } else {
            holder.setVisible(R.id.pro_tag, false)
            holder.setVisible(R.id.transport_cl, false)
            holder.setVisible(R.id.area_pro_cl, true)
            holder.setInvisible(R.id.pro_price, false)
            holder.setInvisible(R.id.pro_inventory, false)
            if (pro.approveStatus == "0") {
                //0,小区未加盟,1,小区加盟中,2:小区已拒绝
                holder.setText(R.id.pro_rush, "申请加盟")
            } else if (pro.approveStatus == "1") {
                holder.setText(R.id.pro_rush, "审核中")
            } else if (pro.approveStatus == "2") {
                holder.setText(R.id.pro_rush, "已退回")
            }
            // Statuses 1 and 2 get the 999999 background; 0 or any other value gets the e61e10
            // one.
            if (pro.approveStatus == "1" || pro.approveStatus == "2") {
                holder.setBackgroundRes(R.id.pro_rush, R.drawable.shape_solid_999999_corners_15)
            } else {
                holder.setBackgroundRes(R.id.pro_rush, R.drawable.shape_solid_e61e10_corners_15)
            }
        }
    }
}
