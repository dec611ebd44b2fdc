/*
 * No-op failure handler with the shape DirectCartListCallback expects.
 */
package com.velvevo.erp.ccb

internal object DirectCartListFailure : () -> Unit {
    override fun invoke() {
    }
}
