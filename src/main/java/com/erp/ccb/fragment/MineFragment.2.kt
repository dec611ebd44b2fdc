package com.erp.ccb.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.erp.ccb.FlipperTransportBean
import com.velvevo.erp.ccb.TracePresenter
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.trace.TraceDirListActivity
import com.erp.ccb.activity.mine.trace.TraceListActivity
import com.erp.ccb.util.createTransportDialog
import com.belteno.ccb.R

/**
 * Rebuilds the flipper from list: one inflated item per bean, and each item's click loads that
 * order's trace.
 */
fun initFlipper(activity: Activity, flipper: ViewFlipper, list: List<FlipperTransportBean>, mTracePresenter: TracePresenter) {
    // Clears old items before the empty check, so an empty list leaves the flipper blank rather
    // than showing stale entries.
    flipper.removeAllViews()
    if (list.isEmpty()) {
        return
    }
    for (flipperBean in list) {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.section_item_flipper_info, null)
        val layout = itemView.findViewById<ConstraintLayout>(R.id.item_layout)
        val flipperIV = itemView.findViewById<ImageView>(R.id.flipper_iv)
        val flipperStatusTV = itemView.findViewById<TextView>(R.id.flipper_status_tv)
        val flipperContentTV = itemView.findViewById<TextView>(R.id.flipper_content_tv)
        val flipperTime = itemView.findViewById<TextView>(R.id.flipper_time)
        flipperTime.text = flipperBean.deliveryTraceTime
        flipperStatusTV.text = flipperBean.deliveryTraceStatus
        flipperContentTV.text = flipperBean.deliveryTraceMsg
        PUBLIC_IMAGE_LOADER.showImage(activity, flipperIV, flipperBean.orderImgUrls)
        layout.setOnClickListener {
            // order type "1" is traced through the order endpoint, everything else through the supplier endpoint
            val url = if (flipperBean.orderType == "1") "http://appapi.shop.example/order/trace/" else "http://appapi.shop.example/order/supplier/trace"
            mTracePresenter.getMineTraceList(url, flipperBean.orderId) { mineTraceBeans, isMulti ->
                if (isMulti && mineTraceBeans.size > 1) {
                    val bundle = Bundle()
                    bundle.putString("id", flipperBean.orderId)
                    // Same orderType "1" split as the endpoint choice above.
                    if (flipperBean.orderType == "1") {
                        jumpNewPage(activity, TraceListActivity::class.java, bundle)
                    } else {
                        jumpNewPage(activity, TraceDirListActivity::class.java, bundle)
                    }
                } else {
                    createTransportDialog(activity, mineTraceBeans[0], isMulti)
                }
            }
        }
        // 4000 ms, so each item shows for four seconds.
        flipper.flipInterval = 4000
        flipper.addView(itemView)
    }
    // Empty lists returned earlier, so this auto-flips only with two or more items.
    flipper.isAutoStart = list.size != 1
}
