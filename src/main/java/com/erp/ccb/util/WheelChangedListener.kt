/*
 * Stores the wheel's latest index in a shared IntRef for a later confirm click to read; oldValue
 * is ignored.
 */
package com.erp.ccb.util

import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelChangedListener
import kotlin.jvm.internal.Ref

class WheelChangedListener(private val position: Ref.IntRef) : OnWheelChangedListener {
    override fun onChanged(view: WheelView?, oldValue: Int, newValue: Int) {
        position.element = newValue
    }
}
