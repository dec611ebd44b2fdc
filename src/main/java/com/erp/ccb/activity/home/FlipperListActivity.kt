/*
 * Shows a refreshable news list headed by one fixed ad row. onCreate seeds the list with that ad
 * entry, then builds the adapter over the same list, attaches the presenter and requests data. The
 * presenter answers through flipperListSuccess, which drops every entry after the first, appends
 * one list entry per bean and refreshes the recycler.
 */
package com.erp.ccb.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.erp.ccb.FlipperBean
import com.velvevo.erp.ccb.FlipperPresenter
import com.velvevo.erp.ccb.FlipperView
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_flipper_list.*

/**
 * 资讯列表
 *
 */
class FlipperListActivity : BaseActivity(), FlipperView {

    private lateinit var adapter: FlipperRecyclerAdapter
    private var list = ArrayList<FlipperRecyclerItemEntity>()

    private val flipperPresenter = FlipperPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flipper_list)
        // initList must run before initData so the ad entry is already at index 0 when the adapter
        // and the first load use the list.
        initList()
        initData()
        initListeners()

    }

    private fun initData() {
        initToolBarColor("#CCCCCC")
        flipperPresenter.attachView(this)
        adapter = FlipperRecyclerAdapter(this, list, PUBLIC_IMAGE_LOADER)
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.setAdapter(adapter)
        recycler.isEnabled = true
        recycler.setOnRefreshListener {
            // Pull-to-refresh reloads without the progress dialog, while the first load uses the
            // default and shows it.
            loadProduct(false)
        }
        loadProduct()
    }

    fun loadProduct(isShowDialog: Boolean = true) {
        flipperPresenter.flipperList("http://appapi.shop.example/article/list/", Int.MAX_VALUE, isShowDialog)
    }

    //监听事件====================================================================================
    private fun initListeners() {
        cart_back.setOnClickListener {
            //按返回箭头
            clickBack()
        }
    }

    //初始化item==================================================================================
    private fun initList() {
        list.add(FlipperRecyclerItemEntity(FLIPPER_VIEW_TYPE_AD,R.mipmap.control_ap_bg,"首页轮播"))
    }

    //列表数据回调================================================================================
    override fun flipperListSuccess(flipperList: List<FlipperBean>) {
        clearPreProduct()
        if (flipperList.isNotEmpty()) {
            for (flipperBean in flipperList) {
                LogUtil_d("flipperListSuccess","=======imageUrl:"+flipperBean.imageUrl)
                list.add(FlipperRecyclerItemEntity(type = FLIPPER_VIEW_TYPE_LIST, name = "咨询列表", any = flipperBean))
            }
        }
        recycler.resetRTCondition()
        recycler.notifyDataSetChanged()
    }

    // 保留第一项（轮播），移除其余列表项
    private fun clearPreProduct() {
        // Removes from the end so the lower indices stay valid: with four entries it removes 3, 2
        // and 1 and keeps 0, and with only the ad entry the range is empty.
        for (lastIndex in list.lastIndex downTo 1) {
            list.removeAt(lastIndex)
        }
    }

    //详情页回调==============================================================================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the detail page opened from a list row, and an OK result coming back
        // from it closes this list too.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
