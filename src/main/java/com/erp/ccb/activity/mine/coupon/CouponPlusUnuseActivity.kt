/*
 * Shows a single-column list of coupons fetched from one endpoint through CouponPresenter.
 * Pull-to-refresh, load-more and network retry all call loadList. The activity attaches itself as
 * the presenter's view before the first load. couponListSuccess then refills the shared list in
 * place and notifies the recycler. The adapter, built over that same list, binds each coupon's end
 * date, note, amount and category into a row.
 */
package com.erp.ccb.activity.mine.coupon

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CouponBean
import com.velvevo.erp.ccb.CouponPresenter
import com.velvevo.erp.ccb.CouponView
import com.velvevo.erp.ccb.CouponProBean
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.textChangeSize
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_coupon_plus_un_use.*

/**
 * 身份plus失效完可用券
 */
class CouponPlusUnuseActivity : BaseActivity(), CouponView {

    private var mStatus = 0
    private var pageIndex = 0
    private var couponPresenter: CouponPresenter = CouponPresenter()
    // Backing list shared with the adapter. It is cleared and refilled in place, never reassigned,
    // so the adapter keeps seeing the current data.
    private var list: ArrayList<CouponBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_plus_un_use)
        toolbarStyle(
            1,
            "PLUS失效券"
        )
        initData()
    }

    private fun initData() {
        couponPresenter.attachView(this)
        val adapter = object : CommonAdapter<CouponBean>(
            this,
            R.layout.recycler_item_plus_unuse_coupon,
            null, list
        ) {
            override fun convert(holder: ViewHolder?, t: CouponBean?, position: Int) {
                val couponAmount = holder?.getView(R.id.textView24) as TextView?
                holder!!.setText(
                    R.id.coupon_date,
                    "有效期至：${t!!.endDate}"
                )
                holder.setText(
                    R.id.coupon_name,
                    t.useNote
                )
                // A null or empty value leaves the amount view as it was bound before. Otherwise
                // textChangeSize gets the first try, and only when it returns false does the view
                // get formatMoney of the value.
                if (!t.value.isNullOrEmpty()) {
                    if (!textChangeSize(
                            couponAmount!!,
                            t.value
                        )
                    ) {
                        holder.setText(R.id.textView24, formatMoney(t.value))
                    }
                }

                holder.setText(R.id.coupon_type, t.categoryName)
            }
        }
        // Span count 1 makes the grid a plain one-column list.
        val layoutManager = GridLayoutManager(
            this,
            1
        )
        recycler.recyclerView.layoutManager = layoutManager
        val dd = SpaceGridLayoutDecoration(includeEdge = false)
        recycler.recyclerView.addItemDecoration(dd)
        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadList(false)
            }
        })
        recycler.networkFail.setOnReloadListener { loadList() }
        recycler.isEnabled = true
        recycler.setOnRefreshListener {
            pageIndex = 0
            loadList(false)
        }
        loadList()
    }

    private fun loadList(isShowDialog: Boolean = true) {
        // mStatus is sent as a string, so the initial 0 goes out as "0".
        couponPresenter.couponList(
            "http://appapi.shop.example/coupon/getOverTimeVipCouponList", mStatus.toString())
    }

    override fun couponListSuccess(coupconList: List<CouponBean>) {
        super.couponListSuccess(coupconList)
        // Each response replaces the whole list rather than appending to it.
        list.clear()
        list.addAll(coupconList)
        // Every coupon gets a new empty product list, replacing whatever the response carried.
        for (couponBean in list){
            val optimizationProduct = ArrayList<CouponProBean>()
            couponBean.optimizationProduct = optimizationProduct
        }
        recycler.notifyDataSetChanged()
    }
}
