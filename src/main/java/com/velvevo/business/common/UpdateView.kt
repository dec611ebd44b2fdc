package com.velvevo.business.common

import com.velvevo.pub.BaseView

interface UpdateView : BaseView {
    /** The installed version is the newest: the start goes on. */
    fun updateNothing()
}
