/*
 * Shows the delivery cart as a recycler list and tracks which plain products and set children are
 * selected for checkout or, in edit mode, for deletion, and keeps the selected total up to date.
 * loadList fires two presenter requests at once. loadDeliverySuccess rebuilds the list and the
 * selection maps, and resolveData appends the invalid items once both replies have arrived; the
 * isReloadDataOk flag coordinates the two. Plain products (productSetId "0") are selected through
 * selectedList, while set children live in selectedMap and editMap keyed by productSetId.
 * calculateAmount, changeAmount and checkAll keep the checkout count, the total and the select-all
 * box consistent, and receive applies broadcasts in place or falls back to reloading.
 */
package com.erp.ccb.fragment.cart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.Product
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.activity.analysis.MetaAnalysisActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailActivity
import com.erp.ccb.base.selectedHistoryList
import com.erp.ccb.util.createOrderOptionDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.view.FloatDragView
import com.belteno.ccb.R
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Collections

/**
 * Acts as the view for both presenters, so their callbacks (list loaded, delete failed, settle
 * succeeded) land on the methods below.
 */
class DeliveryCartFragment : VelveVoFragment(), CartView,
        ProductView, DeliveryOrderView {
    internal val cartPresenter: CartPresenter = CartPresenter()
    internal val productPresenter: ProductPresenter = ProductPresenter()
    private lateinit var analyseImageView: ImageView
    /**
     * Flat data source shared by reference with the adapter. Valid rows come first, and
     * resolveData appends the invalid rows after them, so adapter positions follow this order.
     */
    val list = ArrayList<ProductBean>()
    /**
     * Items from the second request. resolveData turns them into rows rendered under the
     * invalid-goods header, with their quantities and prices zeroed.
     */
    val validList = ArrayList<ProductBean>()
    /**
     * Maps a row key to its position in list. loadDeliverySuccess keys by productId plus
     * productSetId for set rows, while resetMap keys by productId alone; receive uses it to find a
     * row to update.
     */
    private val map = SimpleArrayMap<String, Int>()
    /**
     * Per set, its child row views keyed by child key. This file only clears, reads and removes
     * entries.
     */
    internal val seriseMap = ArrayMap<String, LinkedHashMap<String, ProSeriseView>>()//key：productSetId
    /**
     * Per set, the children currently selected for checkout. proSetAmount sums only entries whose
     * isSelected flag is true.
     */
    internal val selectedMap = ArrayMap<String, ArrayList<ProductBean>>()//key：productSetId
    /**
     * Per set, every child tracked while in edit (delete) mode.
     */
    internal val editMap = ArrayMap<String, ArrayList<ProductBean>>()//key：productSetId
    /**
     * Child productId to productSetId, written during loading and dropped in deletePro.
     */
    private val seriseIdMap = ArrayMap<String, String>()//key:productId，value:productSetId
    /**
     * Progress dialog created in onActivityCreated. loadDeliverySuccess checks isInitialized
     * because a reply may arrive before it exists.
     */
    lateinit var mDialog: Dialog
    var isEditState = false
    /**
     * Set once the view exists, so loadData only calls updateView when the views it touches are
     * available.
     */
    private var isFirstLoad = false
    var isClearSelectedPro = true//是否清空已选择的列表和相对应的ID
    /**
     * Selected plain products. Set rows are not added here by loading or changeAmount, and the
     * list is replaced wholesale at the end of each successful load.
     */
    private var selectedList = ArrayList<ProductBean>()
    internal var editProIdList = ArrayList<String>()//编辑状态下，选中的商品id集合
    /**
     * Two fixed decimals, e.g. 12.5 formats as "12.50".
     */
    private val format = DecimalFormat("0.00")
    /**
     * Running total. changeAmount adjusts it incrementally, while calculateAmount rebuilds it from
     * scratch.
     */
    private var amount = BigDecimal("0")//订单总金额
    /**
     * Comma-terminated; settleDeliveryCartSuccess strips the last comma. The order must match
     * proIdListStr item for item.
     */
    private var listStr = ""//所有选中商品详情id重新排序后拼接的id字符串（提交订单上使用）
    private var proIdListStr = ""
    /**
     * Rows that cannot be checked out: plain items with distQty ≤ 0, unavailable children and
     * invalid items. checkAll subtracts it from the selectable total.
     */
    private var unSelectedPro = 0//无法选中的商品个数
    var isRefresh = false//判断是否进行了下拉刷新
    var isReloadDataOk = false//判断两个请求数据是否已完成

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both presenters need the host Activity; the cast fails if the context is not an
        // Activity.
        cartPresenter.attachView(this, context as Activity)
        productPresenter.attachView(this, context as Activity)
    }

    /**
     * Public entry for a reload. It first restores edit or normal layout, but only after the view
     * has been created.
     */
    fun loadData() {
        if (isFirstLoad) {
            updateView(isEditState)
        }
        loadList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the host attaches the returned view.
        return inflater.inflate(R.layout.fragment_main_cart_delivery, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Marks the view as ready before any load can call updateView through loadData.
        isFirstLoad = true
        mDialog = createNetworkDialog(velveVoActivity)
        // Floating draggable analysis button. On click it passes the selected cart ids to the
        // analysis page, or shows a toast when nothing is selected.
        analyseImageView = FloatDragView.addFloatDragView(velveVoActivity, view!!.findViewById<RelativeLayout>(R.id.relativeLayout)
                , R.mipmap.meta_analyse_bg, dip2px(160f), false, View.OnClickListener {
            val ids = getSelectedCartIds()
            if (ids.isEmpty()) {
                showToast("您还未选择商品哦！")
            } else {
                val bundle = Bundle()
                bundle.putString("orderType", "cart")
                bundle.putString("ids", ids)
                jumpNewPage(velveVoActivity, MetaAnalysisActivity::class.java, bundle)
            }
        })
        // Uses the cached cart count to show the bottom bar and the float button before the list
        // arrives, e.g. "3" shows them, while "" or "0" hides them. calculateAmount later sets the
        // same views from the real list.
        val cartNum = getSharedPreString("sp_cart_num", "")
        if (!cartNum.isEmpty() && cartNum.toInt() > 0) {
            view!!.findViewById<Group>(R.id.group).visibility = View.VISIBLE
            analyseImageView.visibility = View.VISIBLE
        } else {
            view!!.findViewById<Group>(R.id.group).visibility = View.GONE
            analyseImageView.visibility = View.GONE
        }
        // The adapter receives this fragment and the shared list, so changes to list followed by a
        // notify call show up in the rows.
        val adapter = DeliveryCartAdapter(this, velveVoActivity, R.layout.recycler_item_cart, PUBLIC_IMAGE_LOADER, list)
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(velveVoActivity)
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f, true))
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter)
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clears the host's pending cart ids so a pull-to-refresh does not preselect them
                // again. isRefresh makes the next load ignore selection history, and false skips
                // the dialog.
                if (velveVoActivity is CartActivity) (velveVoActivity as CartActivity).cartIds = ""
                isClearSelectedPro = true//下拉刷新的时候清空已选择的列表和相对应的ID
                isRefresh = true
                loadList(false)
            }
        })
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener {
            // Retry after a failure, with the dialog shown.
            loadList()
        }
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).emptyView.setImageResource(R.drawable.base_cart_empty)
        loadList()
        view!!.findViewById<TextView>(R.id.cart_list_delete).setOnClickListener(SelectedDeleteListener(this))
        // Select-all box. The matching selection store is reset first, then rebuilt from list
        // according to the mode.
        view!!.findViewById<VelveVoImageState>(R.id.cart_list_select).setListener(VelveVoImageState.OnCheckedChangeListener { isChecked ->
            if (!isEditState) {
                selectedList.clear()
                resetSelectList(selectedMap, isChecked)
            } else {
                editProIdList.clear()
                resetSelectList(editMap, isChecked)
            }

            if (list.isNotEmpty()) {
                for (item in list) {
                    // In edit mode every row is flagged and its productId recorded, regardless of
                    // stock.
                    if (isEditState) {
                        item.isSelected = isChecked
                        editProIdList.add(item.productId)
                    } else {//非编辑状态
                        // Only plain rows with stock are selectable; set rows are handled through
                        // their child views below. Rows with distQty ≤ 0 keep their current flag.
                        if (item.distQty.toFloat() > 0 && item.productSetId == "0") {// 全选时，判断可用数是否大于0
                            item.isSelected = isChecked
                            if (isChecked) {
                                selectedList.add(item)
                            }
                        }
                    }
                    if (item.productSetId != "0") {
                        // Children are synced through their views. proSelectViewCheck refuses
                        // children with distQty ≤ 0, while proEditViewCheck takes all of them.
                        val mapItem = seriseMap[item.productSetId]
                        if (mapItem != null) {
                            for (childItem in mapItem.values.toList()) {
                                if (isEditState) {
                                    proEditViewCheck(childItem, isChecked)//同步更新系列子部件的选中状态
                                } else {
                                    proSelectViewCheck(childItem, isChecked)//同步更新系列子部件的选中状态
                                }
                            }
                        }
                    }
                }
                if (!isEditState) {
                    // The total is recomputed only outside edit mode; calculateAmount also
                    // refreshes the checkout count and the select-all state.
                    calculateAmount()
                }
                view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
                //修改合计金额
                if (!isEditState && !isChecked) {
                    // After unchecking, the count and total are forced to zero directly on the
                    // labels.
                    view!!.findViewById<TextView>(R.id.cart_list_account).text = "结算(0)"
                    view!!.findViewById<TextView>(R.id.cart_amount).text =
                            formatMoney(velveVoActivity, "0.00")
                }
            }
        })
        // Checkout: collects selected plain items and selected set children, sorts them, and sends
        // their ids to the presenter.
        view!!.findViewById<TextView>(R.id.cart_list_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listStr = ""
                proIdListStr = ""//拼接id的顺序一直才可以进行后面的处理
                val selectedListAll = ArrayList<ProductBean>()
                for (item in selectedList) {
                    if (item.productSetId != "0") {
                        // Set rows found in selectedList are kept only when productType is "0";
                        // everything else in a set is skipped here.
                        if (item.productType.isNullOrEmpty() || item.productType != "0") {//系列中只保留 productType 为 0 的商品
                            continue
                        }
                    }
                    selectedListAll.add(item)
                }
                // Adds set children whose flag is still true, since a map entry can hold children
                // that were later unchecked.
                for (selectProList in selectedMap.values.toList()) {
                    for (item in selectProList) {
                        if (item.isSelected) {
                            selectedListAll.add(item)
                        }
                    }
                }
                //将选中的商品详情id直接重新排序
                try {
                    // Sorted with ProductCreateTimeComparator. If the sort throws, the exception
                    // is printed and the strings are built from the list in whatever order it is
                    // left.
                    Collections.sort(selectedListAll, ProductCreateTimeComparator())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                for (item in selectedListAll) {
                    // Both strings are built in one pass so positions match, e.g. ids 11 and 12
                    // give "11," then "11,12,", with product ids in the same order.
                    listStr = listStr + item.id + ","
                    proIdListStr = proIdListStr + item.productId + ","
                }
                if (listStr.isNotEmpty()) {
                    // The trailing comma is removed before sending. settleDeliveryCartSuccess
                    // relies on listStr being non-empty, which holds because this call only
                    // happens in this branch.
                    cartPresenter.orderDetailForIds("https://api.shop-cart.example/cart/settlement/", listStr.substring(0, listStr.length - 1))
                } else {
                    showToast("您还未选择商品哦！")
                }
            }
        })

        view!!.findViewById<ImageView>(R.id.cart_list_analyse).setOnClickListener {
            // Same behaviour as the float button.
            val ids = getSelectedCartIds()
            if (ids.isEmpty()) {
                showToast("您还未选择商品哦！")
            } else {
                val bundle = Bundle()
                bundle.putString("orderType", "cart")
                bundle.putString("ids", ids)
                jumpNewPage(velveVoActivity, MetaAnalysisActivity::class.java, bundle)
            }
        }
    }

    /**
     * A row with an empty validType is a normal row. Any other value hides the select box and the
     * price widgets and shows the invalid name; the row flagged isFirstValid also shows the header
     * with the count of validList.
     */
    internal fun validIsShow(holder: ViewHolder?, t: ProductBean) {
        holder!!.setVisible(R.id.out_limit_pro, false)
        if (t.validType.isNullOrEmpty()) {
            holder.setVisible(R.id.pro_select, true)
            holder.setVisible(R.id.serise_group, true)
            holder.setVisible(R.id.cart_transport_lessrate_cl, true)
            holder.setVisible(R.id.send_place, true)
            holder.setVisible(R.id.pro_price_first_500kg, true)
            holder.setVisible(R.id.valid_pro_name, false)
        } else {
            if (t.isFirstValid) {
                holder.setVisible(R.id.out_limit_pro, true)
                holder.setText(R.id.out_pro_name, "失效商品(" + validList.size + ")")
            }
            holder.setVisible(R.id.pro_select, false)
            holder.setVisible(R.id.serise_group, false)
            holder.setVisible(R.id.cart_transport_lessrate_cl, false)
            holder.setVisible(R.id.send_place, false)
            holder.setInvisible(R.id.pro_price_first_500kg, false)
            holder.setVisible(R.id.valid_pro_name, true)
        }
    }

    /**
     * True when any item's deliveryFeeReduceRate differs from the first one, e.g.
     * "0.1","0.1","0.2" gives true. An empty list never reads index 0 and gives false.
     */
    internal fun checkTransportLessRateIsShow(productList: ArrayList<ProductBean>): Boolean {
        for (item in productList) {
            if (item.deliveryFeeReduceRate != productList[0].deliveryFeeReduceRate)
                return true
        }
        return false
    }

    /**
     * Three colour cases. No stock greys the row and, outside edit mode, disables its checkbox. A
     * quantity above stock uses coupon_text. Otherwise normal colours are used, and the stock
     * label turns coupon_text when stock is below warnDistQty (default 100), e.g. stock 50 with no
     * warning value is highlighted.
     */
    internal fun changeViewColorForQty(bean: ProSeriseView) {
        if (bean.proBean.distQty.toFloat() <= 0) {
            bean.proInventoryTv.setTextColor(resources.getColor(R.color.customer_gray))
            bean.proInventory.setTextColor(resources.getColor(R.color.customer_gray))
            bean.proattrValue.setTextColor(resources.getColor(R.color.customer_gray))
            bean.proPrice.setTextColor(resources.getColor(R.color.customer_gray))
            if (!isEditState) {
                bean.imageState.isEnabled = false
            }
        } else {
            if (bean.proBean.orderQty.toFloat() > bean.proBean.distQty.toFloat()) {
                bean.proInventoryTv.setTextColor(resources.getColor(R.color.coupon_text))
                bean.proInventory.setTextColor(resources.getColor(R.color.coupon_text))
                bean.proattrValue.setTextColor(resources.getColor(R.color.coupon_text))
                bean.proPrice.setTextColor(resources.getColor(R.color.coupon_text))
            } else {
                bean.proInventoryTv.setTextColor(resources.getColor(R.color.tv_text_6))
                bean.proInventory.setTextColor(resources.getColor(R.color.tv_text_6))
                bean.proattrValue.setTextColor(resources.getColor(R.color.tv_text_3))
                bean.proPrice.setTextColor(resources.getColor(R.color.colorRed))
                val warnDisQty: Double = if (bean.proBean.warnDistQty.isNullOrEmpty()) 100.0 else bean.proBean.warnDistQty.toDouble()
                if (warnDisQty > if (TextUtils.isEmpty(bean.proBean.distQty)) 0.0 else bean.proBean.distQty.toDouble()) {
                    bean.proInventoryTv.setTextColor(resources.getColor(R.color.coupon_text))
                } else {
                    bean.proInventoryTv.setTextColor(resources.getColor(R.color.tv_text_6))
                }
            }

        }
    }

    /**
     * Counts the flagged entries; a null list gives 0.
     */
    internal fun getSeriseItemSelect(selectList: ArrayList<ProductBean>?): Int {
        var num = 0
        selectList?.let {
            for (item in selectList) {
                if (item.isSelected) {
                    num++
                }
            }
        }
        return num
    }

    /**
     * Changes only the flags and leaves the list contents alone, so map entries keep their
     * members.
     */
    private fun resetSelectList(arrayMap: ArrayMap<String, ArrayList<ProductBean>>, isSelected: Boolean) {
        for (selectedList in arrayMap.values.toList()) {
            for (item in selectedList) {
                item.isSelected = isSelected
            }
        }
    }

    /**
     * Edit-mode toggle: sets the flag and the checkbox, and keeps editList free of duplicates. Any
     * exception, including a null editList, is printed and swallowed.
     */
    internal fun proEditViewCheck(view: ProSeriseView, isSelected: Boolean) {
        try {
            view.proBean.isSelected = isSelected
            view.imageState.setCheck(isSelected)
            if (isSelected) {
                if (!view.editList!!.contains(view.proBean)) {
                    view.editList!!.add(view.proBean)
                }
            } else {
                view.editList!!.remove(view.proBean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun proSelectViewCheck(view: ProSeriseView, isSelected: Boolean) {
        try {
            // A child is selectable only with stock, e.g. distQty "0" with isSelected true leaves
            // the flag false and the child out of proList.
            view.proBean.isSelected = isSelected && view.proBean.distQty.toFloat() > 0//可用数大于0才能选中
            view.imageState.setCheck(view.proBean.isSelected)
            if (isSelected) {
                if (!view.proList.contains(view.proBean) && view.proBean.distQty.toFloat() > 0) {
                    view.proList.add(view.proBean)
                }
            } else {
                view.proList.remove(view.proBean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts items with no available quantity.
     */
    internal fun getUnSelectCount(productList: ArrayList<ProductBean>): Int {
        var unSelected = 0
        for (item in productList) {
            if (item.distQty.toFloat() <= 0) {
                unSelected++
            }
        }
        return unSelected
    }

    override fun loadDeliveryListFail() {
        // Shows the failure view with the reload action and closes the dialog.
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
        mDialog.dismiss()
    }

    override fun deletProFail() {
        mDialog.dismiss()
    }

    override fun addCartError(errorDescription: String) {
        // Shows the error text in an option dialog without a follow-up action.
        createOrderOptionDialog(velveVoActivity, "温馨提示", errorDescription, null)
    }

    override fun settleDeliveryCartSuccess(orderInfo: String) {

        // Both strings end in a comma from the checkout click, so dropping the last character
        // gives e.g. "11,12".
        val selectIds = listStr.substring(0, listStr.length - 1)
        val proIds = proIdListStr.substring(0, proIdListStr.length - 1)
        jumpNewActivity(selectIds, proIds, orderInfo)
    }


    private fun jumpNewActivity(listStr: String, proIdList: String, orderInfo: String) {
        val bundle = Bundle()
        bundle.putString("from", "DeliveryCartFragment")
        bundle.putString("orderStatus", "")
        bundle.putString("seletIds", listStr)
        bundle.putString("proIds", proIdList)
        bundle.putString("orderInfo", orderInfo)
        bundle.putString("title", "确认订单")
        jumpNewPage(velveVoActivity, DeliveryOrderDetailActivity::class.java, bundle)
        // Marks the host Activity's result as OK after opening the order confirmation page.
        velveVoActivity.setResult(Activity.RESULT_OK, Intent())
    }

    /**
     * Plain rows count only when flagged; set rows contribute their flagged children, e.g.
     * "5,8,9," becomes "5,8,9" because lastIndex is length minus one.
     */
    private fun getSelectedCartIds(): String {
        var ids = ""
        for (i in list.indices) {
            if (list[i].isSelected && list[i].productSetId == "0") {
                ids = ids + list[i].id + ","
            } else if (list[i].productSetId != "0") {
                for (proMoudle in list[i].productList) {
                    if (proMoudle.isSelected) {
                        ids = ids + proMoudle.id + ","
                    }
                }
            }
        }
        if (ids.contains(",")) {
            ids = ids.substring(0, ids.lastIndex)
        }
        return ids
    }

    /**
     * 计算已选商品个数
     */
    internal fun checkAll(): Int {
        //有子列表的父项不计入商品总个数
        var realCount = 0
        // The select-all box is checked when the selected count equals the selectable total, i.e.
        // rows plus children minus set rows minus unselectable. For example, 2 plain rows and 1
        // set of 4 children with 1 unselectable item give 3 + 4 − 1 − 1 = 5.
        var seriseCount = 0//多商品个数，包括完整包
        var seriseSingle = 0//完整包个数
        for (item in selectedMap.values.toList()) {
            for (pro in item) {
                if (pro.isSelected) {
                    realCount += 1
                }
            }
        }
        // Flagged children across editMap, used for the edit-mode comparison against rows plus
        // children.
        var editCount = 0
        for (item in editMap.values.toList()) {
            for (pro in item) {
                if (pro.isSelected) {
                    editCount += 1
                }
            }
        }
        for (pro in list) {
            if (pro.productSetId != "0") {
                seriseCount += pro.productList.size
                seriseSingle += 1
            }
        }
        if (!isEditState) {
            view!!.findViewById<VelveVoImageState>(R.id.cart_list_select).setCheck(selectedList.size + realCount == list.size + seriseCount - seriseSingle - unSelectedPro)
        } else {
            view!!.findViewById<VelveVoImageState>(R.id.cart_list_select).setCheck(editProIdList.size + editCount == list.size + seriseCount)
        }
        // Both terms are sizes or counts and cannot be negative, so this returns their sum.
        return if (selectedList.size + realCount > 0) selectedList.size + realCount else 0
    }

    /**
     * 加载配送列表List
     *
     */
    private fun loadList(isShowDialog: Boolean = true, product: Product = Product()) {
        // Both requests run in parallel. Whichever reply arrives second sees the flag already true
        // and calls resolveData, so invalid rows are appended after the valid ones. A failed list
        // request never sets the flag.
        isReloadDataOk = false
        // The lambda parameter shadows the list field; only validList is touched here.
        cartPresenter.loadValidList("https://api.shop-cart.example/cart/listProduct/valid", { list ->
            validList.clear()
            list?.let {
                validList.addAll(list)
            }
            if (isReloadDataOk) {
                resolveData()
            } else {
                isReloadDataOk = true
            }
        })
        // The second lambda handles failure and shows the failure view; the third only closes the
        // dialog.
        cartPresenter.loadDeliveryList("https://api.shop-cart.example/cart/listProduct", 0, 0, isShowDialog,
                { list ->
                    loadDeliverySuccess(list, product)
                },
                {
                    view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
                    mDialog.dismiss()
                },
                {
                    mDialog.dismiss()
                })
    }

    private fun loadDeliverySuccess(list: List<ProductBean>?, product: Product) {
        if (this::mDialog.isInitialized) mDialog.dismiss()
        // Selection history from a previous stop decides preselection unless this load follows a
        // refresh.
        val hasHistory = selectedHistoryList.size > 0
        val selectedIds = ArrayList<String>()
        // Ids handed over by CartActivity, used only when it shows this page (currentItem 0) and
        // has pending ids.
        if (velveVoActivity is CartActivity && !(velveVoActivity as CartActivity).cartIds.isNullOrEmpty() && (velveVoActivity as CartActivity).currentItem == 0) selectedIds.addAll((velveVoActivity as CartActivity).cartIds.split(","))
        this.list.clear()
        map.clear()
        unSelectedPro = 0
        // The selection stores are kept unless a reset was requested, while seriseMap is always
        // cleared because its views belong to the old rows.
        if (isClearSelectedPro) {//先修改处理，判断是否是下拉刷新或者更改了选择门店重新拉列表
            selectedList.clear()
            editProIdList.clear()//编辑状态下，选中的商品id集合
            selectedMap.clear()
            editMap.clear()
            seriseIdMap.clear()
        }
        seriseMap.clear()

        list?.takeIf { it.isNotEmpty() }?.let {
            val selectedListAll = ArrayList<ProductBean>()
            for (i in it.indices) {
                val item = it[i]
                if (!item.productType.isNullOrEmpty() && item.productType == "2") {
                    // Rows of productType "2" use their own productId as the set id.
                    item.productSetId = item.productId
                }
                if (item.productSetId != "0") {
                    // Set rows get a fixed stock value so the availability checks below treat them
                    // as available.
                    item.distQty = "100"
                }

                if (item.productSetId == "0") {
                    if (item.distQty.toFloat() > 0) {//判断可用数是否大于0
                        //默认选中，添加之前修改(如果从其他页面添加购物车返回)
                        if (velveVoActivity is CartActivity && !(velveVoActivity as CartActivity).cartIds.isNullOrEmpty() && (velveVoActivity as CartActivity).currentItem == 0) {
                            // Handed-over ids take priority: only matching rows are selected.
                            for (id in selectedIds) {
                                if (id == item.id) {
                                    item.isSelected = true
                                    selectedListAll.add(item)
                                }
                            }
                        } else if (hasHistory && !isRefresh) {
                            // Otherwise history applies: a row is selected when any history entry
                            // has the same productId.
                            var hasSelect = false
                            for (selectPro in selectedHistoryList) {
                                if (selectPro.productId == item.productId) {
                                    hasSelect = true
                                    break
                                }
                            }
                            if (hasSelect) {
                                item.isSelected = true
                                selectedListAll.add(item)
                            }
                        } else {
                            // With neither source, every row with stock is selected and added to
                            // the history.
                            item.isSelected = true
                            selectedListAll.add(item)
                            selectedHistoryList.add(item)
                        }
                        //判断是否是从首页跳转过来的
                        if (product.productSetId == "0" && product.productId == item.productId && !selectedListAll.contains(item)) {
                            // A product passed in through receive is selected too, unless one of
                            // the branches above already added it.
                            item.isSelected = true
                            selectedListAll.add(item)
                            selectedHistoryList.add(item)
                        }
                    } else {
                        unSelectedPro += 1
                    }
                }

                //编辑状态下全部选中
                if (isEditState) {
                    // Edit mode flags every row, including ones without stock.
                    item.isSelected = true
                }
                editProIdList.add(item.productId)
                //创建一个全部数据源的list用来取出产品id
                this.list.add(item)
                // Key example: productId "p1" with set id "0" gives "p1"; with set id "s9" it
                // gives "p1s9". The value is the index in the incoming list.
                map.put(item.productId + if (item.productSetId == "0") "" else item.productSetId, i)
                if (item.productList.size > 0) {
                    // Marks the child named by the passed product: periodId decides for
                    // productType "2" sets, productId otherwise.
                    for (proItem in item.productList) {
                        if (!item.productType.isNullOrEmpty() && item.productType == "2") {//多商品的系列跳转特殊处理
                            if (product.periodId == proItem.periodId) {
                                proItem.isSelected = true
                                selectedHistoryList.add(proItem)
                            }
                        } else {
                            if (product.productId == proItem.productId) {
                                proItem.isSelected = true
                                selectedHistoryList.add(proItem)
                            }
                        }
                    }
                    var selectedSeiseItem = ArrayList<ProductBean>()
                    var editSerises = ArrayList<ProductBean>()
                    for (childItem in item.productList) {
                        if (!item.productType.isNullOrEmpty() && item.productType == "2") {
                            // Children of productType "2" sets also take their own productId as
                            // set id.
                            childItem.productSetId = childItem.productId
                        }
                        seriseIdMap[childItem.productId] = childItem.productSetId
                        //修改选中商品状态
                        if (childItem.distQty.toFloat() > 0) {//判断可用数是否大于0
                            //默认选中，添加之前修改(如果从其他页面添加购物车返回)
                            if (velveVoActivity is CartActivity && !(velveVoActivity as CartActivity).cartIds.isNullOrEmpty() && (velveVoActivity as CartActivity).currentItem == 0) {
                                for (id in selectedIds) {
                                    if (id == childItem.id) {
                                        childItem.isSelected = true
                                        selectedSeiseItem.add(childItem)
                                    }
                                }
                            } else if (hasHistory && !isRefresh) {
                                // History match per child uses periodId for productType "2" sets
                                // and productId otherwise; the first match stops the scan.
                                for (selectPro in selectedHistoryList) {
                                    if (!item.productType.isNullOrEmpty() && item.productType == "2") {//多商品的系列跳转特殊处理
                                        if (selectPro.periodId == childItem.periodId) {
                                            childItem.isSelected = true
                                            LogUtil_d("selectPro.periodId", "========selectPro.periodId:" + selectPro.periodId)
                                            selectedSeiseItem.add(childItem)
                                            break
                                        }
                                    } else {
                                        if (selectPro.productId == childItem.productId) {
                                            childItem.isSelected = true
                                            selectedSeiseItem.add(childItem)
                                            break
                                        }
                                    }


                                }
                            } else {
                                // With no handed-over ids and no history, every child with stock
                                // is selected and recorded.
                                childItem.isSelected = true
                                selectedSeiseItem.add(childItem)
                                selectedHistoryList.add(childItem)
                            }

                        } else {
                            // Children without stock count as unselectable.
                            unSelectedPro += 1
                        }
                        //编辑状态下，判断是否全选
                        if (isEditState) {
                            childItem.isSelected = true
                        }
                        // Every child enters the edit list, selectable or not.
                        editSerises.add(childItem)

                    }
                    // Replaces any stored entry for this set, so the selection is rebuilt from the
                    // flags set above.
                    selectedMap[item.productSetId] = selectedSeiseItem
                    editMap[item.productSetId] = editSerises
                }
            }
            selectedList = selectedListAll
            // The refresh mode applies to one load only.
            isRefresh = false
        }
        if (this.list.size > 0) {
            // The watermark layout shows only when rows exist.
            view!!.findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.GONE
        }

        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()

        // Recomputes the total and broadcasts the new cart count.
        calculateAmount(true)

        //最后将购物车id信息清空
        if (velveVoActivity is CartActivity && !(velveVoActivity as CartActivity).cartIds.isNullOrEmpty() && (velveVoActivity as CartActivity).currentItem == 0) (velveVoActivity as CartActivity).cartIds = ""

        // Second half of the two-request handshake started in loadList.
        if (isReloadDataOk) {
            resolveData()
        } else {
            isReloadDataOk = true
        }
    }

    /**
     * 处理失效数据
     */
    private fun resolveData() {
        // Appends invalid items after the valid rows. The first one carries the header, and
        // initPro zeroes their values so they add nothing to totals.
        if (validList.size > 0) {
            for (i in validList.indices) {
                val item = validList[i]
                item.isFirstValid = i == 0

                initPro(item)
                if (isEditState) {
                    item.isSelected = true
                }
                editProIdList.add(item.productId)
                //创建一个全部数据源的list用来取出产品id
                list.add(item)
                if (!item.productType.isNullOrEmpty() && item.productType == "2") {//系列包有多个商品时重新拼接productSetId
                    // Set ids are doubled, e.g. a productType "2" item "p7" gets "p7p7" and a type
                    // "1" set "s3" becomes "s3s3", so the keys written to selectedMap and editMap
                    // below differ from the raw ids.
                    item.productSetId = item.productId + item.productId
                }
                if (!item.productType.isNullOrEmpty() && item.productType == "1") {//系列包类型为1时重新拼接productSetId
                    item.productSetId = item.productSetId + item.productSetId
                }
                if (item.productSetId == "0") {
                    // Invalid plain rows count as unselectable; each invalid child is counted
                    // below.
                    unSelectedPro += 1//失效的数量也要算上
                }
                if (item.productList.size > 0) {
                    val selectedSeiseItem = ArrayList<ProductBean>()
                    val editSerises = ArrayList<ProductBean>()
                    for (childItem in item.productList) {
                        // Written before the id is rewritten, so it stores the original set id.
                        seriseIdMap[childItem.productId] = childItem.productSetId
                        if (!item.productType.isNullOrEmpty() && item.productType == "2") {//系列包有多个商品时重新拼接productSetId
                            // A child's id is its own id followed by the item's, e.g. child "c1"
                            // in "p7" gets "c1p7"; type "1" children append the doubled parent id.
                            childItem.productSetId = childItem.productId + item.productId
                        }//系列包类型为1时重新拼接productSetId
                        if (!item.productType.isNullOrEmpty() && item.productType == "1") {
                            childItem.productSetId = childItem.productSetId + item.productSetId
                        }
                        initPro(childItem)
                        if (isEditState) {
                            childItem.isSelected = true
                        }
                        unSelectedPro += 1
                        editSerises.add(childItem)

                    }
                    // The selection list stays empty because invalid children cannot be checked
                    // out.
                    selectedMap[item.productSetId] = selectedSeiseItem
                    editMap[item.productSetId] = editSerises
                }

                // Notifies after each appended item.
                view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
            }
        }
    }

    /**
     * Zeroes stock, quantity and prices, and sets validType to "0"; validIsShow treats any
     * non-empty validType as invalid.
     */
    private fun initPro(item: ProductBean) {
        item.validType = "0"
        item.distQty = "0"
        item.orderQty = "0"
        item.minDeliveryFeeReduceRate = "0"
        item.maxDeliveryFeeReduceRate = "0"
        item.deliveryFeeReduceRate = "0"
        item.minOrderPrice = "0"
        item.maxOrderPrice = "0"
        item.orderPrice = "0"
    }

    /**
     * 计算总金额
     */
    internal fun calculateAmount(isRefreshMainCartNum: Boolean = false) {
        // Rebuilds the total from scratch: price times quantity for plain rows plus selected
        // children per set, e.g. price "12.5" and quantity "2" add 25.00.
        amount = BigDecimal("0")
        for (selectPro in selectedList) {
            val price = BigDecimal(selectPro.orderPrice)
            val quantity = BigDecimal(selectPro.orderQty)
            if (selectPro.productSetId == "0") {
                amount = amount.add(price.multiply(quantity))
            }
        }
        for (selectPro in selectedMap.values.toList()) {
            amount = amount.add(proSetAmount(selectPro))
        }
        // checkAll also updates the select-all box as a side effect.
        val selectAmount = checkAll()
        view!!.findViewById<TextView>(R.id.cart_list_account).text = "结算($selectAmount)"
        view!!.findViewById<TextView>(R.id.cart_amount).text = formatMoney(velveVoActivity, format.format(amount))
        // Bottom bar, float button and the parent's edit control are shown only when rows exist.
        if (list.size > 0) {
            view!!.findViewById<Group>(R.id.group).visibility = View.VISIBLE
            analyseImageView.visibility = View.VISIBLE
            (parentFragment as CartFragment).changeCartEditVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<Group>(R.id.group).visibility = View.GONE
            analyseImageView.visibility = View.GONE
            (parentFragment as CartFragment).changeCartEditVisibility(View.GONE)
        }
        (parentFragment as CartFragment).changeTabText(0, getTabCount())
        // Only full reloads broadcast the cart count.
        if (isRefreshMainCartNum) {
            //更新购车数量显示
            notifyReceivers("refresh_cart_list_num")
        }
    }

    /**
     * A set counts as its children, not as a row, e.g. 2 plain rows plus a set of 3 give 3 + 2 =
     * 5.
     */
    private fun getTabCount(): Int {
        var count = 0
        for (pro in list) {
            if (pro.productSetId != "0") {
                count = count + (pro.productList.size - 1)
            }
        }
        return list.size + count
    }

    /**
     * 选中状态变化时更新总金额
     */
    internal fun changeAmount(flag: Boolean, bean: ProductBean) {
        /* 选中
         * 1、计算总价
         * 2、显示可结算的商品数量
         * */
        val price = BigDecimal(bean.orderPrice)
        // Incremental update. Selecting adds and deselecting subtracts; a set row adds or
        // subtracts the sum of its currently selected children. For example, checking a plain row
        // at 10.00 × 3 adds 30.00.
        val quantity = BigDecimal(bean.orderQty)
        if (flag) {
            if (bean.productSetId == "0") {
                amount = amount.add(price.multiply(quantity))
            } else {
                amount = amount.add(proSetAmount(bean.productList))
            }
            if (!selectedList.contains(bean) && bean.productSetId == "0") {
                selectedList.add(bean)
            }
        } else {
            //、减去总价
            if (bean.productSetId == "0") {
                amount = amount.subtract(price.multiply(quantity))
            } else {
                amount = amount.subtract(proSetAmount(bean.productList))
            }
            //删除选中的产品ID
            if (selectedList.contains(bean) && bean.productSetId == "0") {
                selectedList.remove(bean)
            }
        }
        // 2、显示可结算的商品数量
        val selectAmount = checkAll()
        view!!.findViewById<TextView>(R.id.cart_list_account).text = "结算($selectAmount)"
        view!!.findViewById<TextView>(R.id.cart_amount).text = formatMoney(velveVoActivity, format.format(amount))
    }

    /**
     * Sums price times quantity of flagged entries only.
     */
    private fun proSetAmount(productList: ArrayList<ProductBean>): BigDecimal {
        var setAmount = BigDecimal("0")
        for (item in productList) {
            if (item.isSelected) {
                setAmount = setAmount.add(BigDecimal(item.orderPrice).multiply(BigDecimal(item.orderQty)))
            }
        }
        return setAmount
    }

    /**
     * 接收广播：type 类型，proIdList 商品id列表，orderQty 数量，index 位置，meta 附加数据
     */
    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, meta: Any?) {
        // Handles broadcasts only when isFirstVisible() is false or the host is CartActivity.
        if (!isFirstVisible() || velveVoActivity is CartActivity) {
            when (type) {
                "delete_pro_delivery" -> {
                    mDialog.show()
                    // After a delete the dialog stays open until the reload finishes.
                    loadList(false)
                }
                "cart_list_refresh" -> {
                    loadList(false)
                }
                "change_store" -> {
                    // Changing store leaves edit mode and drops all selections before reloading.
                    changeEdit("完成")
                    isClearSelectedPro = true
                    loadList(false)
                }
                "add_pro_delivery" -> {
                    // Finds the row by the first id; meta, when it is a Product, carries the set
                    // id, the new cart id and the quantity.
                    val position = map[proIdList?.get(0)]
                    val customerMeta = meta as? Product ?: Product()
                    var productSetId = customerMeta.productSetId
                    var qty = orderQty
                    val isRefreshList = productSetId == "0"
                    if (isRefreshList) {
                        position?.let {
                            // Quantity "0" means the item left the cart: the row, its selection
                            // and its edit id are removed, and positions are rebuilt.
                            if (orderQty == "0") {//已从购物车中删除了
                                val deleteList = list.removeAt(it)
                                selectedList.remove(deleteList)
                                editProIdList.remove(proIdList!![0])
                                view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRemoved(it)
                                resetMap()
                            } else {
                                list[it].orderQty = orderQty
                                list[it].id = customerMeta.id
                                view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemChanged(it)
                            }
                            //修改价格
                            calculateAmount()
                        } ?: run {
                            // Unknown plain products trigger a reload that preselects the passed
                            // product.
                            loadList(false, customerMeta)
                        }
                    } else {
                        var seriseItem = seriseMap[productSetId]
                        // Falls back to looking the set up by product id, taking the quantity from
                        // meta.
                        if (seriseItem == null) {//按商品id查找系列，数量取自附加数据
                            seriseItem = seriseMap[proIdList?.get(0)]
                            qty = customerMeta.orderQty
                            productSetId = proIdList?.get(0) as String
                        }
                        seriseItem?.let {
                            var seriseItemId = proIdList!![0]
                            var seriseItemPro = it[seriseItemId]
                            if (seriseItemPro == null) {
                                // Children are stored under productId or productId plus periodId,
                                // so both keys are tried.
                                seriseItemId = proIdList[0] + customerMeta.periodId
                                seriseItemPro = it[seriseItemId]
                            }
                            if (seriseItemPro != null) {
                                if (qty == "0") {//已从购物车中删除了
                                    deletePro(proIdList[0], productSetId, it, seriseItemId)
                                } else {
                                    seriseItemPro.proBean.orderQty = qty
                                    seriseItemPro.proBean.id = customerMeta.id
                                    seriseItemPro.proNum.text = qty
                                }
                                view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                                calculateAmount()
                            } else {//此处处理详情和系列不同步的情况，更新id不加入时，需要重新拉取一次接口处理
                                // The set exists but the child is missing, so the list is reloaded
                                // to pick it up.
                                loadList(false, customerMeta)
                            }
                        } ?: run {
                            loadList(false, customerMeta)
                        }
                    }
                }
                "cancel_pro_success", "collection_pro_success" -> {
                    //更新收藏状态
                    if (meta is ProductBean) {
                        // Set children update their view's bean; productType "2" sets are fully
                        // reloaded.
                        if (meta.productSetId != "0") {
                            collection(meta)
                        }
                        if (!meta.productType.isNullOrEmpty() && meta.productType == "2") {//多商品的系列重新拉列表处理
                            loadList(false)
                        }
                    }
                    // The new collection id arrives in orderQty. An explicit index wins, otherwise
                    // the row is found through map.
                    if (index != -1 && orderQty.isNotEmpty()) {
                        list[index].collectionId = orderQty
                    } else {
                        val position = map[proIdList!![0]]
                        if (position != null) list[position].collectionId = orderQty
                    }
                }
            }
        }
    }

    /**
     * 更新收藏状态
     */
    private fun collection(bean: ProductBean) {
        // Only updates the child view's bean; rows without a stored set are ignored.
        val seriseItem = seriseMap[bean.productSetId]
        seriseItem?.let {
            val seriseItemPro = seriseItem[bean.productId]
            if (seriseItemPro != null) {
                seriseItemPro.proBean.collectionId = bean.collectionId
            }
        }
    }

    /**
     * 删除购物车商品
     */
    private fun deletePro(proId: String, productSetId: String, proSeriseViewMap: LinkedHashMap<String, ProSeriseView>, proSeriseViewId: String) {
        // Removes the child view; when the set has no views left, its map entries go as well.
        val deletePro = proSeriseViewMap.remove(proSeriseViewId)
        if (proSeriseViewMap.size == 0) {//如果删除系列下面的商品后该系列的商品没有了，就将该系列删除
            seriseMap.remove(productSetId)
            selectedMap.remove(productSetId)
            if (isEditState) {
                editMap.remove(productSetId)
            }
        }
        seriseIdMap.remove(proId)
        selectedMap[productSetId]?.remove(deletePro!!.proBean)
        if (isEditState) {
            editMap[productSetId]?.remove(deletePro!!.proBean)
        }
        // Removes the bean from the owning row, and the row itself once empty. The loop stops
        // right after, so the removal does not disturb further iteration.
        for (bean in list) {
            if (bean.productSetId == productSetId || bean.productId == productSetId) {
                bean.productList.remove(deletePro!!.proBean)
                if (bean.productList.size == 0) {
                    list.remove(bean)
                    resetMap()
                }
                break
            }
        }
    }

    /**
     * 重新更新Mape
     */
    private fun resetMap() {
        // Positions after a removal, keyed by productId only.
        map.clear()
        for (i in list.indices) {
            val item = list[i]
            map.put(item.productId, i)
        }
    }

    /*编辑状态切换*/
    fun changeEdit(text: String) {
        // "编辑" enters edit mode with everything flagged; "完成" restores the checkout flags from
        // selectedList and selectedMap.
        if (text == "编辑") {
            isEditState = true
            updateView(true)
            //清空之前里面的数据
            editProIdList.clear()
            editMap.clear()
            //第一层
            for (item in list) {
                item.isSelected = true
                editProIdList.add(item.productId)
                //第二层
                if (item.productSetId != "0") {
                    val childEditList = ArrayList<ProductBean>()
                    for (childItem in item.productList) {
                        childItem.isSelected = true
                        childEditList.add(childItem)
                    }
                    editMap[item.productSetId] = childEditList
                }
            }
            view!!.findViewById<VelveVoImageState>(R.id.cart_list_select).setCheck(true)
            view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
        } else if (text == "完成") {
            isEditState = false
            updateView(false)
            for (item in list) {
                item.isSelected = false
                // Plain rows regain their flag only if they are still in selectedList.
                if (selectedList.contains(item)) {
                    item.isSelected = true
                }
                if (item.productSetId != "0") {
                    val childSelectList = selectedMap[item.productSetId]
                    for (childItem in item.productList) {
                        // Children are flagged again only when the set's selection list contains
                        // them.
                        childItem.isSelected = childSelectList?.contains(childItem) ?: false
                    }
                }
            }
            checkAll()
            view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
        }
    }

    /**
     * Edit mode disables pull-to-refresh and swaps the total and checkout button for the delete
     * button.
     */
    private fun updateView(isEditState: Boolean) {
        if (isEditState) {
            view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = false
            (parentFragment as CartFragment).changeCartEditText("完成")
            view!!.findViewById<LinearLayout>(R.id.cart_amount_all_show_rl).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.cart_list_account).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.cart_list_delete).visibility = View.VISIBLE
        } else {
            view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
            (parentFragment as CartFragment).changeCartEditText("编辑")
            view!!.findViewById<LinearLayout>(R.id.cart_amount_all_show_rl).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.cart_list_account).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.cart_list_delete).visibility = View.GONE
        }

    }

    override fun onStop() {
        super.onStop()
        // Saves the current selection as history so the next load can restore it.
        upDateSelectProduct()
    }

    /**
     * Saves flagged plain rows and flagged set children; the set rows themselves are not saved.
     */
    private fun upDateSelectProduct() {
        selectedHistoryList.clear()
        LogUtil_d("upDateSelectProduct", "===========selectedList:" + selectedList.size)

        for (pro in list) {
            if (pro.productSetId != "0") {
                for (selectPro in pro.productList) {
                    if (selectPro.isSelected)
                        selectedHistoryList.add(selectPro)
                }
            } else {
                if (pro.isSelected)
                    selectedHistoryList.add(pro)
            }
        }
    }
}
