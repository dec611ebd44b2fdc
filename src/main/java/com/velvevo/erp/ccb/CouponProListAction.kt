/*
 * Declares a no-argument function object whose invoke body is empty.
 */
package com.velvevo.erp.ccb

internal object CouponProListAction : () -> Unit {
    override fun invoke() {

    }
}
