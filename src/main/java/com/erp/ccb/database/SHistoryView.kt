/*
 * History result callbacks, each with an empty default, so a view overrides only those it needs.
 */
package com.erp.ccb.database

import com.velvevo.pub.BaseView

interface SHistoryView : BaseView {
    fun loadHistorySuccess(historyList: ArrayList<SHistoryTable>) {
    }

    fun addHistorySuccess(history: SHistoryTable) {
    }

    fun refreshHistory(historyList: ArrayList<SHistoryTable>) {
    }

}
