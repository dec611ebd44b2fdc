/*
 * No-op success handler; the ProductBean list it receives is discarded.
 */
package com.velvevo.erp.ccb

internal object ValidListSuccess : (List<ProductBean>) -> Unit {
    override fun invoke(list: List<ProductBean>) {
    }
}
