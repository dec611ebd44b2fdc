package com.velvevo.business.common

import com.velvevo.pub.BaseView

interface UpdateView : BaseView {
    /**
     * 当前已是最新版本
     */
    fun updateNothing()
}
