/*
 * Dismisses the activity's shared mDialog when invoked as a callback.
 */
package com.erp.ccb.activity.mine.delivery

class DismissDialogCallback(private val activity: DeliveryOrderDetailActivity): () -> Unit {
    override fun invoke() {
        activity.mDialog.dismiss()
    }
}
