/*
 * A do-nothing function object, used as ProSearchCallback's default failure lambda.
 */
package com.velvevo.erp.ccb

internal object ProSearchNoOp : () -> Unit {
    override fun invoke() {}
}
