/*
 * Lets the user pick coupons for a cart, or shows the coupons already used on an order; which one
 * depends on whether the "orderStatus" extra is empty. In pick mode, loadList asks
 * couponSelectList for the coupons that fit the product ids and the current coupon ids. The reply
 * rebuilds both the list and the set of selected ids, and fills the summary line. Each checkbox
 * toggle edits that set and reloads, so the server's answer decides what ends up selected. In
 * order mode the list comes from the order detail and is read-only. The back key, the toolbar back
 * and the commit button all go through returnOrderDetail, which hands back the new id string.
 */
package com.erp.ccb.activity.mine.coupon

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CouponBean
import com.velvevo.erp.ccb.CouponPresenter
import com.velvevo.erp.ccb.CouponView
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.pub.util.finishAndAnimation
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_coupon_select.*

const val BUNDLE_COUPON_IS_FROM_DELIVERY = "isFromDeliveryOrderDetailActivity"

/**
 * Title:选择优惠券页面
 */
class CouponSelectActivity : BaseActivity(), CouponView, DeliveryOrderView {
    /**
     * In order mode, picks the supplier order-detail endpoint over the normal one.
     */
    private var isFromDeliveryOrderDetailActivity: Boolean = false
    private var mPageIndex = 0
    internal var list = ArrayList<CouponBean>()
    /**
     * Ids of the coupons currently checked. It is rebuilt from the server's "0" flags on each load
     * and edited by checkbox toggles.
     */
    internal val set = HashSet<String>()
    /**
     * Empty means pick mode; any other value means the read-only order mode.
     */
    internal var status = ""
    //商品id
    private var ids = ""
    //订单id
    private var orderId = ""
    /**
     * Coupon ids the caller passed in, kept to decide at exit whether a result is returned.
     */
    private var originalCouponIds = ""

    /**
     * Comma-joined ids of the current selection. It starts equal to originalCouponIds and is
     * rebuilt from set on exit.
     */
    private var couponIds = ""
    private var couponPresenter: CouponPresenter = CouponPresenter()
    private val deliveryOrderPresenter = DeliveryOrderPresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_select)
        // The !! throws if the extra is absent, so the empty checks below only separate an empty
        // string from a real status.
        status = intent.getStringExtra("orderStatus")!!
        toolbarStyle(0, if (status.isNullOrEmpty()) "可用优惠券" else "已用优惠券")
        initData()
        initListeners()
    }

    private fun initData() {
        couponPresenter.attachView(this)
        deliveryOrderPresenter.attachView(this)
        // This literal key equals BUNDLE_COUPON_IS_FROM_DELIVERY.
        isFromDeliveryOrderDetailActivity = intent.getBooleanExtra("isFromDeliveryOrderDetailActivity", false)
        ids = intent.getStringExtra("ids")!!
        orderId = intent.getStringExtra("id")!!
        originalCouponIds = intent.getStringExtra("couponIds")!!
        couponIds = originalCouponIds
        // Order mode hides the bottom bar holding the summary and the commit button.
        if (!status.isNullOrEmpty()) coupon_bottom.visibility = View.GONE

        val couponAdapter = object : CommonAdapter<CouponBean>(this, R.layout.recycler_item_select_coupon, null, list) {
            override fun convert(holder: ViewHolder?, conpon: CouponBean?, position: Int) {
                val layout = holder!!.getView(R.id.coupon_layout) as ConstraintLayout
                val date = holder.getView(R.id.coupon_date) as TextView
                val name = holder.getView(R.id.coupon_name) as TextView
                val detail = holder.getView(R.id.coupon_detail) as TextView
                val select = holder.getView(R.id.coupon_select) as VelveVoImageState

                holder.setText(R.id.coupon_date, "有效期至：" + conpon!!.endDate)
                holder.setText(R.id.coupon_name, conpon.useNote)
                holder.setText(R.id.textView24, formatMoney(this@CouponSelectActivity, conpon.value))
                holder.setText(R.id.coupon_type, conpon.categoryName)
                holder.setText(R.id.coupon_detail, conpon.description)
                // selected "0" draws an active, checked coupon, and "1" an active, unchecked one.
                // Any other value, for example "2", gets grey colours and a disabled checkbox.
                if (conpon.selected == "0" || conpon.selected == "1") {
                    layout.setBackgroundResource(R.drawable.coupon_unuse_bg)
                    date.setTextColor(this@CouponSelectActivity.resources.getColor(R.color.tv_text_9))
                    name.setTextColor(this@CouponSelectActivity.resources.getColor(R.color.tv_text_3))
                    detail.setTextColor(Color.parseColor("#F7B62D"))
                    select.setNoCheckedDrawable(R.mipmap.pay_select_default)
                    if (conpon.selected == "0") {
                        select.setCheck(true)
                        select.isEnabled = true
                    } else {
                        select.setCheck(false)
                        select.isEnabled = true
                    }
                } else {
                    layout.setBackgroundResource(R.drawable.coupon_other_bg)
                    date.setTextColor(this@CouponSelectActivity.resources.getColor(R.color.customer_gray_1))
                    name.setTextColor(this@CouponSelectActivity.resources.getColor(R.color.customer_gray_1))
                    detail.setTextColor(this@CouponSelectActivity.resources.getColor(R.color.customer_gray_1))
                    select.setNoCheckedDrawable(R.mipmap.pay_un_select)
                    select?.setCheck(false)
                    select.isEnabled = false
                }
                // A toggle only edits set and re-requests the list. updateView then rebuilds set
                // from the reply, so the server's flags, not this click, decide the final checked
                // state.
                select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
                    override fun onCheckedChanged(checked: Boolean) {
                        if (checked) {
                            set.add(conpon.id)
                        } else {
                            set.remove(conpon.id)
                        }
                        try {
                            var _couponIds = ""
                            // Joins the ids with commas in the set's iteration order. A set
                            // holding a and b gives "a,b", and an empty set gives "" because 0..-1
                            // is an empty range.
                            for (i in 0..set.toList().size - 1) {
                                _couponIds += set.toList()[i]
                                if (i != set.toList().lastIndex) {
                                    _couponIds += ","
                                }
                            }
                            loadList(couponIds = _couponIds)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                // isClick marks the coupon whose details are expanded, and the arrow icon follows
                // it.
                if (conpon.isClick) {
                    holder.setVisible(R.id.detail_info, true)
                    holder.setImageResource(R.id.coupon_detail_state, R.mipmap.coupon_close)
                } else {
                    holder.setVisible(R.id.detail_info, false)
                    holder.setImageResource(R.id.coupon_detail_state, R.mipmap.coupon_open)
                }
                holder.setOnClickListener(R.id.coupon_layout, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (conpon.isClick) {//点击后逻辑
                            conpon.isClick = false
                            recycler.updateData()
                        } else {
                            // Collapses every other coupon first, so at most one shows its
                            // details.
                            for (conponBean in list) {
                                conponBean.isClick = false
                            }
                            conpon.isClick = true
                            // On the last row, scrolls to that row so the newly opened details
                            // come into view.
                            if (position == list.size - 1) {
                                recycler.recyclerView.smoothScrollToPosition(position)
                            }
                            recycler.updateData()
                        }

                    }
                })
                // Order mode hides the checkbox after the state above was applied.
                if (!status.isNullOrEmpty()) {
                    select.isEnabled = false
                    select.visibility = View.GONE
                }
            }
        }
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        // Load-more, retry and refresh all request with the ids the page was opened with, not the
        // current selection.
        recycler.setAdapter(couponAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadList(false, couponIds = originalCouponIds)
            }
        })
        recycler.networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                loadList(couponIds = originalCouponIds)
            }
        })
        recycler.setEnabled(true)
        recycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadList(false, couponIds = originalCouponIds)
            }
        })
        // couponIds still equals originalCouponIds at this point.
        loadList(true, couponIds = couponIds)
    }

    private fun initListeners() {
        coupon_commit.setOnClickListener { returnOrderDetail() }
    }

    /**
     * The couponIds argument defaults to an empty string when omitted.
     */
    fun loadList(isShowDialog: Boolean = true, couponIds: String = "") {
        if (status.isNullOrEmpty()) {
            // updateView must run before calculateCoupon, because the summary reads set.size,
            // which updateView rebuilds.
            couponPresenter.couponSelectList("http://api.store.example/cart/selectcouponlist", ids, couponIds, isShowDialog = isShowDialog) { coupons, totalCouponDiscountAmount ->
                updateView(coupons)
                calculateCoupon(formatMoney(this@CouponSelectActivity, totalCouponDiscountAmount))
            }
        } else {
            // Order mode reads the coupons from the order detail and leaves the summary untouched.
            val urlDelivery = if (isFromDeliveryOrderDetailActivity) "http://api.store.example/order/supplier/detail/" else "http://api.store.example/order/detail/"
            deliveryOrderPresenter.orderDetail(urlDelivery, orderId, isShowDialog = isShowDialog) {
                updateView(it.couponList)
            }
        }
    }

    private fun updateView(coupons: List<CouponBean>) {
        // Both collections are cleared before refilling, so a reply replaces the previous contents
        // instead of adding to them.
        set.clear()
        list.clear()
        if (!coupons.isEmpty()) {
            list.addAll(coupons)
            for (couponBean in coupons) {
                if ("0" == couponBean.selected) {
                    set.add(couponBean.id)
                }
            }
        } else {
            // An empty reply hides the bottom bar, and nothing in this class shows it again.
            coupon_bottom.visibility = View.GONE
        }
        recycler.notifyDataSetChanged()
    }

    private fun calculateCoupon(amountAll: String) {
        // Shows the number of checked coupons and the formatted total, both in red and bold.
        val str = Html.fromHtml("<font>已选中</font><strong><font size=\"3\" color=\"red\">${set.size}</font></strong><font>张，可抵用</font>"
                + "<strong><font size=\"3\" color=\"red\">$amountAll</font></strong>")
        coupon_description.text = str
    }

    /**
     * The back key goes through returnOrderDetail, which finishes the activity, then returns
     * false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnOrderDetail()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun clickBack() {
        returnOrderDetail()
    }

    /**
     * Rebuilds couponIds from set with the same comma join. RESULT_OK with "couponIds" is set only
     * when that string differs from originalCouponIds; otherwise the caller gets the default
     * RESULT_CANCELED.
     */
    private fun returnOrderDetail() {
        couponIds = ""
        for (i in 0..set.toList().size - 1) {
            couponIds += set.toList()[i]
            if (i != set.toList().lastIndex) {
                couponIds += ","
            }
        }
        if (couponIds != originalCouponIds) {
            val intent = Intent()
            intent.putExtra("couponIds", couponIds)
            setResult(Activity.RESULT_OK, intent)
        }
        finishAndAnimation()
    }
}
