/*
 * Singleton no-argument callback object whose invoke body is empty, so calling it has no effect.
 */
package com.erp.ccb.util

internal object RouteToCrop : () -> Unit {
    override fun invoke() {
    }
}
