/*
 * Singleton (View) -> Unit callback whose invoke body is empty, so calls do nothing.
 */
package com.erp.ccb.util

import android.view.View

internal object MenuPopupClick : (View) -> Unit {
    override fun invoke(view: View) {
    }

}
