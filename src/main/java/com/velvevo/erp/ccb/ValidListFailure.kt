/*
 * No-op failure handler; it takes no arguments and does nothing.
 */
package com.velvevo.erp.ccb

internal object ValidListFailure : () -> Unit {
    override fun invoke() {
    }
}
