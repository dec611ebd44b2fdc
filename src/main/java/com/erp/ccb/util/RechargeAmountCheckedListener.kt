/*
 * Handles a toggle of the balance payment option and updates the payable amount and commit label,
 * which are shared with the other payment listeners. When availableMoreTaotalPay is set, the
 * option becomes the sole selection with type "0". Otherwise the balance is deducted from the
 * total while the option is checked.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

internal class RechargeAmountCheckedListener(
    private val availableMoreTaotalPay: Ref.BooleanRef,
    private val type: Ref.ObjectRef<String>,
    private val amountImageState: VelveVoImageState,
    private val wechatImageState: VelveVoImageState,
    private val wechatXmImageState: VelveVoImageState,
    private val aliImageState: VelveVoImageState,
    private val aliMiniImageState: VelveVoImageState,
    private val payAmout: Ref.ObjectRef<BigDecimal>,
    private val taotalPayAmount: BigDecimal,
    private val commit: Button,
    private val activity: Activity,
    private val availableBalance: BigDecimal
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        // With the flag set, isChecked is ignored, and this state goes first to checkSingleSelect,
        // followed by all five states.
        if (availableMoreTaotalPay.element) {
            type.element = "0"
            checkSingleSelect(
                amountImageState, amountImageState,
                wechatImageState, wechatXmImageState,
                aliImageState, aliMiniImageState
            )
            payAmout.element = taotalPayAmount
            // The label is formatted from a fixed "0.00" rather than from payAmout.
            commit.text = "确认支付" + formatMoney(
                activity,
                "0.00"
            )
        } else {
            // Example: a total of 100 and a balance of 30 give 70 when checked and 100 when
            // unchecked; type is left unchanged in this branch.
            payAmout.element =
                if (isChecked) {
                    taotalPayAmount.subtract(availableBalance)
                } else {
                    taotalPayAmount
                }
            commit.text = "确认支付" + formatMoney(
                activity,
                payAmout.element.toString()
            )
        }
    }

}
