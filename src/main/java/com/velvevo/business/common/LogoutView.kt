/*
 * The single callback LogoutPresenter fires after a successful logout. It has an empty default.
 */
package com.velvevo.business.common

import com.velvevo.pub.BaseView

interface LogoutView : BaseView {

    fun logoutSuccess(){}
}
