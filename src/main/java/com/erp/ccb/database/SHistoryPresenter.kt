package com.erp.ccb.database

import com.velvevo.pub.BasePresenter

import com.velvevo.pub.util.getCalendar

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SHistoryPresenter : BasePresenter<SHistoryView>() {

    /**
     * One worker runs all database calls in submission order and keeps them off the main thread,
     * where Room rejects queries by default.
     */
    private val mExecutorService: ExecutorService = Executors.newSingleThreadExecutor()
    private val mHistoryList: ArrayList<SHistoryTable> = ArrayList()

    fun loadHistory() {
        // Empty means not loaded yet, so an empty table is reread on every call.
        if (mHistoryList.isEmpty()) {
            mExecutorService.execute {
                initHistoryList()
                val snapshot = ArrayList(mHistoryList)
                // Views get results on the main thread, and activity must still be set here or
                // this throws.
                activity!!.runOnUiThread {
                    mvpView.loadHistorySuccess(snapshot)
                }
            }
        } else {
            mvpView.loadHistorySuccess(ArrayList(mHistoryList))
        }
    }

    fun addHistory(content: String) {
        mExecutorService.execute {
            initHistoryList()

            if (mHistoryList.any { it.content == content }) {
                // An existing entry gets a fresh timestamp and moves to the end of the list
                val history = mHistoryList.first { it.content == content }
                history.data = getCalendar().time.time
                getCcbDatabase().sHistoryDao().update(history)
                mHistoryList.remove(history)
                mHistoryList.add(history)
                val snapshot = ArrayList(mHistoryList)

                activity!!.runOnUiThread {
                    mvpView.refreshHistory(snapshot)
                }
            } else {
                // id defaults to 0 so Room assigns the key; the entry keeps it, so it can be deleted.
                val history = SHistoryTable(content = content, data = getCalendar().time.time)
                history.id = getCcbDatabase().sHistoryDao().insert(history).toInt()
                mHistoryList.add(history)

                activity!!.runOnUiThread {
                    mvpView.addHistorySuccess(history)
                }
            }
        }
    }

    fun deleteAll() {
        mExecutorService.execute {
            initHistoryList()
            getCcbDatabase().sHistoryDao().deleteAll(mHistoryList)
            mHistoryList.clear()
        }
    }

    fun delete(sHistoryTable: SHistoryTable) {
        mExecutorService.execute {
            initHistoryList()
            getCcbDatabase().sHistoryDao().delete(sHistoryTable)
            mHistoryList.remove(sHistoryTable)
            val snapshot = ArrayList(mHistoryList)

            activity!!.runOnUiThread {
                mvpView.refreshHistory(snapshot)
            }
        }
    }

    /**
     * Loads only when the list is empty, so later mutations of the cached list are kept. The table
     * comes newest first and is kept oldest first, as entries are added at the end.
     */
    private fun initHistoryList() {
        if (mHistoryList.isEmpty()) {
            mHistoryList.addAll(getCcbDatabase().sHistoryDao().getAll().asReversed())
        }
    }

    override fun releaseResource() {
        super.releaseResource()
        // Queued tasks still run, but tasks submitted after this are rejected.
        mExecutorService.shutdown()
    }
}
