/*
 * Shows a list of product variants inside a parent SeriseDialog, highlights the variant currently
 * shown, and wires each row's cart buttons to a CartPresenter. onActivityCreated first copies
 * supplierId, service and showProductId from the dialog, then builds the adapter, fills the index
 * map and scrolls once to the highlighted row. A non-empty supplierId switches the row buttons,
 * map keys, broadcasts and arrival notices to the direct-send path; otherwise the delivery path is
 * used. Cart add and delete events come back through receive, which uses the map to find the row,
 * change its quantity and redraw it.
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
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.business.initDirectSendCartButton
import com.erp.ccb.util.SeriseDialog
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

import java.util.ArrayList

/**
 * 系列规格产品
 */
class SeriseFragment : VelveVoFragment(), CartView {

    var recycler : VelveVoRecyclerView? = null
    /**
     * Maps a key to a row index in list. The key is productId, or productId followed by supplierId
     * when this fragment's supplierId is non-empty.
     */
    private val map = SimpleArrayMap<String, Int>()
    val cartPresenter = CartPresenter()

    var showProductId = ""
    var supplierId = ""
    var service = ""
    var list : ArrayList<ProductBean>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter needs an Activity, so the cast throws if the host context is not one.
        cartPresenter.attachView(this, context as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_serise, null)
        recycler = view.findViewById(R.id.recycler_serise)
        return view
    }

    fun initShowPrice(){
        // Throws ClassCastException unless the parent fragment is a SeriseDialog. This runs before
        // the adapter is built so that convert sees these values.
        supplierId = (parentFragment as SeriseDialog).supplierId
        service = (parentFragment as SeriseDialog).service
        // Turns a null or empty id into "", so it simply matches no row.
        showProductId = (parentFragment as SeriseDialog).showProductId.let {
            when {
                it.isNullOrEmpty() -> ""
                else -> it
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initShowPrice()
        // list must be assigned before this point. The adapter keeps this same list, so quantity
        // edits made in receive show up after notifyItemChanged.
        val adapter = object :CommonAdapter<ProductBean>(activity,R.layout.recycler_item_serise,null,list!!){
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {

                // Rows are recycled, so both branches are needed to clear an old highlight.
                if(showProductId.equals(product!!.productId)){
                    holder?.setBackgroundRes(R.id.background,R.color.customer_gray_5)
                } else {
                    holder?.setBackgroundRes(R.id.background,R.color.white)
                }

                holder!!.apply {
                    val tv = getView<TextView>(R.id.pro_serise_kind)
                    // TextView only runs marquee scrolling for ellipsized text while it is
                    // selected.
                    tv.isSelected = true
                    setText(R.id.pro_serise_kind, product.otherAttrValue)
                    setText(R.id.tv_price, formatMoney(activity as Context, product.taxPrice))
                    setVisible(R.id.transport_cl,(parentFragment as SeriseDialog).isShowFeeReduceRate)
                    // A rate of "5" is shown as "5%".
                    setText(R.id.tv_transport,product.deliveryFeeReduceRate+"%")
                    if(product.minProduceDate.isNullOrEmpty()){
                        setVisible(R.id.pro_expire_tv,false)
                    } else {
                        setVisible(R.id.pro_expire_tv,true)
                        setText(R.id.pro_expire_tv, product.minProduceDate)
                    }

                    changeDcDistQtyTextColor(product.dcDistQty, product.warnDistQty, getSharedPreBoolean("showDistQty",false), getView(R.id.pro_inventory_tv), getView(R.id.pro_can_inventory))

                    // The fragment's supplierId chooses the button type, not the product's own
                    // supplierId.
                    if(supplierId.length > 0){
                        initDirectSendCartButton(activity as Activity, this, cartPresenter, product.orderQty, product.productId, product.supplierId, product, "", "", false)
                    } else {
                        initDeliveryCartButton(activity as Activity, this, cartPresenter, product.orderQty, product.productId, product.distDcId, product, false, false)
                    }

                    // A tap shows the tapped product in the dialog, broadcasts the change, moves
                    // the highlight and redraws every row.
                    setItemOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            (parentFragment as SeriseDialog).upDatePro(product, product.imgUrl, product.productName, product.deliveryFeeReduceRate, product.taxPrice, product.productId, true)
                            // With an empty supplierId the one-argument call leaves supplierId at
                            // its default "", so the product_detail_update branch is taken.
                            if(supplierId.length > 0) notifyReceiversed(product.productId, product.supplierId, service) else notifyReceiversed(product.productId)
                            showProductId = product.productId
                            notifyDataSetChanged()
                        }

                    })
                }
            }
        }

        recycler!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            val divider = DividerItemDecoration(activity as Context, DividerItemDecoration.VERTICAL)
            divider.setDrawable(this@SeriseFragment.resources.getDrawable(R.drawable.shape_recycler_divier_line_gray))
            recycler!!.recyclerView.addItemDecoration(divider)
        }
        recycler!!.isShowReturnTop = false
        recycler!!.setAdapter(adapter)
        initMap()

        // Runs once per fragment instance, because of isScrollToCurrentItme.
        scrollToCurrentItme()

    }

    /**
     * 是否已经定位到当前选中的产品
     */
    private var isScrollToCurrentItme: Boolean = true

    /**
     * 定位到当前选中的产品
     */
    private fun scrollToCurrentItme() {

        if (isScrollToCurrentItme && list != null && list!!.size > 0) {
            // Cleared first so that later calls never jump the list again.
            isScrollToCurrentItme = false

            var count = 0
            for (productBean in list!!) {
                // The loop does not stop at the first match, so with duplicate productIds the list
                // ends up at the last match.
                if (showProductId == productBean.productId) {
                    recycler!!.recyclerView.scrollToPosition(count)
                }
                count++
            }
        }
    }

    fun notifyReceiversed(productId: String, supplierId: String = "", service: String = "") {
        // Direct-send updates travel in a Bundle; delivery updates pass only productId.
        if (supplierId!!.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("productId", productId)
            bundle.putString("supplierId", supplierId)
            bundle.putString("service",service)
            notifyReceivers("product_dir_detail_update", null, null, 0, bundle)
        } else {
            notifyReceivers("product_detail_update", null, productId)
        }
    }


    private fun initMap() {
        if (list != null) {
            map.clear()
            for (i in 0 until list!!.size) {
                // For example, productId "P1" and supplierId "S9" give the key "P1S9", which
                // matches the id that receive builds for delete_pro_direct_send.
                if (supplierId.length > 0) {
                    map.put(list!![i].productId + list!![i].supplierId, i)
                } else {
                    map.put(list!![i].productId, i)
                }
            }
        }
    }

    /**
     * 设置到货通知
     */
    fun loadArrivalNotice(dcId: String = "", productId: String = "", supplierId1: String = "") {

        var deliveryDcId: String?
        var distributeSupplierId: String?
        if (this.supplierId.length > 0) {
            // Direct-send uses dcId "0" and the caller's supplierId1. Delivery uses supplier "0"
            // and the given dcId.
            deliveryDcId = "0"
            distributeSupplierId = supplierId1
        } else {
            distributeSupplierId = "0"
            deliveryDcId = dcId
        }

        cartPresenter.setArrivalNotice("http://api.retail.example/arrivalNotice/saveCcbArrivalNoticeProduct", deliveryDcId!!, productId, distributeSupplierId!!) {
            // The callback gets a day count, which is placed in the toast text.
            showToast("如果${it}天内到货，会通过消息通知提醒您")
        }
    }

    /**
     * Handles cart broadcasts. Unknown types are ignored, and so are products that are not in map.
     */
    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, any: Any?) {

        when (type) {

            //购物车移出产品
            "delete_pro_direct_send", "delete_pro_delivery" -> {
                var id = proIdList?.get(0)
                // For direct-send deletes, any carries the supplier id, which is appended to form
                // the composite map key.
                if (type == "delete_pro_direct_send") id += any as String

                val index = map[id]
                if (index != null && list != null) {
                    // Quantity "0" is written into the shared list, the row is redrawn, and the
                    // dialog is told using the bare productId.
                    list!![index].orderQty = "0"
                    recycler!!.notifyItemChanged(index)
                    (parentFragment as SeriseDialog).upDateAmount(proIdList?.get(0), "0")
                }
            }

            "add_pro_direct_send", "add_pro_delivery" -> {
                // Add events look up the row by the first id in proIdList only.
                val index = map[proIdList?.get(0)]
                if (index != null && list != null) {
                    // Stores the event's quantity string unchanged.
                    list!![index].orderQty = orderQty
                    recycler!!.notifyItemChanged(index)
                    (parentFragment as SeriseDialog).upDateAmount(proIdList?.get(0), orderQty)
                }
            }
        }

    }

    /**
     * Redraws every row; the row click calls this after moving the highlight.
     */
    fun notifyDataSetChanged() {
        recycler!!.notifyDataSetChanged()
    }



}
