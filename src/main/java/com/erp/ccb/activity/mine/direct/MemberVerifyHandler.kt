/*
 * Serves as the success callback for the membership request. It copies the member status, red-bean
 * counts and store details into the activity as strings, then redraws the red-bean and member
 * views. It also wires the red-bean switch so that each toggle recomputes the total through
 * refreshPayView with isFromClick true. Finally, it wires the join link to open the member
 * purchase page with the current balance, expiry date and store name.
 */
package com.erp.ccb.activity.mine.direct

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.erp.ccb.MemberBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.member.MemberPlusSelectActivity
import com.belteno.ccb.R

internal class MemberVerifyHandler(private val activity: DirectOrderDetailActivity) : (MemberBean) -> Unit {
    override fun invoke(it: MemberBean) {
        // Only 1 is written; any other value leaves the activity's earlier isPlusMember.
        if (it.isPlusMember == 1){
            activity.isPlusMember = it.isPlusMember
        }
        activity.points = "${it.points}"
        activity.maturityDate = if (it.maturityDate.isNullOrEmpty())  "" else it.maturityDate
        activity.storeName = if (it.name.isNullOrEmpty())  "" else it.name
        // A null fullPoint or pointPrice becomes "0", which refreshBeanView and refreshPayView
        // then parse as zero.
        activity.fullPoint = "${it.fullPoint?:0}"
        activity.pointPrice = "${it.pointPrice?:0}"

        activity.refreshBeanView()
        activity.findViewById<VelveVoImageState>(R.id.order_red_state_iv).setListener(object:VelveVoImageState.OnCheckedChangeListener{
            override fun onCheckedChanged(isChecked: Boolean) {
                activity.refreshPayView(isChecked, true)
            }

        })
        //点击加入会员
        activity.findViewById<TextView>(R.id.order_member_join).setOnClickListener {

            // Taps are ignored until a detail response has filled availableBalance.
            if (activity.availableBalance.isNullOrEmpty()) return@setOnClickListener
            val bundle = Bundle()
            bundle.putString("availableBalance",activity.availableBalance)
            bundle.putString("maturityDate",activity.maturityDate)
            bundle.putString("storeName",activity.storeName)
            bundle.putBoolean("isMember",activity.isPlusMember == 1)
            jumpNewPage(activity, MemberPlusSelectActivity::class.java,bundle)
        }
    }
}
