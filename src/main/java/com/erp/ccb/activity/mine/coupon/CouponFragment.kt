/*
 * Shows one tab of the user's coupons, taking the tab from the "status" fragment argument and
 * asking CouponPresenter for that status's coupon list, plus a total count for statuses 0 and 3.
 * Results come back through the CouponView callbacks, which refill the shared list that the outer
 * adapter binds. Each row can be expanded like an accordion. Expanding a row fetches the coupon's
 * products into the bean's optimizationProduct, and a nested horizontal adapter draws them with a
 * trailing "more" tile. The presenter, recycler, adapters and listeners are all wired in
 * onActivityCreated.
 */
package com.erp.ccb.activity.mine.coupon

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CouponBean
import com.velvevo.erp.ccb.CouponPresenter
import com.velvevo.erp.ccb.CouponProBean
import com.velvevo.erp.ccb.CouponView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.textChangeSize
import com.belteno.ccb.R

class CouponFragment : VelveVoFragment(), CouponView {
    private var isGain: Boolean = false
    /**
     * Used by loadList and the row click handlers; onActivityCreated attaches this fragment to it
     * as the view.
     */
    var couponPresenter = CouponPresenter()
    /**
     * Set to 0 before each first-page load and on pull-to-refresh.
     */
    private var pageIndex = 0
    /**
     * Sets the row styling branch in convert, the request parameter in loadList and the tab that
     * couponInfoSuccess updates; it stays -1 until the argument has been read.
     */
    var mStatus = -1    //0可用优惠 1已使用 2以过期 3可领取
    /**
     * The fragment owns this list and hands it to the outer adapter by reference, so
     * couponListSuccess refills it in place rather than replacing it; the beans also carry the
     * per-row UI flags isClick and isGain.
     */
    var list = ArrayList<CouponBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun lazyLoad() {
        // Both load entry points read the tab status from the arguments, which must be present
        // because !! throws otherwise, and restart from the first page.
        mStatus = arguments!!.getInt("status")
        pageIndex = 0
        loadList()
    }

    override fun anyLoad() {
        mStatus = arguments!!.getInt("status")
        pageIndex = 0
        loadList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupon, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attached before the adapter and listeners below, whose callbacks call into the
        // presenter.
        couponPresenter.attachView(this)
        // Outer adapter for the CouponBean rows; it reads mStatus at bind time, so every row in
        // this fragment takes the same styling branch.
        val mAdapter = object :
            CommonAdapter<CouponBean>(velveVoActivity, R.layout.recycler_item_coupon, null, list) {

            override fun convert(holder: ViewHolder?, t: CouponBean?, position: Int) {
                val couponLayout = holder?.getView(R.id.coupon_layout) as ConstraintLayout?
                val couponPrice = holder?.getView(R.id.textView24) as TextView?

                when (mStatus) {
                    // Used and expired coupons: the row is disabled, the stamp image shows which
                    // of the two states applies, the details block is hidden and the texts are
                    // greyed.
                    1, 2 -> {
                        couponLayout!!.isEnabled = false
                        if (mStatus == 1) {
                            holder!!.setImageResource(R.id.coupon_state, R.drawable.coupon_used)
                        } else {
                            holder!!.setImageResource(R.id.coupon_state, R.drawable.coupon_expired)
                        }
                        holder.setVisible(R.id.coupon_state, true)
                        holder.setVisible(R.id.coupon_detail_cl, false)
                        holder.setBackgroundRes(R.id.coupon_layout, R.drawable.coupon_other_bg)
                        holder.setTextColor(R.id.coupon_name, Color.parseColor("#BBBBBB"))
                        holder.setTextColor(R.id.coupon_date, Color.parseColor("#BBBBBB"))
                        holder.setTextColor(R.id.coupon_detail, Color.parseColor("#BBBBBB"))
                    }
                    else -> {
                        // Any other status, including 0 and 3, enables the row and shows the
                        // details block with the remaining count and the description; a null or
                        // empty description is shown as an empty string.
                        couponLayout!!.isEnabled = true
                        holder!!.setVisible(R.id.coupon_detail_cl, true)
                        holder.setText(R.id.coupon_number, "剩${t!!.num}张")
                        holder.setText(
                            R.id.coupon_detail,
                            if (t.description.isNullOrEmpty()) "" else t.description
                        )
                        if (mStatus == 3) { //可领取
                            holder.setVisible(R.id.coupon_number, false)
                            // isGain picks the button look: a claimed coupon gets the outlined use
                            // button, an unclaimed one the solid claim button.
                            if (t.isGain) {
                                holder.setBackgroundRes(
                                    R.id.coupon_use_state,
                                    R.drawable.shape_corner11_stroke_red_solid_white
                                )
                                holder.setTextColorRes(R.id.coupon_use_state, R.color.colorRed)
                                holder.setText(R.id.coupon_use_state, "去使用")
                            } else {
                                holder.setBackgroundRes(
                                    R.id.coupon_use_state,
                                    R.drawable.shape_corner11_solid_red
                                )
                                holder.setTextColorRes(R.id.coupon_use_state, R.color.white)
                                holder.setText(R.id.coupon_use_state, "立即领取")
                            }
                            holder.setOnClickListener(R.id.coupon_use_state, object :
                                View.OnClickListener {
                                override fun onClick(v: View) {
                                    if (t.isGain) {
                                        gotoCouponProListActivity(velveVoActivity, t.productGroupId)
                                    } else {
                                        // Claiming goes through the presenter, and its callback
                                        // marks the bean as claimed and rebinds, so the same
                                        // button switches to the outlined use style and its next
                                        // tap opens the product list.
                                        couponPresenter.couponGain(
                                            "http://api.example/coupon/getCoupon/",
                                            t.id,
                                            true,
                                            requireView().findViewById(R.id.recycler)
                                        ) {
                                            t.isGain = true
                                            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                                                .notifyDataSetChanged()
                                        }
                                    }
                                }
                            })
                        } else {    // 可使用
                            // Status 0, and any status not handled above, shows the count and
                            // always offers the use button, which opens the coupon's product
                            // group.
                            holder.setVisible(R.id.coupon_number, true)
                            holder.setBackgroundRes(
                                R.id.coupon_use_state,
                                R.drawable.shape_corner11_stroke_red_solid_white
                            )
                            holder.setTextColorRes(R.id.coupon_use_state, R.color.colorRed)
                            holder.setText(R.id.coupon_use_state, "去使用")
                            holder.setOnClickListener(R.id.coupon_use_state, object :
                                View.OnClickListener {
                                override fun onClick(v: View) {
                                    gotoCouponProListActivity(velveVoActivity, t.productGroupId)
                                }
                            })
                        }
                    }
                }
                // Only the claimable tab labels the end date as a deadline; every other tab labels
                // it as the validity limit.
                if (mStatus == 3) {
                    holder.setText(R.id.coupon_date, "截止日期：${t!!.endDate}")
                } else {
                    holder.setText(R.id.coupon_date, "有效期至：${t!!.endDate}")
                }

                holder.setText(R.id.coupon_name, t.useNote)
                // When textChangeSize returns false, the price view falls back to the text from
                // formatMoney.
                if (!textChangeSize(couponPrice!!, t.value)) {
                    holder.setText(R.id.textView24, formatMoney(velveVoActivity, t.value))
                }
                holder.setText(R.id.coupon_type, t.categoryName)

                // isClick controls whether the detail section is shown and whether the arrow image
                // shows the open or the close state.
                if (t.isClick) {
                    holder.setVisible(R.id.detail_info, true)
                    holder.setImageResource(R.id.coupon_detail_state, R.mipmap.coupon_close)
                } else {
                    holder.setVisible(R.id.detail_info, false)
                    holder.setImageResource(R.id.coupon_detail_state, R.mipmap.coupon_open)
                }

                // Tapping a row works like an accordion: an expanded row collapses, while a
                // collapsed row first clears isClick on every item, so at most one row is
                // expanded, and then expands itself.
                holder.setOnClickListener(R.id.coupon_layout, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (t.isClick) {
                            t.isClick = false
                            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                                .updateData()
                        } else {
                            for (item in list) {
                                item.isClick = false
                            }
                            t.isClick = true
                            // Only the last row is scrolled to, so that its newly shown details
                            // can come into view.
                            if ((position) == list.size - 1) {
                                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                                    .getRecyclerView().smoothScrollToPosition(position)
                            }
                            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()

                            // Products are fetched only while the cached list is null or empty. A
                            // non-empty result stays cached, but an empty result is stored as an
                            // empty list, so the next expand fetches again.
                            if (t.optimizationProduct == null || t.optimizationProduct.size == 0) {
                                couponPresenter.couponGetPro(
                                    "http://api.example/coupon/getCouponProductListForUseRule",
                                    t.productGroupId,
                                    true,
                                    requireView().findViewById(R.id.recycler)
                                ) {
                                    if (it.size == 0) {
                                        t.optimizationProduct = ArrayList()
                                    } else {
                                        // Example: three returned products become a list of four,
                                        // where index 3 repeats the first bean and the nested
                                        // adapter draws it as the more tile.
                                        t.optimizationProduct = it as ArrayList<CouponProBean>
                                        // The extra trailing item is rendered as the "more" entry
                                        t.optimizationProduct.add(it[0])
                                    }

                                    // Rebinding the whole list passes the new product list to this
                                    // row's nested adapter, because that adapter is rebuilt from
                                    // t.optimizationProduct on every bind.
                                    requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                                        .notifyDataSetChanged()
                                }
                            }

                        }
                    }
                })

                // A new nested adapter is built on every bind over the bean's current product
                // list. With an empty list nothing is shown, and the last-position check below
                // never matches.
                val proRecycler = holder.getView(R.id.coupon_pro_recycler) as RecyclerView?
                val lAdapter = object : CommonAdapter<CouponProBean>(
                    velveVoActivity,
                    R.layout.recycler_item_coupon_image,
                    PUBLIC_IMAGE_LOADER,
                    t.optimizationProduct
                ) {
                    override fun convert(
                        holder: ViewHolder?,
                        couponProBean: CouponProBean?,
                        position: Int
                    ) {
                        // The last position is always treated as the more tile, whatever bean sits
                        // there, and it opens the full product list for the coupon's group.
                        if (position == t.optimizationProduct.size - 1) {
                            holder?.setImageResource(R.id.image, R.mipmap.coupon_pro_more)
                            holder?.setItemOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    gotoCouponProListActivity(velveVoActivity, t.productGroupId)
                                }
                            })
                        } else {
                            holder?.initImageData(R.id.image, couponProBean!!.imgUrl)
                            holder?.setItemOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // A missing serviceType or type "2" opens the plain product
                                    // page. Any other type opens the direct detail page with the
                                    // supplier, passing "service" when isService is set and an
                                    // empty string otherwise.
                                    if (couponProBean!!.serviceType == null || couponProBean.serviceType == "2") {
                                        gotoProduct2Activity(
                                            velveVoActivity,
                                            couponProBean.productId
                                        )
                                    } else {
                                        gotoDirectProDetail2Activity(
                                            velveVoActivity,
                                            couponProBean.productId,
                                            couponProBean.supplierId,
                                            if (couponProBean.isService) "service" else ""
                                        )
                                    }


                                }
                            })
                        }
                    }
                }

                // Each row holds a horizontal strip of product images with overscroll effects
                // turned off.
                proRecycler?.layoutManager =
                    LinearLayoutManager(velveVoActivity, LinearLayoutManager.HORIZONTAL, false)
                proRecycler?.overScrollMode = View.OVER_SCROLL_NEVER
                proRecycler?.adapter = lAdapter
            }
        }

        // A grid with one span lays the coupons out in a single column, and the decoration below
        // adds zero spacing.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(velveVoActivity, 1)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .getRecyclerView().layoutManager = layoutManager
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .getRecyclerView().addItemDecoration(
                SpaceGridLayoutDecoration(
                    0F,
                    false, false, false, false
                )
            )

        // Load-more calls loadList(false), and the network-failure reload below calls it with its
        // default argument.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .setAdapter(mAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadList(false)
                }

            })

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .getNetworkFail().setOnReloadListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    loadList()
                }
            })
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).emptyView
            .setImageResource(R.mipmap.base_empty_invoice)

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh resets to the first page before reloading.
                    pageIndex = 0
                    loadList(false)
                }
            })
    }


    /**
     * Sends the coupon-list request with the status as a string. For statuses 3 and 0 it also
     * requests the total count shown on the tab.
     */
    private fun loadList(isShowDialog: Boolean = true) {
        couponPresenter.couponList("http://api.example/coupon/list/", "" + mStatus)
        if (mStatus == 3 || mStatus == 0) {
            couponPresenter.couponInfo("http://api.example/coupon/couponInfo")
        }
    }

    /**
     * Replaces the list contents in place so the adapter's reference stays valid. It then gives
     * every bean a new empty product list, so an expanded row fetches its products again after
     * each load.
     */
    override fun couponListSuccess(coupconList: MutableList<CouponBean>) {
        super.couponListSuccess(coupconList)
        list.clear()
        list.addAll(coupconList)
        for (item in list) {
            item.optimizationProduct = ArrayList<CouponProBean>()
        }
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

    override fun couponInfoSuccess(couponTotalCount: String) {
        // The host must be a CouponListActivity, because the cast throws otherwise; the count goes
        // to the tab that matches mStatus.
        super.couponInfoSuccess(couponTotalCount)
        (velveVoActivity as CouponListActivity).changeTabText(mStatus, couponTotalCount)
    }

}
