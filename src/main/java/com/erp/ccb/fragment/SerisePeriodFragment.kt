/*
 * Shows a list of ProductBean entries inside a SerisePeriodDialog parent and keeps each row in
 * step with cart changes. onAttach binds a CartPresenter to this view. onActivityCreated copies
 * settings from the parent, builds the adapter and a key-to-position map, then scrolls once to the
 * selected entry. Tapping a row sends its data to the parent and moves the highlight. Cart
 * callbacks reach receive, which uses the map to find the row, update its orderQty, redraw it and
 * tell the parent to update totals.
 */
package com.erp.ccb.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.DirectSendBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.SpecialSendBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.business.initPeriodCartButton
import com.erp.ccb.util.SerisePeriodDialog
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

/**
 * @describe 系列满减弹框
 */

class SerisePeriodFragment : VelveVoFragment(), CartView {
    //系列满减数据源
    var list: ArrayList<ProductBean>? = null
    var recycler: VelveVoRecyclerView? = null
    /**
     * Maps a product key to its position in list. The key is productId + supplierId when
     * supplierId is non-empty, otherwise productId + periodId. Only initMap fills it, so it
     * matches list as it was at that call.
     */
    private val map = SimpleArrayMap<String, Int>()
    private val cartPresenter: CartPresenter = CartPresenter()

    private var isShowPrice = false//是否显示金额
    private var showPeriodId = ""//当前选中的系列满减ID
    var supplierId: String = ""//供应商ID
    var service: String = ""
    private var isScrollToCurrentItme = true//是否自动滚动到当前item

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is cast to Activity, so the host must be an Activity. The presenter is
        // attached here, before the rows that initPeriodCartButton wires to it are built.
        cartPresenter.attachView(this, context as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_serise, null)
        recycler = view.findViewById(R.id.recycler)
        return view
    }

    fun initShowPrice() {
        // Each read casts parentFragment to SerisePeriodDialog, so this fragment must be a child
        // of that dialog or a ClassCastException is thrown.
        isShowPrice = (parentFragment as SerisePeriodDialog).isShowPrice
        supplierId = (parentFragment as SerisePeriodDialog).supplierId
        service = (parentFragment as SerisePeriodDialog).service
        // A null or empty periodId becomes "", so the equality checks in convert and
        // scrollToCurrentItme compare against a non-null value.
        showPeriodId = if ((parentFragment as SerisePeriodDialog).periodId.isNullOrEmpty()) "" else (parentFragment as SerisePeriodDialog).periodId
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initShowPrice()
        // list is force-unwrapped, so it must be assigned before onActivityCreated runs.
        val commonAdapter = object : CommonAdapter<ProductBean>(activity, R.layout.recycler_item_serise_period, null, list!!) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                // Only the row whose periodId equals showPeriodId gets the grey background; all
                // others are reset to white because holders are reused.
                if (showPeriodId == product!!.periodId)
                    holder?.setBackgroundRes(R.id.addSerise, R.color.customer_gray_5)
                else
                    holder?.setBackgroundRes(R.id.addSerise, R.color.white)
                holder!!.setText(R.id.pro_serise_kind, product.periodKey)
                holder.setVisible(R.id.transport_cl, (parentFragment as SerisePeriodDialog).isShowFeeReduceRate)//显示运费减免率
                holder.setText(R.id.tv_transport_min, product.deliveryFeeReduceRate + "%")//运费减免率
                if (isShowPrice) holder.setVisible(R.id.label_price, true) else holder.setVisible(R.id.label_price, false)
                holder.setText(R.id.label_price, formatMoney(activity, product.taxPrice))
                changeDcDistQtyTextColor(product.dcDistQty,
                        product.warnDistQty,
                        getSharedPreBoolean("showDistQty", false),
                        holder.getView(R.id.pro_inventory_tv) as TextView,
                        holder.getView(R.id.pro_can_inventory) as TextView)//重新绘制库存颜色
                //动态设置按钮信息，应初始化操作
                initPeriodCartButton(requireActivity(), holder, cartPresenter, product.orderQty, product.productId, product.distDcId, product)
                // The row click hands the product to the parent with a true flag, then moves the
                // selection to this row.
                holder.setItemOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        //将系列满减的数据添加到上个界面
                        (parentFragment as SerisePeriodDialog).
                                upDatePro(product.imgUrl, product.productName,
                                        product.deliveryFeeReduceRate, product.taxPrice,
                                        product.productId, product.periodId, true)
                        showPeriodId = product.periodId
                        // A full redraw is needed so that the previously highlighted row is
                        // repainted white as well as the new one.
                        notifyDataSetChanged()
                    }
                })
            }
        }
        recycler!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        recycler!!.recyclerView.addItemDecoration(
                DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(resources.getDrawable(R.drawable.shape_recycler_divier_line_gray))
                })
        recycler!!.isShowReturnTop = false
        recycler!!.setAdapter(commonAdapter)
        // This must run after initShowPrice, because the key format depends on whether supplierId
        // is empty.
        initMap()//把当前的list集合数据添加到map

        scrollToCurrentItme()//第一次显示当前选中的商品位置
    }

    /**展示当前商品的位置*/
    private fun scrollToCurrentItme() {
        // The flag is cleared at once, so the automatic scroll happens at most once per fragment
        // instance.
        if (isScrollToCurrentItme && list != null && list!!.size > 0) {
            isScrollToCurrentItme = false
            var index = 0
            list!!.forEach {
                // scrollToPosition runs for every match, so the last match wins; with matches at 2
                // and 5 the list ends at position 5.
                if (showPeriodId == it.periodId) {
                    recycler!!.recyclerView.scrollToPosition(index)
                }
                index++
            }
        }
    }

    private fun initMap() {
        if (list != null) {
            map.clear()
            for (i in 0 until list!!.size) {
                // For example, productId "P1" with supplierId "S9" is stored under "P1S9".
                if (supplierId.isNotEmpty()) map.put(list!![i].productId + list!![i].supplierId, i)
                else map.put(list!![i].productId + list!![i].periodId, i)
            }
        }
    }

    override fun receive(type: String, proIdList: MutableList<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "delete_pro_delivery" -> {//直接配送清空
                // The key is the first id plus any, which is cast to String. With a null
                // proIdList, Kotlin's nullable plus puts the text "null" in front, which matches
                // no key.
                val s = proIdList?.get(0) + any as String
                val position = map[s]
                if (position != null && list != null) {
                    // The row's quantity is reset to "0" and only that row is redrawn. The parent
                    // is then given the bare product id.
                    list!![position].orderQty = "0"
                    recycler!!.notifyItemChanged(position)
                    //更新购物车总数量
                    (parentFragment as SerisePeriodDialog).upDateAmount(proIdList?.get(0), "0")
                }
            }
            "delete_pro_direct_send" -> { //专送清空
                val s = proIdList?.get(0) + any as String
                val position = map[s]
                if (position != null && list != null) {
                    list!![position].orderQty = "0"
                    recycler!!.notifyItemChanged(position)
                    //更新购物车总数量
                    (parentFragment as SerisePeriodDialog).upDateAmount(proIdList?.get(0), "0")
                }
            }
            "add_pro_period" -> { //营销数量变化
                // A null any means no key can be built, so the event is ignored.
                if (any == null) return
                var productId = any as String
                if (productId.isEmpty()) productId = ""
                val position = map[proIdList?.get(0) + productId]
                // Unlike the delete branches, this one passes the parent the combined key string,
                // not just the product id, together with the new quantity.
                if (position != null && list != null) {
                    list!![position].orderQty = orderQty
                    recycler!!.notifyItemChanged(position)
                    //更新购物车总数量
                    (parentFragment as SerisePeriodDialog).upDateAmount(proIdList?.get(0) + productId, orderQty)
                }
            }
        }
    }

    /**
     * This redraws every row. The row click listener uses it to refresh the highlight.
     */
    fun notifyDataSetChanged() {
        recycler!!.notifyDataSetChanged()
    }
}
