package com.velvevo.erp.ccb

/**
 * Empty success handler; the received list is ignored.
 */
internal object LoadDeliveryListSuccess : (List<ProductBean>) -> Unit {
    override fun invoke(it: List<ProductBean>) {

    }
}
