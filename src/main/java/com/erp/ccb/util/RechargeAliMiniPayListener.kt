/*
 * Handles a check change on one pay option of the recharge dialog. It writes code "4" into the
 * shared type holder, sets the shared pay amount and refreshes the commit button through
 * showPayText. The Ref holders are shared, so other listeners holding the same objects see these
 * writes. availableMoreTaotalPay is read on each callback, not captured once.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class RechargeAliMiniPayListener(private val availableMoreTaotalPay: Ref.BooleanRef,
                                 private val type: Ref.ObjectRef<Any?>,
                                 private val aliMiniImageState: VelveVoImageState,
                                 private val amountImageState: VelveVoImageState,
                                 private val wechatImageState: VelveVoImageState,
                                 private val wechatXmImageState: VelveVoImageState,
                                 private val aliImageState: VelveVoImageState,
                                 private val payAmout: Ref.ObjectRef<Any?>,
                                 private val taotalPayAmount: BigDecimal,
                                 private val activity: Activity,
                                 private val commit: Button,
                                 private val availableBalance: BigDecimal) : VelveVoImageState.OnCheckedChangeListener {
    /**
     * isChecked is ignored, so the same writes happen on check and uncheck.
     */
    override fun onCheckedChanged(isChecked: Boolean) {
        // When this flag is set the whole total is charged here, and amountImageState is passed to
        // checkSingleSelect along with the other states.
        if (availableMoreTaotalPay.element) {
            type.element = "4"
            checkSingleSelect(aliMiniImageState, amountImageState, wechatImageState, wechatXmImageState, aliImageState, aliMiniImageState)
            payAmout.element = taotalPayAmount
            // The cast holds because payAmout was just given a BigDecimal on the line above.
            showPayText(activity, payAmout.element as BigDecimal, commit)
        } else {
            type.element = "4"
            // Example: a total of 100 with an availableBalance of 30 gives 70 when
            // amountImageState is checked, and 100 when it is not.
            payAmout.element = if (amountImageState.isIsCheck)
                taotalPayAmount.subtract(availableBalance) else taotalPayAmount
            // In this branch amountImageState is left out, so the balance option's checked state
            // is not passed to the selection call.
            checkWechatAndAliSingleSelect(aliMiniImageState, wechatImageState, wechatXmImageState, aliImageState, aliMiniImageState)
            showPayText(activity, payAmout.element as BigDecimal, commit)
        }
    }
}
