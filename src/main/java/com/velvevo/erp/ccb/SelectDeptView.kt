/*
 * Presenter callbacks; only success must be implemented, and the others default to doing nothing.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface SelectDeptView : BaseView {
    fun selectDeptSuccess()
    fun selectDeptSuccessError() {}
    fun selectDeptFail() {}
}
