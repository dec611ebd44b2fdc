/*
 * Stores the wheel's newest index in a shared IntRef so a confirm click can read it later;
 * oldValue is ignored.
 */
package com.erp.ccb.util

import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelChangedListener
import kotlin.jvm.internal.Ref

class ReturnWheelChangedListener(private val position: Ref.IntRef) : OnWheelChangedListener {
    override fun onChanged(view: WheelView?, oldValue: Int, newValue: Int) {
        position.element = newValue
    }
}
