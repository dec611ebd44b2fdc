/*
 * Handles toggling the balance option on OrderCashActivity's payment page. It writes the chosen
 * pay type and amount into Ref holders that the activity copies back after each call, and finds
 * the views by id on the activity every time.
 */
package com.erp.ccb.activity.mine.order

import android.app.Activity
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import com.erp.ccb.util.checkSingleSelect
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class OrderCashRechargeTypeListener (private val orderCashActivity:OrderCashActivity,
                                     private val availableMoreTaotalPay:Ref.BooleanRef,
                                     private val type:Ref.ObjectRef<String>,
                                     private val payAmout:Ref.ObjectRef<BigDecimal>,
                                     private val taotalPayAmount:BigDecimal,
                                     private val activity:Activity,
                                     private val availableBalance:BigDecimal):
    VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        // The balance covers the total, so balance becomes the only choice with type "0". The
        // amount stays the full total, but the button shows 0.00 because nothing is paid online.
        if(availableMoreTaotalPay.element){
            type.element = "0"
            checkSingleSelect(
                orderCashActivity.findViewById<VelveVoImageState>(R.id.recharge_amount_select),
                orderCashActivity.findViewById<VelveVoImageState>(R.id.recharge_amount_select),
                orderCashActivity.findViewById<VelveVoImageState>(R.id.recharge_wechat_select),
                orderCashActivity.findViewById<VelveVoImageState>(R.id.recharge_wechat_xm_select),
                orderCashActivity.findViewById<VelveVoImageState>(R.id.recharge_ali_select),
                orderCashActivity.findViewById<VelveVoImageState>(R.id.recharge_ali_mini_select)
            )
            payAmout.element = taotalPayAmount
            orderCashActivity.findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, "0.00")
        }else{
            // The balance falls short, so the online type is kept. A checked balance lowers the
            // online amount by the balance, so total 150 with balance 50 gives 100, and unchecking
            // it restores 150.
            payAmout.element = if(isChecked) taotalPayAmount.subtract(availableBalance) else taotalPayAmount
            orderCashActivity.findViewById<Button>(R.id.recharge_commit).text = "确认支付" + formatMoney(activity, "${payAmout.element}")
        }
    }
}
