/*
 * A callback with no arguments whose body is empty, so invoking it has no effect.
 */
package com.erp.ccb.activity.mine.order

internal object LoadListOnComplete : () -> Unit {
    override fun invoke() {}
}
