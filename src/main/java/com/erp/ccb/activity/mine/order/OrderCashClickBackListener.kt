/*
 * Click listener object whose onClick does nothing.
 */
package com.erp.ccb.activity.mine.order

import android.view.View

object OrderCashClickBackListener: View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
