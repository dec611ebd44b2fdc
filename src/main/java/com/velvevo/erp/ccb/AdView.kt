/*
 * Lets the activity page receive its parsed detail; the empty default body makes overriding
 * optional.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface AdView : BaseView {
    fun getAdDetailSuccess(detail: AdDetailBean) {}
}
