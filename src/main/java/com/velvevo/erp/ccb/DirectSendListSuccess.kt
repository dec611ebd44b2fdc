/*
 * No-op success handler; the DirectSendBean it receives is discarded.
 */
package com.velvevo.erp.ccb

internal object DirectSendListSuccess : (DirectSendBean) -> Unit {
    override fun invoke(it: DirectSendBean) {

    }

}
