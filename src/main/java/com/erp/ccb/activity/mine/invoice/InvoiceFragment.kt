/*
 * Shows one page of coupon cards for a single status, read from the Int "status" argument, in a
 * pull-to-refresh list. lazyLoad or anyLoad reads that status and calls loadList. loadList asks
 * InvoicePresenter for the items, refills the list the adapter reads and then notifies the
 * recycler. The adapter's convert picks each card's look from mStatus: 1 and 2 are greyed and
 * disabled, 3 gets a claim or use button per item, and any other value shows a remaining count
 * with a use button. Load-more, the network-failure reload button and swipe refresh all lead back
 * to loadList.
 */
package com.erp.ccb.activity.mine.invoice

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CouponBean
import com.velvevo.erp.ccb.InvoicePresenter
import com.velvevo.pub.VelveVoFragment
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_coupon.view.*

class InvoiceFragment : VelveVoFragment() {

    private var isGain = false
    private var pageIndex = 0
    // Coupon status for this page, -1 until lazyLoad or anyLoad reads the argument; the same value
    // is sent with the list request as a string.
    private var mStatus = -1
    private var invoicePresenter: InvoicePresenter = InvoicePresenter()
    // Handed to the adapter once, so loadList changes its contents in place and the adapter keeps
    // reading the same instance.
    private var list = ArrayList<CouponBean>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun lazyLoad() {
        // Arguments must be set before the fragment loads or !! throws; InvoiceManagerActivity
        // sets them when it creates each page.
        mStatus = arguments!!.getInt("status")
        pageIndex = 0
        loadList()
    }

    override fun anyLoad() {
        // Does the same reset as lazyLoad: it goes back to the first page and reads the status
        // from the arguments again.
        mStatus = arguments!!.getInt("status")
        pageIndex = 0
        loadList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so no layout params from a container are applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_coupon, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter gets this fragment as its view before the load triggers below are set.
        invoicePresenter.attachView(this)
        val adapter = object :
            CommonAdapter<CouponBean>(activity, R.layout.recycler_item_coupon, null, list) {
            override fun convert(holder: ViewHolder?, t: CouponBean?, position: Int) {
                val layout = holder?.getView<ConstraintLayout>(R.id.coupon_layout)
                val detail = holder?.getView<TextView>(R.id.textView24)
                // mStatus is fixed for the whole fragment, so every card on one page takes the
                // same branch.
                when (mStatus) {
                    // 1: used, 2: expired; both are shown greyed out and disabled
                    1, 2 -> {
                        layout!!.isEnabled = false
                        if (mStatus == 1)
                            holder!!.setImageResource(
                                R.id.coupon_state,
                                R.drawable.coupon_used
                            )
                        else
                            holder!!.setImageResource(
                                R.id.coupon_state,
                                R.drawable.coupon_expired
                            )
                        // Visibility is set on every bind because holder views are reused between
                        // positions.
                        holder!!.setVisible(R.id.coupon_state, true)
                        holder.setVisible(R.id.coupon_detail_cl, false)
                        holder.setBackgroundRes(
                            R.id.coupon_layout,
                            R.drawable.coupon_other_bg
                        )
                        holder.setTextColor(R.id.coupon_name, Color.parseColor("#BBBBBB"))
                        holder.setTextColor(R.id.coupon_date, Color.parseColor("#BBBBBB"))
                        holder.setTextColor(R.id.coupon_detail, Color.parseColor("#BBBBBB"))
                    }
                    else -> {
                        layout!!.isEnabled = true
                        holder!!.setVisible(R.id.coupon_detail_cl, true)
                        val num = t!!.num
                        // The count is joined into one label, for example num 3 shows 剩3张.
                        holder.setText(R.id.coupon_number, "剩$num" + "张")
                        holder.setText(
                            R.id.coupon_detail,
                            if (t.description.isNullOrEmpty()) "" else t.description
                        )
                        // Status 3 hides the count and picks the button from the item's own
                        // isGain: a gained coupon shows an outlined 去使用, otherwise a filled 立即领取.
                        if (mStatus == 3) {
                            holder.setVisible(R.id.coupon_number, false)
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
                        } else {
                            holder.setVisible(R.id.coupon_number, true)
                            holder.setBackgroundRes(
                                R.id.coupon_use_state,
                                R.drawable.shape_corner11_stroke_red_solid_white
                            )
                            holder.setTextColorRes(R.id.coupon_use_state, R.color.colorRed)
                            holder.setText(R.id.coupon_use_state, "去使用")
                        }
                    }
                }
            }
        }
        view!!.recycler.recyclerView.run {
            // A grid with one column, so the cards stack as a single list.
            layoutManager = GridLayoutManager(activity, 1)
        }
        view!!.recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        view!!.recycler.setAdapter(
            adapter,
            object : LoadMoreWrapper.OnLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // Load-more calls loadList(false) with the same status, and loadList replaces
                    // the list rather than appending to it.
                    loadList(false)
                }
            }
        )
        view!!.recycler.networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reload after a network failure uses the default argument of loadList.
                loadList()
            }
        })
        view!!.recycler.isEnabled = true
        view!!.recycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh resets pageIndex to the first page before it reloads.
                pageIndex = 0
                loadList(false)
            }
        })

    }

    private fun loadList(isShowDialog: Boolean = true) {
        // The status is sent as a string, for example mStatus 2 sends "2", and the lambda receives
        // the fetched items.
        invoicePresenter.getInvoiceList(
            "http://api.store.example/coupon/list/",
            "$mStatus"
        ) {
            // Clearing and then adding keeps the adapter's list instance, so notifyDataSetChanged
            // redraws from the new contents.
            list!!.clear()
            list.addAll(it)
            for (sc in list) {
                // Each fetched item gets a fresh, empty optimizationProduct list.
                sc.optimizationProduct = ArrayList()
            }
            view!!.recycler.notifyDataSetChanged()
        }
    }

}
