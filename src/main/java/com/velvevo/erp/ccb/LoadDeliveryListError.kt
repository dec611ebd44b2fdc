package com.velvevo.erp.ccb

/**
 * Empty handler; invoking it does nothing.
 */
internal object LoadDeliveryListError : () -> Unit {
    override fun invoke() {
    }
}
