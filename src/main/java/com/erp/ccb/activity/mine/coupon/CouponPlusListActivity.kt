/*
 * Shows the signed-in member's coupons in a refreshable list, where each row can expand to show a
 * horizontal strip of product images. onCreate sets the layout and toolbar, then initData attaches
 * the activity to CouponPresenter, builds the row adapter over the shared list and wires reload,
 * refresh and load-more to loadList. The presenter reports results through
 * couponMemberListSuccess, which refills list and updates the received-count label. Per-row state
 * lives on each MemberCoupon: isClick marks the one expanded row, and optimizationProduct caches
 * its products between binds until the next reload clears it.
 */
package com.erp.ccb.activity.mine.coupon

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.CouponBean
import com.velvevo.erp.ccb.CouponPresenter
import com.velvevo.erp.ccb.CouponProBean
import com.velvevo.erp.ccb.CouponView
import com.velvevo.erp.ccb.MemberCoupon
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createMsgDialog1
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.textChangeSize
import com.belteno.ccb.R

class CouponPlusListActivity : BaseActivity(), CouponView {
    private var couponPresenter: CouponPresenter = CouponPresenter()
    /**
     * Never reassigned here, so loadList always sends it as the status string "0".
     */
    private var mStatus: Int = 0
    /**
     * These five overrides only forward to the CouponView defaults and add no behaviour of their
     * own.
     */
    override fun couponDetailSuccess(pageDataBean: PageDataBean<CouponBean>) {
        super.couponDetailSuccess(pageDataBean)
    }

    override fun couponInfoSuccess(couponTotalCount: String) {
        super.couponInfoSuccess(couponTotalCount)
    }

    override fun couponListSuccess(coupconBean: MutableList<CouponBean>) {
        super.couponListSuccess(coupconBean)
    }

    override fun selectCouponFailure() {
        super.selectCouponFailure()
    }

    override fun selectCouponSuccess() {
        super.selectCouponSuccess()
    }

    /**
     * initData ends with a loadList call, and onResume calls it again, so a fresh start sends two
     * list requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_plus_list)
        toolbarStyle(1, "PLUS现金券", "PLUS失效券")
        initData()
        initListeners()
    }

    /**
     * Reloading on every resume refills the list, which also collapses any expanded row and drops
     * cached products, because couponMemberListSuccess resets them.
     */
    override fun onResume() {
        super.onResume()
        loadList()
    }

    private fun initListeners() {
        // The text of this view is later replaced with the received count in
        // couponMemberListSuccess, while a tap still opens the fixed explanatory dialog.
        findViewById<TextView>(R.id.coupon_gain).setOnClickListener {
            createMsgDialog1(this, "提示", "1.PLUS会员每月可领2张10元现金券，可领12个月，共计240元；\n2.未领取的PLUS现金券不在此账户中。", false, null, "我知道了")
        }
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            jumpNewPage(this, CouponPlusUnuseActivity::class.java)
        }
    }

    private var pageIndex = 0

    /**
     * The adapter keeps a reference to this list, so it is only changed in place with clear and
     * addAll and never reassigned.
     */
    private var list = arrayListOf<MemberCoupon>()
    private fun initData() {
        couponPresenter.attachView(this)
        val commonAdapter = object : CommonAdapter<MemberCoupon>(this, R.layout.recycler_item_plus_coupon
                , null, list) {
            override fun convert(holder: ViewHolder?, coupon: MemberCoupon?, position: Int) {
                val layout = holder?.getView<ConstraintLayout>(R.id.coupon_layout)
                val value = holder?.getView<TextView>(R.id.textView24)
                // Only a status of exactly "0" gets the active styling and the use button. Null,
                // empty or any other value falls to the greyed, disabled branch.
                if (!coupon!!.status.isNullOrEmpty() && coupon.status == "0") {    //未使用
                    layout!!.isEnabled = true
                    holder!!.setVisible(R.id.coupon_state, false)
                    holder.setVisible(R.id.coupon_detail_cl, true)
                    holder.setBackgroundRes(R.id.coupon_layout, R.drawable.coupon_unuse_bg)
                    holder.setTextColor(R.id.coupon_name, Color.parseColor("#333333"))
                    holder.setTextColor(R.id.coupon_date, Color.parseColor("#999999"))
                    holder.setTextColor(R.id.coupon_detail, Color.parseColor("#666666"))
                    // A null count leaves the label empty rather than showing the prefix with no
                    // number.
                    holder.setText(R.id.coupon_number, if (coupon.num == null) "" else "剩${coupon.num}张")
                    holder.setText(R.id.coupon_desc, if (coupon.description.isNullOrEmpty()) "" else coupon.description)
                    holder.setVisible(R.id.coupon_number, true)
                    holder.setBackgroundRes(R.id.coupon_use_state, R.drawable.shape_corner11_stroke_red_solid_white)
                    holder.setTextColorRes(R.id.coupon_use_state, R.color.colorRed)
                    holder.setOnClickListener(R.id.coupon_use_state) {
                        gotoCouponProListActivity(this@CouponPlusListActivity, coupon.productGroupId)
                    }
                } else {
                    // Disabled rows reuse the same holder views, so every view the active branch
                    // shows or colours is reset here.
                    layout!!.isEnabled = false
                    holder!!.setImageResource(R.id.coupon_state, R.drawable.coupon_used)
                    holder.setVisible(R.id.coupon_state, true)
                    holder.setVisible(R.id.coupon_detail_cl, false)
                    holder.setBackgroundRes(R.id.coupon_layout, R.drawable.coupon_other_bg)
                    holder.setTextColor(R.id.coupon_name, Color.parseColor("#BBBBBB"))
                    holder.setTextColor(R.id.coupon_date, Color.parseColor("#BBBBBB"))
                    holder.setTextColor(R.id.coupon_detail, Color.parseColor("#BBBBBB"))
                }
                holder.setText(R.id.coupon_date, "有效期至：" + coupon.endDate)
                holder.setText(R.id.coupon_name, coupon.useNote)

                // When textChangeSize reports false, the value is written through formatMoney
                // instead.
                if (!textChangeSize(value!!, coupon.value)) {
                    holder.setText(R.id.textView24, formatMoney(this@CouponPlusListActivity, coupon.value))
                }

                holder.setText(R.id.coupon_type, coupon.categoryName)

                // isClick is the only source of expanded or collapsed state, so it is applied on
                // every bind and survives view recycling.
                if (coupon.isClick) {
                    holder.setVisible(R.id.detail_info, true)
                    holder.setImageResource(R.id.coupon_detail_state, R.mipmap.coupon_close)
                } else {
                    holder.setVisible(R.id.detail_info, false)
                    holder.setImageResource(R.id.coupon_detail_state, R.mipmap.coupon_open)
                }

                // Works as an accordion. A tap on the open row collapses it, and a tap on any
                // other row clears every flag before opening that one, so at most one row is
                // expanded.
                holder.setOnClickListener(R.id.coupon_layout) {
                    if (coupon.isClick) {
                        coupon.isClick = false
                        findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
                        return@setOnClickListener
                    } else {
                        for (c in list) {
                            c.isClick = false
                        }
                        coupon.isClick = true
                        // The last row's detail opens below the visible area, so the list scrolls
                        // to keep it on screen.
                        if (position == list.size - 1) {
                            findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.smoothScrollToPosition(position)
                        }
                        findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()

                        // Products are fetched only while the cache is empty. A fetch that returns
                        // nothing stores an empty list, so the next expand asks again.
                        if (coupon.optimizationProduct.isNullOrEmpty()) {
                            if (coupon.productGroupId.isNullOrEmpty()) {
                                return@setOnClickListener
                            } else {
                                couponPresenter.couponGetPro("https://appapi.shop.example/coupon/getCouponProductListForUseRule", coupon.productGroupId, true, findViewById<VelveVoRecyclerView>(R.id.recycler)) {
                                    if (it.size == 0) {
                                        coupon.optimizationProduct = arrayListOf()
                                    } else {
                                        // The first product is appended again as an extra last
                                        // element, which the inner adapter draws as the "more"
                                        // tile. For example, 3 products become 4 entries: images
                                        // at 0 to 2 and the more icon at 3.
                                        coupon.optimizationProduct = it as ArrayList<CouponProBean>
                                        coupon.optimizationProduct.add(it[0])
                                    }
                                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }

                // A new inner adapter is built on every bind over the coupon's cached list, so its
                // contents always match the current optimizationProduct.
                val couponProRecycler = holder.getView<RecyclerView>(R.id.coupon_pro_recycler)
                val commonAdapter: CommonAdapter<CouponProBean> = object : CommonAdapter<CouponProBean>(this@CouponPlusListActivity, R.layout.recycler_item_coupon_image, PUBLIC_IMAGE_LOADER, coupon.optimizationProduct) {
                    override fun convert(holder: ViewHolder?, couponProBean: CouponProBean?, position: Int) {
                        // The last entry is always treated as the more tile, whatever product it
                        // holds, and opens the full product list for the group.
                        if (position == coupon.optimizationProduct.size - 1) {
                            holder?.setImageResource(R.id.image, R.mipmap.coupon_pro_more)
                            holder?.setItemOnClickListener {
                                gotoCouponProListActivity(this@CouponPlusListActivity, coupon.productGroupId)
                            }
                        } else {
                            holder?.initImageData(R.id.image, couponProBean!!.imgUrl)
                            holder?.setItemOnClickListener {
                                gotoProduct2Activity(this@CouponPlusListActivity, couponProBean!!.productId)
                            }
                        }
                    }
                }
                couponProRecycler?.layoutManager = LinearLayoutManager(this@CouponPlusListActivity, LinearLayoutManager.HORIZONTAL, false)
                couponProRecycler?.overScrollMode = View.OVER_SCROLL_NEVER
                couponProRecycler?.adapter = commonAdapter
            }

        }

        val recycler = findViewById<VelveVoRecyclerView>(R.id.recycler)
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        recycler.setAdapter(commonAdapter) {
            loadList(false)
        }

        recycler.networkFail.setOnReloadListener {
            loadList()
        }
        recycler.isEnabled = true
        recycler.setOnRefreshListener {
            pageIndex = 0
            loadList(false)
        }

        loadList()
    }

    private fun loadList(isShowDialog: Boolean = true) {
        // Always asks for page 0, so load-more and refresh both fetch the same first page.
        couponPresenter.couponMemberList("https://appapi.shop.example/coupon/getUnUsedVipCouponList", "" + mStatus, 0, isShowDialog)
    }

    /**
     * Replaces the whole list instead of appending, matching the single-page request in loadList.
     */
    override fun couponMemberListSuccess(coupconList: MutableList<MemberCoupon>) {
        super.couponMemberListSuccess(coupconList)
        list.clear()
        list.addAll(coupconList)

        var has = 0
        for (memberCoupon in list) {
            // Only coupons with status "0" are counted. For example, two such coupons with num "2"
            // and "1" give 3.
            if (memberCoupon.status != null && memberCoupon.status is String && memberCoupon.status == "0") {
                // num must be a decimal integer string for these coupons, or parseInt throws.
                has += Integer.parseInt(memberCoupon.num)
            }
            // Clearing the cache makes an expanded row fetch its products again after each reload.
            memberCoupon.optimizationProduct = arrayListOf()
        }
        findViewById<TextView>(R.id.coupon_gain).text = "已领取" + has + "张"
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }
}
