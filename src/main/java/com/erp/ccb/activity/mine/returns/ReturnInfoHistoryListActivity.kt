/*
 * Shows the negotiation history of one return as a single-column list. onCreate reads the return
 * id from the intent. doTimeTask attaches the presenter, builds an adapter over the shared list,
 * wires the refresh and reload listeners, and starts the first load. Each load passes the
 * presenter's result to a callback that replaces the list's contents in place and tells the
 * recycler to redraw, so the adapter always sees the latest data.
 */
package com.erp.ccb.activity.mine.returns

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.ReturnInfo
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_return_history_list.*

class ReturnInfoHistoryListActivity : BaseActivity(), ReturnView {

    // Requests go through this presenter only after doTimeTask attaches it to this view.
    private val mReturnPresenter = ReturnPresenter()

    // Every history request sends this id, so it must be set before loadList runs.
    private var returnId = ""

    // The adapter holds this same instance, so loads change its contents in place and never
    // replace it.
    private val list = ArrayList<ReturnInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_history_list)
        toolbarStyle(0, title = "协商历史")
        // The return id extra is required: `!!` throws if it is missing.
        returnId = intent.getStringExtra("returnId")!!
    }

    override fun doTimeTask() {
        mReturnPresenter.attachView(this)
        // The adapter binds rows from the shared list, which starts empty until the first load
        // finishes.
        val adapter = object : CommonAdapter<ReturnInfo>(this@ReturnInfoHistoryListActivity, R.layout.recycler_item_return_history_info, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: ReturnInfo?, position: Int) {
                holder?.setText(R.id.apply_name, t!!.name)
                holder?.setText(R.id.return_remark, t!!.remark)
                holder?.setText(R.id.return_content, t!!.content)

                holder?.setText(R.id.return_update_time, t!!.processTime)

                // Rows with type "2" get the applicant label and a description label chosen by
                // processType. All other rows get the handler label and the opinion label.
                if (t!!.type == "2") {
                    // Views are recycled, so both content views are made visible on every bind.
                    // Otherwise a row once hidden by processType "3" would stay hidden when
                    // reused.
                    holder?.setVisible(R.id.return_content_tv, true)
                    holder?.setVisible(R.id.return_content, true)
                    // For example, processType "2" gives the return-description label. "3" hides
                    // the content views and gives an empty label. Values that match no branch fall
                    // back to the refund label.
                    val des = when (t.processType) {
                        "1" -> {
                            "退款说明："
                        }
                        "2" -> {
                            "退货说明："
                        }
                        "3" -> {
                            holder?.setVisible(R.id.return_content_tv, false)
                            holder?.setVisible(R.id.return_content, false)
                            ""
                        }
                        else -> "退款说明"
                    }

                    holder?.setText(R.id.apply_name_tv, "申请人：")
                    holder?.setText(R.id.return_content_tv, des)
                } else {
                    holder?.setVisible(R.id.return_content_tv, true)
                    holder?.setVisible(R.id.return_content, true)
                    holder?.setText(R.id.apply_name_tv, "处理人：")
                    holder?.setText(R.id.return_content_tv, "处理意见：")
                }
            }
        }

        // A span count of 1 makes the grid act as a plain vertical list.
        recycler.recyclerView.layoutManager = GridLayoutManager(this@ReturnInfoHistoryListActivity, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        // The callback given to the recycler reloads without the loading dialog.
        recycler.setAdapter(adapter) {
            loadList(false)
        }
        recycler.isEnabled = true
        recycler.setOnRefreshListener {
            loadList(false)
        }

        // Reloading after a network failure uses the default and shows the dialog.
        recycler.networkFail.setOnReloadListener {
            loadList()
        }

        loadList()
    }

    private fun loadList(isShowDialog: Boolean = true) {
        // The isDelOrder extra picks which of the two history endpoints is queried.
        val url = if (intent.getBooleanExtra("isDelOrder", false)) {
            "http://api.returns.example/salesReturn/oc/dc/operate/history"
        } else {
            "http://api.returns.example/salesReturn/returnHistory/"
        }
        mReturnPresenter.returnHistoryList(url, returnId, isShowDialog) {
            // The list is cleared before adding, so repeated refreshes replace entries rather than
            // duplicate them.
            list.clear()
            list.addAll(it)
            recycler.notifyDataSetChanged()
        }
    }

}
