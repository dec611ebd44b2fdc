/*
 * Extends BaseView with a list callback whose empty default body makes overriding optional.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface FlipperView : BaseView {


    fun flipperListSuccess(flipperList: List<FlipperBean>) {}

}
