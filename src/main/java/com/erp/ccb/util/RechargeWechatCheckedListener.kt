/*
 * Handles a selection of the WeChat option: it sets the shared type holder to "1", recomputes the
 * payable amount and rewrites the commit label. availableMoreTaotalPay chooses between two paths.
 * One makes this the single selection among all five options at the full total; the other keeps
 * the balance option's state and selects among the four non-balance options.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

internal class RechargeWechatCheckedListener(
    private val availableMoreTaotalPay: Ref.BooleanRef,
    private val type: Ref.ObjectRef<String>,
    private val wechatImageState: VelveVoImageState,
    private val amountImageState: VelveVoImageState,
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
        // isChecked is never read, so every callback treats this option as selected.
        if (availableMoreTaotalPay.element) {
            type.element = "1"
            checkSingleSelect(
                wechatImageState, amountImageState,
                wechatImageState, wechatXmImageState,
                aliImageState, aliMiniImageState
            )
            payAmout.element = taotalPayAmount
            commit.text = "确认支付" + formatMoney(
                activity,
                payAmout.element.toString()
            )
        } else {
            type.element = "1"
            payAmout.element =
                if (amountImageState.isIsCheck) {
                    taotalPayAmount.subtract(availableBalance)
                } else {
                    taotalPayAmount
                }
            // Its own state goes first, then the four non-balance states; the balance state is not
            // passed.
            checkWechatAndAliSingleSelect(
                wechatImageState, wechatImageState,
                wechatXmImageState, aliImageState, aliMiniImageState
            )
            commit.text = "确认支付" + formatMoney(
                activity,
                payAmout.element.toString()
            )
        }
    }

}
