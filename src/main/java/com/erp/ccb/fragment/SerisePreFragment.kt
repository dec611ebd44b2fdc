/*
 * Shows one series of reservation products as a list inside a parent SerisePreDialog, highlights
 * the row whose reserveProductId equals showProductId, and reports quantity changes back to that
 * dialog. The presenter is attached in onAttach; onActivityCreated then copies settings from the
 * parent, builds the adapter, fills the id-to-position map and scrolls once to the highlighted
 * row. Batch add and clear set a flag and then call the presenter, and receive() applies the
 * resulting broadcasts only while the matching flag is set. The list must be assigned before
 * onActivityCreated, and the fragment must be a child of SerisePreDialog or the casts throw.
 */
package com.erp.ccb.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.SerisePreDialog
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initPreOrderCartButton
import com.belteno.ccb.R

class SerisePreFragment : VelveVoFragment(), PreOrderView {


    /**
     * Must be set before onActivityCreated runs, because the adapter takes list!! and the map and
     * the batch requests all use this same list.
     */
    var list: ArrayList<ProductBean>? = null

    /**
     * Maps reserveProductId to its row position so that receive() can find a row without
     * searching; if an id repeats, the later position overwrites the earlier one.
     */
    private val map = SimpleArrayMap<String, Int>()

    /**
     * These flags mark that this fragment started the batch request, so a batch broadcast changes
     * this list only when it answers this fragment's own call; each flag is cleared once handled.
     */
    private var isCurrentItemAddCartMore = false
    private var isCurrentItemClearAll = false
    var recycler: VelveVoRecyclerView? = null
    var isShowPrice = false

    val preManagerPresenter = PreManagerPresenter()

    var showProductId = ""
    var reserveId = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is cast to Activity for the presenter, so attaching to a non-Activity
        // context throws ClassCastException.
        preManagerPresenter.attachView(this, context as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_serise, null)
        recycler = view.findViewById(R.id.id)
        return view
    }

    /**
     * Copies display settings from the parent dialog, turning a null showProductId into a blank
     * id; it runs before the adapter is built so the first binding already uses them.
     */
    fun initShowPrice() {
        isShowPrice = (parentFragment as SerisePreDialog).isShowPrice
        reserveId = (parentFragment as SerisePreDialog).reserveId
        val parentShowProductId: String? = (parentFragment as SerisePreDialog).showProductId
        showProductId = if (parentShowProductId == null || parentShowProductId.isEmpty()) {
            ""
        } else {
            parentShowProductId
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initShowPrice()
        val adapter = object : CommonAdapter<ProductBean>(velveVoActivity, R.layout.recycler_item_pre_serise, null, list!!) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                // Grey marks the selected product; every other row is reset to white so that
                // recycled views do not keep an old highlight.
                if (showProductId == product!!.reserveProductId) {
                    holder!!.setBackgroundRes(R.id.layout, R.color.customer_gray_5)
                }else{
                    holder!!.setBackgroundRes(R.id.layout, R.color.white)
                }
                holder.setText(R.id.pro_serise_kind,
                        product.otherAttrValue ?: "")
                // The price stays visible whatever isShowPrice says
                if (isShowPrice) {
                    holder.setVisible(R.id.price, true)
                } else {
                    holder.setVisible(R.id.price, true)
                }
                holder.setText(R.id.price,
                        formatMoney(velveVoActivity, product.taxPrice))
                // Wires this row's cart quantity controls to the shared presenter, which reports
                // changes back through receive().
                initPreOrderCartButton(velveVoActivity,
                        holder,
                        product.orderQty,
                        preManagerPresenter,
                        product.reserveProductId,
                        product,
                        reserveId,
                        isUnAvailable = false);
                // A row tap updates the parent's header, broadcasts the product detail, then moves
                // the highlight and rebinds all rows so the old highlight is cleared.
                holder.setItemOnClickListener(View.OnClickListener {
                    var dialog = (parentFragment as SerisePreDialog)
                    dialog.upDatePro(product.imgUrl, product.productName, "", product.taxPrice, product.reserveProductId, true)
                    notifyReceiversed(product)
                    showProductId = product!!.reserveProductId
                    notifyDataSetChanged()
                })
            }
        }
        recycler!!.recyclerView!!.layoutManager = LinearLayoutManager(velveVoActivity)
        recycler!!.recyclerView!!.addItemDecoration(LineLinearLayoutDecoration(0F, 0F, true))
        recycler!!.isShowReturnTop = false
        recycler!!.adapter = adapter

        // The map is built only after the adapter exists, and the scroll runs at most once per
        // fragment instance.
        initMap()
        scrollToCurrentItme()
    }

    /**
     * Asks for one quantity for every product in the series; empty input is dropped before the
     * flag is set, so no broadcast is accepted for it.
     */
    fun addCartMore() {
        createInputDialog(velveVoActivity, "", null, confirm = object : InputClickListener {
            override fun onClick(num: String, dialog: Dialog) {
                dialog.dismiss()
                if (num.isEmpty()) {
                    return
                }

                isCurrentItemAddCartMore = true

                preManagerPresenter.preAddCartMore("http://api.example/reserve/saveBatch", num, reserveId, list!!)
            }
        })
    }

    /**
     * Sets the flag before the request, so the clear broadcast that answers it is applied to this
     * list.
     */
    fun clearCartAll() {
        isCurrentItemClearAll = true
        preManagerPresenter.preClearSeriseAll("http://api.example/reserve/deleteBtach", reserveId, list!!)
    }

    private var isScrollToCurrentItme = true

    /**
     * Scrolls only on the first call that finds a non-empty list. Every match calls
     * scrollToPosition, so the last matching index wins; with three items and a match at index 2,
     * it scrolls to position 2.
     */
    private fun scrollToCurrentItme() {
        if (isScrollToCurrentItme) {
            if (list == null) {
                return
            }
            if (list!!.size > 0) {
                isScrollToCurrentItme = false
                for ((index, value) in list!!.withIndex()) {
                    if (showProductId == value.reserveProductId) {
                        recycler!!.recyclerView!!.scrollToPosition(index)
                    }
                }
            }
        }
    }

    /**
     * Sends the reserve and product ids under keys equal to BUNDLE_POD_RESERVE_ID and
     * BUNDLE_POD_RESERVE_PRODUCT_ID.
     */
    fun notifyReceiversed(pro: ProductBean) {
        val bundle = Bundle()
        bundle.putString("reserveId", reserveId)
        bundle.putString("reserveProductId", pro.reserveProductId)
        notifyReceivers("NOTIFY_PRODUCT_PRE_DETAIL", dcId = bundle)
    }

    /**
     * For ids [a, b, c] the map becomes a→0, b→1, c→2.
     */
    private fun initMap() {
        if (list != null) {
            map.clear()
            for (index in list!!.indices) {
                map.put(list!![index].reserveProductId, index);
            }
        }
    }

    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "change_pre_order_product_order_qty" -> {
                // Only the first id in proIdList is used; an unknown id or a null list gives a
                // null index, so nothing changes.
                val index = map.get(if (proIdList == null) null else proIdList[0])
                if (index != null && list != null) {
                    list!![index].orderQty = orderQty
                    recycler!!.notifyItemChanged(index)
                    (parentFragment as SerisePreDialog).upDateAmount(if (proIdList == null) null else proIdList[0], orderQty)
                }

            }

            "NOTIFY_PRE_ADD_CART_MORE" -> {
                // Needs a quantity, at least one id and the pending flag; the same quantity is
                // then written to every product in the list, not only the listed ids.
                if (orderQty.isNotEmpty() && proIdList != null && !proIdList.isEmpty() && isCurrentItemAddCartMore) {
                    isCurrentItemAddCartMore = false
                    list!!.forEach {
                        it.orderQty = orderQty
                    }
                    recycler!!.notifyDataSetChanged()
                    (parentFragment as SerisePreDialog).upDateMoreAmount(proIdList, orderQty)
                }
            }

            "NOTIFY_PRE_CLEAR_SERISE_ALL" -> {
                // Clearing sets every product's quantity to "0" and passes "0" to the parent for
                // the reported ids.
                if (proIdList != null && !proIdList.isEmpty() && isCurrentItemClearAll) {
                    isCurrentItemClearAll = false
                    list!!.forEach {
                        it.orderQty = "0"
                    }
                    recycler!!.notifyDataSetChanged()
                    (parentFragment as SerisePreDialog).upDateMoreAmount(proIdList, "0")
                }

            }
        }
    }

    /**
     * Rebinds all rows; the row tap handler uses it to redraw the highlight.
     */
    fun notifyDataSetChanged() {
        recycler!!.notifyDataSetChanged()
    }

}

/**
 * Broadcast types and bundle keys; their values match the string literals used in
 * notifyReceiversed and receive().
 */
const val NOTIFY_PRODUCT_PRE_DETAIL = "NOTIFY_PRODUCT_PRE_DETAIL"
//预约分期
const val NOTIFY_PRE_ADD_CART_MORE = "NOTIFY_PRE_ADD_CART_MORE"
//预约分期 清空购物车
const val NOTIFY_PRE_CLEAR_SERISE_ALL = "NOTIFY_PRE_CLEAR_SERISE_ALL"

//预约 分期的id
const val BUNDLE_POD_RESERVE_PRODUCT_ID = "reserveProductId"
const val BUNDLE_POD_RESERVE_ID = "reserveId"
