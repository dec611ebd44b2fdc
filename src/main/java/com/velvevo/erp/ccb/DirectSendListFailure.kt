/*
 * No-op failure handler with the shape DirectSendListCallback expects.
 */
package com.velvevo.erp.ccb

internal object DirectSendListFailure : () -> Unit {
    override fun invoke() {
    }
}
