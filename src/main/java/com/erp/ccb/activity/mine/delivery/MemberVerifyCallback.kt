/*
 * Applies a loaded member record to the order detail activity. It copies the plus flag, points,
 * maturity date, store name and point settings into the activity's fields, then redraws the bean
 * view and wires two views. The point toggle feeds refreshPayView, and the join link opens the
 * membership selection page with values read from the activity at click time.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Bundle
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.erp.ccb.MemberBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.member.MemberPlusSelectActivity
import com.belteno.ccb.R

class MemberVerifyCallback(private val activity: DeliveryOrderDetailActivity): (MemberBean) -> Unit {
    override fun invoke(it: MemberBean) {
        // Only a value of 1 is copied, so a later record with 0 never clears a plus status set
        // earlier.
        if (it.isPlusMember == 1) activity.isPlusMember = it.isPlusMember
        activity.points = "" + it.points
        // Null or empty dates and names become empty strings, so the bundle below never carries
        // null for them.
        activity.maturityDate = if (it.maturityDate.isNullOrEmpty()) "" else it.maturityDate
        activity.storeName = if (it.name.isNullOrEmpty()) "" else it.name
        activity.fullPoint = "" + it.fullPoint
        activity.pointPrice = "" + it.pointPrice
        activity.refreshBeanView()
        // Each toggle of the red state image recomputes the payment view with the new point
        // choice.
        activity.findViewById<VelveVoImageState>(R.id.order_red_state_iv)
                .setListener { pointChecked ->
                    activity.refreshPayView(pointChecked, true)
                }
        activity.findViewById<TextView>(R.id.order_member_join).setOnClickListener {
            val availableBalance = activity.availableBalance
            // Clicks do nothing until the activity holds a non-empty available balance.
            if (availableBalance.isNullOrEmpty()) {
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putString("availableBalance", activity.availableBalance)
            bundle.putString("maturityDate", activity.maturityDate)
            bundle.putString("storeName", activity.storeName)
            bundle.putBoolean("isMember", activity.isPlusMember == 1)
            jumpNewPage(activity, MemberPlusSelectActivity::class.java, bundle)
        }
    }
}
