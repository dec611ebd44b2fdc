/*
 * Binds a type-0 control row whose payload is a BrandInfo into a brand card. The card shows name,
 * logo, supplier and description, plus a join-status badge and apply button styled by
 * brandRestrictionStatus. Which description view is shown is decided only after the text has been
 * laid out. A toggle then swaps the two views. Tapping apply on an unapplied brand opens a message
 * dialog whose listener calls controlApPresenter.brandApply. The activity supplies the resources
 * and the dialog context.
 */
package com.erp.ccb.activity.home

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.BrandInfo
import com.velvevo.erp.ccb.ControlApPresenter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.belteno.ccb.R

/**
 * 品牌信息
 */
class BrandInfoRecyclerItem(val activity: VelveVoActivity, val imageLoader: ImageLoader, var controlApPresenter: ControlApPresenter) :
        ItemViewDelegate<ControlRecyclerItemEntity> {


    /**
     * Claims every non-null ControlRecyclerItemEntity with type 0, matching getItemViewType below.
     */
    override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == 0
    }

    /**
     *   0-待申请
    1-申请中
    2-已拒绝
    3-已加盟
     */
    override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
        // The payload must be a BrandInfo; any other value, or null, fails this cast.
        val data = t!!.any as BrandInfo
        val brandRestrictionStatus = data.brandRestrictionStatus
        holder!!.setText(R.id.brand_name, data.brandName)
        holder.initImageData(R.id.brand_logo, data.brandLogoUrl)
        val description = holder.getView<TextView>(R.id.brand_description)
        val description1 = holder.getView<TextView>(R.id.brand_description1)

        //加盟状态
        val joinStatus = holder.getView<TextView>(R.id.join_status)
        //申请加盟
        val applyShop = holder.getView<TextView>(R.id.brand_apply)
        //拒绝理由
        val refuseReason = holder.getView<TextView>(R.id.refuse_reason)
        //拒绝理由提示
        val refuseReason_tv = holder.getView<TextView>(R.id.refuse_reason_tv)

        //拒绝理由布局
        val refuseReasonRl = holder.getView<RelativeLayout>(R.id.refuse_reason_rl)
        //品牌描述展开布局
        val control_description_rl = holder.getView<RelativeLayout>(R.id.control_description_rl)
        //品牌描述展开控制 文字
        val desc_word = holder.getView<TextView>(R.id.control_description_click)
        //品牌描述展开控制 图标
        val desc_icon = holder.getView<ImageView>(R.id.control_description_click_iv)
        // Both description views get the same text, so the toggle below only switches visibility
        // and never re-sets content.
        description!!.text = data.brandDescription
        description1!!.text = data.brandDescription
        refuseReason!!.text = data.approveOption
        holder.setText(R.id.supplier_name, data.supplierName)
        holder.setText(R.id.brand_description1, data?.brandDescription)
        // lineCount is only meaningful after layout, so the check is posted to run once
        // description1 has been measured. For example, 2 lines show description1 alone with the
        // toggle hidden. 5 lines, or 0 lines when the text is empty or not yet laid out, show
        // description with the "查看全部" toggle.
        description1.post {
            if (description1.lineCount <= 3 && description1.lineCount != 0) {
                description.visibility = View.GONE
                description1.visibility = View.VISIBLE
                control_description_rl!!.visibility = View.GONE
            } else {
                description.visibility = View.VISIBLE
                description1.visibility = View.GONE
                control_description_rl!!.visibility = View.VISIBLE
                desc_icon!!.setImageResource(R.mipmap.cotrol_detail_arrow_open)
                desc_word!!.text = "查看全部"
            }
        }
        // setOnClickListener replaces any listener from an earlier bind of this recycled holder,
        // so the lambda always acts on the current row's views. The visibility of description
        // decides which way it swaps.
        control_description_rl.setOnClickListener({
            if (description.visibility == View.VISIBLE) {
                description.visibility = View.GONE
                description1.visibility = View.VISIBLE
                desc_icon!!.setImageResource(R.mipmap.cotrol_detail_arrow_close)
                desc_word!!.text = "收起"
            } else {
                description1.visibility = View.GONE
                description.visibility = View.VISIBLE
                desc_icon!!.setImageResource(R.mipmap.cotrol_detail_arrow_open)
                desc_word!!.text = "查看全部"
            }
        })
        // Recycled holders keep the previous row's state, so the refusal views are hidden here
        // first. Only status "2" turns them back on.
        refuseReasonRl!!.visibility = View.GONE
        refuseReason_tv!!.visibility = View.GONE
        // Statuses are compared as strings. "1" means under review, "2" returned, and "3" joined.
        // Any other value, including "0" or null, falls to the last branch.
        if ("1" == brandRestrictionStatus) {
            //审核中，灰色 Tv_text_9
            joinStatus!!.text = "审核中"
            joinStatus.setTextColor(activity.resources.getColor(R.color.tv_text_9))
            joinStatus.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner10_stroke_red_solid_red))
            //申请加盟
            applyShop!!.visibility = View.VISIBLE
            applyShop.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner20_solid_gray))
            applyShop.text = "加盟审核中"
            applyShop.setTextColor(activity.resources.getColor(R.color.tv_text_6))
            holder.setVisible(R.id.brand_apply_option, true)
        } else if ("2" == brandRestrictionStatus) {
            //已拒绝，灰色 Tv_text_9
            joinStatus!!.text = "已退回"
            joinStatus.setTextColor(activity.resources.getColor(R.color.tv_text_9))
            joinStatus.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner10_stroke_red_solid_red))
            //申请加盟
            applyShop!!.visibility = View.VISIBLE
            applyShop.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner20_solid_gray))
            applyShop.text = "已退回"
            applyShop.setTextColor(activity.resources.getColor(R.color.white))
            //拒绝流程
            refuseReasonRl!!.visibility = View.VISIBLE
            refuseReason_tv!!.visibility = View.VISIBLE
            holder.setVisible(R.id.brand_apply_option, true)
        } else if ("3" == brandRestrictionStatus) {
            //已加盟，绿色
            joinStatus!!.text = "已加盟"
            joinStatus.setTextColor(activity.resources.getColor(R.color.green))
            joinStatus.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner10_stroke_yellow_solid_yellow))
            applyShop!!.visibility = View.GONE
            holder.setVisible(R.id.brand_apply_option, false)
        } else {
            //未申请，红色
            joinStatus!!.text = "未加盟"
            joinStatus.setTextColor(activity.resources.getColor(R.color.colorRed))
            joinStatus.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner10_stroke_red_solid_red))
            //申请加盟
            applyShop!!.visibility = View.VISIBLE
            applyShop.text = "申请加盟"
            applyShop.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.shape_corner20_solid_red))
            holder.setVisible(R.id.brand_apply_option, true)
        }
        //申请加盟事件
        applyShop.setOnClickListener({
            //只有未申请的品牌才弹出申请加盟对话框
            if ("0" != brandRestrictionStatus) {
                return@setOnClickListener
            }
            // The listener passed last runs brandApply with this row's brandId and bizType. The
            // data captured here is the BrandInfo of the row bound at the time of this bind.
            createMsgDialog(activity, "温馨提示", "控区控价的品牌只有在申请加盟通过后，才可以订货，您确认要申请加盟吗?", false, null,
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Hands the apply endpoint, the brand id and the business type to the
                            // presenter; the result is handled by the presenter, not by this
                            // delegate.
                            controlApPresenter.brandApply("http://api.mall.example/brandRestriction/apply/", data.brandId, data.bizType)
                        }
                    })
        })
    }

    override fun getItemViewLayoutId(): Int = R.layout.section_item_brand_info

    override fun getItemViewType(): Int = 0


}
