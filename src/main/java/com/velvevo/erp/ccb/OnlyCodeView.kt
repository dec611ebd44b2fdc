package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface OnlyCodeView : BaseView {
    /** ocBean is null when the code is not found. */
    fun queryOnlyCodeSuccess(ocBean: OCBean?) {}
}
