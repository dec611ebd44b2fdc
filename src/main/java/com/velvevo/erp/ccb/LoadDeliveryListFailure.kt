package com.velvevo.erp.ccb

/**
 * Empty handler; invoking it does nothing.
 */
internal object LoadDeliveryListFailure : () -> Unit {
    override fun invoke() {
    }
}
