/*
 * Binds one OrderListBean to an order row, filling in the order number, status, creation day,
 * creator, formatted amount, product count and supplier. It first hides every action view. It then
 * shows a subset of them chosen by orderType (1 or anything else) and the numeric status. For some
 * statuses, the after-sales view also depends on a deadline string, which checkEnableTime or
 * checkEnableCompensateTime compares with the current time. Taps either open a trace list screen
 * with the order id in a Bundle, or call gotoOrderDetailActivity on the hosting activity. Each row
 * also gets a nested horizontal image strip of at most four pictures.
 */
package com.erp.ccb.activity.mine.order

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.parseDate
import com.erp.ccb.activity.mine.trace.TraceDirListActivity
import com.erp.ccb.activity.mine.trace.TraceListActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import java.util.Date

/**
 * The fragment supplies the Context for money formatting, page jumps and the nested adapter.
 * Several click handlers cast fragment.activity to OrderListActivity, so tapping those views
 * throws ClassCastException if the fragment sits in any other activity.
 */
class OrderListAdapter(
    val fragment: OrderFragment,
    context: Context,
    layoutResId: Int,
    mImageLoader: ImageLoader,
    mData: List<OrderListBean>
) :
    CommonAdapter<OrderListBean>(
        context,
        layoutResId,
        mImageLoader,
        mData
    ) {
    override fun convert(viewHolder: ViewHolder?, item: OrderListBean, position: Int) {
        viewHolder?.setText(R.id.item_order, item.code)//订单号

        viewHolder?.setText(R.id.statusName, item.statusName)//订单状态

        // Keeps only the text before the first space, so a value shaped like "D T" shows "D". A
        // null, empty or space-free value is shown unchanged.
        viewHolder?.setText(
            R.id.item_time,
            item.createTime.takeIf { !it.isNullOrEmpty() && it.contains(" ") }?.split(" ")?.get(0)
                ?: item.createTime
        )     //订单创建时间


        viewHolder?.setText(R.id.item_person, item.createUserName)     //创建人名字
        viewHolder?.setText(R.id.item_price, formatMoney(fragment.activity, item.payAmount))   //¥金额
        viewHolder?.setText(R.id.adapter_order_send_num, "共" + item.totalProduct + "种") //共几件商品

        viewHolder?.setText(R.id.supplierName, item.supplierName)     //供应商


        // Rows are recycled, so all six action views are hidden here first. Without this, a view
        // left visible by an earlier order's status would stay on screen.
        viewHolder?.setVisible(R.id.function_one, false)     //申请售后
        viewHolder?.setVisible(R.id.order_left, false)     //取消订单
        viewHolder?.setVisible(R.id.iv_upload, false)     //上传付款凭证
        viewHolder?.setVisible(R.id.tv_mind_left, false)     //再次购买
        viewHolder?.setVisible(R.id.my_order_logistics, false)     //查看物流
        viewHolder?.setVisible(R.id.tv_evaluation, false)     //评价

        // Type 1 rows use a fixed logo and a fixed shop name, which overwrites the supplierName
        // set above, and they hide supplierNameTv.
        if (item.orderType == 1) {
            viewHolder?.setVisible(R.id.my_order_receive_good_rl, true)
            viewHolder?.setVisible(R.id.supplierNameTv, false)
            viewHolder?.setImageResource(
                R.id.supplierNameIv,
                R.mipmap.fragment_delivery_item_logo
            )
            viewHolder?.setText(R.id.supplierName, "示例商店")
            viewHolder?.setText(R.id.function_one, "申请售后")//申请售后

            // Status codes with no branch leave all six action views hidden.
            when (item.status) {
                0 -> {
                    viewHolder?.setVisible(R.id.order_left, true)//取消订单
                    viewHolder?.setVisible(R.id.iv_upload, true)//上传付款凭证
                }
                3, 1 -> {
                    viewHolder?.setVisible(R.id.my_order_receive_good_rl, false)//去收货
                    viewHolder?.setVisible(R.id.function_one, true)//申请售后
                }
                4, 12, 15, 17, 19 -> {
                    viewHolder?.setVisible(R.id.my_order_logistics, true)//查看物流
                    // Of the statuses 4, 12, 15, 17 and 19, only 19 looks at the compensation
                    // deadline.
                    if (item.status == 19) {
                        checkEnableCompensateTime(item.enableCompensateTime, viewHolder)
                    }
                }
                13 -> {
                    viewHolder?.setVisible(R.id.tv_mind_left, true)//再次购买
                    viewHolder?.setVisible(R.id.my_order_logistics, true)//查看物流
                    viewHolder?.setVisible(R.id.function_one, true)//申请售后
                    checkEnableTime(item.enableReturnTime, viewHolder)
                }
                6 -> {
                    viewHolder?.setVisible(R.id.tv_mind_left, true)//再次购买
                    viewHolder?.setVisible(R.id.tv_evaluation, true)//评价
                    viewHolder?.setVisible(R.id.function_one, true)//申请售后
                }
            }

            viewHolder?.setVisible(R.id.function_one, false)//申请售后
        } else {
            // Other order types show the real supplier name and logo. The label is reset to "申请售后"
            // because an earlier bind may have changed it to "申请补偿".
            viewHolder?.setVisible(R.id.my_order_receive_good_rl, true)
            viewHolder?.setImageResource(R.id.supplierNameIv, R.mipmap.fragment_cat_item_logo)
            viewHolder?.setText(R.id.supplierName, item.supplierName)
            viewHolder?.setVisible(R.id.supplierNameTv, true)
            viewHolder?.setText(R.id.function_one, "申请售后")
            when (item.status) {
                0 -> {
                    viewHolder?.setVisible(R.id.order_left, true)
                    viewHolder?.setVisible(R.id.iv_upload, true)
                }
                // function_one appears, relabelled "申请补偿", only while enableCompensateTime lies in
                // the future.
                1, 20, 22, 24 -> {
                    viewHolder?.setVisible(R.id.my_order_logistics, true)
                    viewHolder?.setText(R.id.function_one, "申请售后")
                    checkEnableCompensateTime(item.enableCompensateTime, viewHolder)
                }
                3, 5 -> {
                    viewHolder?.setVisible(R.id.function_one, true)
                }
                7, 9 -> {
                    viewHolder?.setVisible(R.id.tv_mind_left, true)
                    viewHolder?.setVisible(R.id.tv_evaluation, true)
                    viewHolder?.setVisible(R.id.function_one, true)
                }
                // Here the return deadline alone decides function_one: it is shown when no
                // deadline is given or the deadline has not yet passed.
                13 -> {
                    viewHolder?.setVisible(R.id.tv_mind_left, true)
                    viewHolder?.setVisible(R.id.my_order_logistics, true)
                    checkEnableTime(item.enableReturnTime, viewHolder)
                }

            }
        }
        // The destination depends only on orderType, even when the label reads "申请补偿": type 1 goes
        // to TraceListActivity, any other type to TraceDirListActivity.
        viewHolder?.setOnClickListener(R.id.function_one) {
            val bundle = Bundle()
            bundle.putString("id", item.orderId)
            if (item.orderType == 1) {
                jumpNewPage(fragment.activity, TraceListActivity::class.java, bundle)
            } else {
                jumpNewPage(fragment.activity, TraceDirListActivity::class.java, bundle)
            }
        }
        //取消订单
        viewHolder?.setOnClickListener(R.id.order_left) {
            (fragment.activity as OrderListActivity).gotoOrderDetailActivity(
                item.orderId,
                item.status,
                item.orderType
            )
        }
        //        查看物流
        viewHolder?.setOnClickListener(R.id.my_order_logistics) {
            // Same jump as the after-sales view: the order id goes under key "id", and the screen
            // is chosen by orderType.
            var bundle = Bundle()
            bundle.putString("id", item.orderId)
            if (item.orderType == 1) {
                jumpNewPage(fragment.activity, TraceListActivity::class.java, bundle)
            } else {
                jumpNewPage(fragment.activity, TraceDirListActivity::class.java, bundle)
            }


        }
//        上传付款凭证
        viewHolder?.setOnClickListener(R.id.iv_upload) {
            (fragment.activity as OrderListActivity).gotoOrderDetailActivity(
                item.orderId,
                item.status,
                item.orderType
            )
        }
        // Evaluation does not open a separate screen; like cancel and upload, it goes to the order
        // detail.
        viewHolder?.setOnClickListener(R.id.tv_evaluation) {
            (fragment.activity as OrderListActivity).gotoOrderDetailActivity(
                item.orderId,
                item.status,
                item.orderType
            )

        }
        //再次购买
        viewHolder?.setOnClickListener(R.id.tv_mind_left) {
            // Buy-again also opens the trace list for the order, not a purchase flow.
            var bundle = Bundle()
            bundle.putString("id", item.orderId)
            if (item.orderType == 1) {
                jumpNewPage(fragment.activity, TraceListActivity::class.java, bundle)
            } else {
                jumpNewPage(fragment.activity, TraceDirListActivity::class.java, bundle)
            }
        }

        // The strip shows at most the first four URLs. For example, six URLs give indices 0 to 3
        // through subList, while four or fewer are used as they are.
        val receive = viewHolder?.getView(R.id.item_recycler) as RecyclerView?
        val list = if (item.imgUrls.size <= 4) {
            item.imgUrls
        } else {
            item.imgUrls.subList(0, 4)
        }


        // A new adapter is created on every bind, so a recycled row never shows images from the
        // previous order.
        val lAdapter =
            object : CommonAdapter<String>(
                fragment.activity,
                R.layout.recycler_item_image,
                PUBLIC_IMAGE_LOADER,
                list
            ) {
                override fun convert(holder: ViewHolder?, imgurl: String?, position: Int) {
                    holder?.initImageData(R.id.image, imgurl)
                }
            }
        // Horizontal, not reversed; this layout manager is also replaced on every bind.
        receive?.layoutManager = LinearLayoutManager(
            fragment.activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        receive?.overScrollMode = View.OVER_SCROLL_NEVER
        receive?.adapter = lAdapter


        // Tapping the row's right area opens the order detail with id, status and type.
        viewHolder?.setOnClickListener(R.id.order_right_rl) {
            (fragment.activity as OrderListActivity).gotoOrderDetailActivity(
                item.orderId,
                item.status,
                item.orderType
            )//点击跳订单详情
        }

    }

    /**
     * Controls function_one only. With no deadline the view is shown. With a deadline in
     * "yyyy-MM-dd HH:mm:ss" format, it is hidden once that moment has passed and shown otherwise.
     */
    private fun checkEnableTime(enableReturnTime: String?, holder: ViewHolder?) {
        try {
            if (enableReturnTime.isNullOrEmpty()) {
                holder?.setVisible(R.id.function_one, true)
            } else {
                val time = enableReturnTime.parseDate("yyyy-MM-dd HH:mm:ss")

                // If parseDate yields null, the !! throws, and the catch below hides the view.
                if (time?.before(Date())!!) {
                    holder?.setVisible(R.id.function_one, false)
                } else {
                    holder?.setVisible(R.id.function_one, true)
                }
            }
        } catch (e: Exception) {
            // Any parse or null failure hides the view rather than showing it.
            holder?.setVisible(R.id.function_one, false)
        }
    }

    /**
     * The defaults are reversed compared with checkEnableTime. With no deadline the view is hidden
     * and false is returned. The view is shown only while the parsed deadline is still ahead. The
     * result is true exactly when the view ends up shown.
     */
    private fun checkEnableCompensateTime(enableReturnTime: String?, holder: ViewHolder?): Boolean {
        try {
            if (enableReturnTime.isNullOrEmpty()) {
                holder?.setVisible(R.id.function_one, false)
                return false
            } else {
                val time = enableReturnTime.parseDate("yyyy-MM-dd HH:mm:ss")
                // For example, a deadline one hour from now makes after() true, so the view is
                // shown as "申请补偿". A deadline one hour ago hides it.
                if (time?.after(Date())!!) {
                    holder?.setVisible(R.id.function_one, true)
                    holder?.setText(R.id.function_one, "申请补偿")
                    return true
                } else {
                    holder?.setVisible(R.id.function_one, false)
                    return false
                }
            }
        } catch (e: Exception) {
            // Failed parsing, or a null date that throws at the !!, hides the view and returns
            // false.
            holder?.setVisible(R.id.function_one, false)
            return false
        }
    }
}
