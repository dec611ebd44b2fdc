/*
 * Handles a check change on another pay option in the same way as the sibling listener, but writes
 * code "2" into the shared type holder. It sets the shared pay amount and refreshes the commit
 * button via showPayText. availableMoreTaotalPay decides between charging the whole total and
 * allowing a balance deduction.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class RechargeAliPayListener(private val availableMoreTaotalPay: Ref.BooleanRef,
                             private val type: Ref.ObjectRef<Any?>,
                             private val aliImageState: VelveVoImageState,
                             private val amountImageState: VelveVoImageState,
                             private val wechatImageState: VelveVoImageState,
                             private val wechatXmImageState: VelveVoImageState,
                             private val aliMiniImageState: VelveVoImageState,
                             private val payAmout: Ref.ObjectRef<Any?>,
                             private val taotalPayAmount: BigDecimal,
                             private val activity: Activity,
                             private val commit: Button,
                             private val availableBalance: BigDecimal) : VelveVoImageState.OnCheckedChangeListener {
    /**
     * isChecked is not consulted, so unchecking triggers the same writes.
     */
    override fun onCheckedChanged(isChecked: Boolean) {
        // When the flag is set, the full taotalPayAmount is charged with no balance deduction.
        if (availableMoreTaotalPay.element) {
            type.element = "2"
            checkSingleSelect(aliImageState, amountImageState, wechatImageState, wechatXmImageState, aliImageState, aliMiniImageState)
            payAmout.element = taotalPayAmount
            showPayText(activity, payAmout.element as BigDecimal, commit)
        } else {
            type.element = "2"
            // Example: a total of 100 with an availableBalance of 30 yields 70 if amountImageState
            // is checked, otherwise 100.
            payAmout.element = if (amountImageState.isIsCheck)
                taotalPayAmount.subtract(availableBalance) else taotalPayAmount
            // amountImageState is omitted here, so the balance option stays outside the selection
            // call.
            checkWechatAndAliSingleSelect(aliImageState, wechatImageState, wechatXmImageState, aliImageState, aliMiniImageState)
            showPayText(activity, payAmout.element as BigDecimal, commit)
        }
    }
}
