/*
 * Shows a shopping cart grouped by supplier. Each supplier row holds one product view per item, a
 * select-all checkbox and an amount, plus either a settle button or, in edit mode, a delete
 * button. loadProductList fetches the list through the cart presenter, rebuilds the per-supplier
 * selection lists in resetSelectedState and redraws the recycler; the adapter's convert then
 * builds or reattaches cached product views. selectedMap, editMap, proIdMap and supplierMap are
 * all keyed by supplier id and have to stay in step with list, so deletions in receive and
 * deletePro remove a supplier from the maps and from list together. The presenter is attached in
 * onAttach before the first load and detached in onDetach.
 */
package com.erp.ccb.fragment.cart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.DSListBean
import com.velvevo.erp.ccb.DirectSendBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.activity.gotoPlatformBusinessesActivity
import com.erp.ccb.activity.home.SupplierProListActivity
import com.erp.ccb.activity.mine.direct.DirectOrderDetailActivity
import com.erp.ccb.util.createOrderOptionDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Serves as the presenter's CartView. Load results, settlement results and errors come back
 * through its callbacks, and receive handles typed messages that change quantities, remove
 * products or switch stores.
 */
class DirectSendCartFragment1 : VelveVoFragment(), CartView {

    /**
     * Read by convert on every bind to choose between the settle and delete controls, and between
     * selectedMap and editMap. changeEdit is the method here that flips it.
     */
    var isEditState = false//是否处于编辑状态
    /**
     * Total product count across all suppliers. It is recounted on each successful load,
     * decremented on local deletes and passed to the parent as the value for tab index 1.
     */
    private var productNumber = 0

    private val cartPresenter = CartPresenter()
    /**
     * Caches product views per supplier. The inner map is keyed by productId joined to supplierId,
     * so product "p7" at supplier "s2" gives "p7s2", and its insertion order follows the server's
     * product order.
     */
    private val supplierMap = ArrayMap<String, LinkedHashMap<String, ProDSCartView>>()//当前仓库对应的proBeanViews
    /**
     * When true, a load drops previous selections and selects products afresh. When false,
     * resetSelectedState carries selections over by productId. A load does not reset the flag, so
     * the last value set stays in effect.
     */
    var isClearSelectedPro = true//是否需要清除选中的商品

    /**
     * convert dereferences selectedMap[supplierId] with !!, so every supplier in list needs an
     * entry. resetSelectedState writes one for each supplier.
     */
    private val selectedMap = ArrayMap<String, ArrayList<ProductBean>>()//当前仓库选中的商品
    /**
     * Filled when edit mode starts, where changeEdit("编辑") puts every product in, and cleared when
     * it ends.
     */
    private val editMap = ArrayMap<String, ArrayList<ProductBean>>()//编辑状态下选中的商品

    /**
     * Remembers which productIds have been seen for each supplier, so a reload with
     * isClearSelectedPro false can tell newly added products from known ones.
     */
    private val proIdMap = ArrayMap<String, ArrayList<String>>()//商品id集合(每个下单仓库都有一个商品id集合)
    val list = ArrayList<DSListBean>()//供应商及其商品列表
    /**
     * Used only as the dialog flag of the first load in onActivityCreated, so it has to be set
     * before that callback runs.
     */
    var isShowDialog = true
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the context is an Activity. The view is
        // attached here so it is in place before onActivityCreated starts the first load.
        cartPresenter.attachView(this, context as Activity)
    }

    /**
     * Public reload entry. It leaves isClearSelectedPro untouched, so selections are kept or
     * dropped according to the flag's current value.
     */
    fun loadData(isShowDialog: Boolean = true) {
        loadProductList(isShowDialog)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_main_cart_direct_send, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binds one supplier row per DSListBean. The adapter reads list directly, so changes to
        // list show up on the next notifyDataSetChanged.
        val commonAdapter = object : CommonAdapter<DSListBean>(
                activity,
                R.layout.recycler_item_direct_send,
                null,
                list) {
            override fun convert(holder: ViewHolder?, t: DSListBean?, position: Int) {
                holder!!
                t!!

                //商家名称
                holder.setText(R.id.supplier_name, t.supplierName)
                // A non-empty service also makes a click on the row open the supplier product list
                // instead of the platform business page.
                if (!TextUtils.isEmpty(t.service)) {
                    holder.setVisible(R.id.fragment_cart_supplier, true)
                } else {
                    holder.setVisible(R.id.fragment_cart_supplier, false)
                }
                val proLayout = holder.getView<LinearLayout>(R.id.container)
                // Rows are recycled, so product views left from whichever supplier this holder
                // showed before are removed first.
                proLayout.removeAllViews()

                // The first bind after a load builds views from the beans. Later binds reuse the
                // cached views, so the same view objects come back when a row is scrolled back
                // into view.
                if (supplierMap[t.suppilerId] == null) {//说明这个仓库对应的商品没有初始化
                    val proViewMap = LinkedHashMap<String, ProDSCartView>()
                    for (proBean in t.fsoSupplierProductDtos) {
                        // Each view receives the presenter, the supplier's selected list, the
                        // recycler and the supplier id, which is the state it works with for its
                        // own product.
                        val proBeanView = ProDSCartView(
                                activity,
                                null,
                                proBean,
                                PUBLIC_IMAGE_LOADER,
                                cartPresenter,
                                isEditState,
                                selectedMap[t.suppilerId]!!,
                                requireView().findViewById(R.id.recycler),
                                t.suppilerId,
                                t.service)
                        // editList is assigned only in edit mode; outside it, the view keeps
                        // whatever was set earlier.
                        if (isEditState) {
                            proBeanView.editList = editMap[t.suppilerId]
                        }
                        proLayout.addView(proBeanView)

                        // 记录生成的商品view
                        proViewMap[proBean.productId + proBean.supplierId] = proBeanView
                    }

                    supplierMap[t.suppilerId] = proViewMap
                } else {//已经初始化过的
                    val proViewMap = supplierMap[t.suppilerId]

                    for (proBeanView in proViewMap!!.values) {
                        // A View can have only one parent, and addView throws
                        // IllegalStateException if it already has one. A cached view still
                        // attached to another row is therefore detached first.
                        if (proBeanView.parent != null) {
                            val viewGroup = proBeanView.parent
                            (viewGroup as ViewGroup).removeView(proBeanView)
                        }
                        proLayout.addView(proBeanView)

                        //修改选中的状态
                        proBeanView.imageState
                                .setCheck(proBeanView.proBean.isSelected)//修改商品选中的状态

                        //修改是否是编辑状态
                        proBeanView.isEditState = isEditState

                        if (isEditState) {
                            proBeanView.editList = editMap[t.suppilerId]
                        }
                    }
                }

                if (isEditState) {
                    holder.setVisible(R.id.supplier_amount, false)
                    holder.setVisible(R.id.supplier_delete, true)//显示仓库删除按钮
                    holder.setOnClickListener(R.id.supplier_delete, View.OnClickListener {
                        // Collects cart ids for the request and product ids in parallel. For
                        // example, selected beans with ids c1 and c2 and productIds p1 and p2 give
                        // [c1, c2] and [p1, p2].
                        val proIdList = ArrayList<String>() //(要删除的购物车id集合)
                        val proIdList1 = ArrayList<String>() //(要删除的商品id集合)
                        for (bean in t.fsoSupplierProductDtos) {
                            if (bean.isSelected) {
                                proIdList.add(bean.id)
                                proIdList1.add(bean.productId)
                            }
                        }
                        // If nothing is selected, a toast asks for a selection and neither the
                        // dialog nor the request follows.
                        if (proIdList.size == 0) {
                            showToast("请选择!")
                            return@OnClickListener
                        }
                        // The delete request runs only from the dialog's confirm listener. The id
                        // lists used are the ones captured when the delete button was tapped.
                        createMsgDialog(activity, "温馨提示", "选中的商品删除后将无法恢复,是否确认删除?", false, null, View.OnClickListener {
                            cartPresenter.deleteProDSCart("http://api.shop.example/cart/supplier/delete/", proIdList, proIdList1, t.suppilerId)
                        })
                    })
                    holder.setVisible(R.id.supplier_account, false)//隐藏结算
                } else {
                    // In normal mode, the row amount and the count in "结算(n)" come from the
                    // selected list. For example, two selected products give "结算(2)".
                    val proList: ArrayList<ProductBean> = selectedMap[t.suppilerId]!!
                    holder.setVisible(R.id.supplier_amount, true)
                    holder.setText(R.id.supplier_amount, formatMoney(activity, calculateAmount(proList)))
                    holder.setVisible(R.id.supplier_delete, false)
                    holder.setVisible(R.id.supplier_account, true)//显示结算
                    holder.setText(
                            R.id.supplier_account, "结算(${proList.size})"
                    )

                    holder.setOnClickListener(R.id.supplier_account, View.OnClickListener {
                        // Builds comma-separated ids and trims the trailing comma, so c1 and c2
                        // give "c1,c2". The size check matters because substring(0, -1) on an
                        // empty string would throw.
                        if (proList.size > 0) {
                            var ids = ""
                            var proIds = ""
                            for (bean in proList) {
                                ids += bean.id + ","
                                proIds += bean.productId + ","
                            }
                            cartPresenter.settleDirectCart(
                                    "http://api.shop.example/cart/supplier/settlement/",
                                    ids.substring(0, ids.length - 1),
                                    proIds.substring(0, proIds.length - 1),
                                    t.suppilerId)
                        } else {
                            showToast("请选择！")
                        }
                    })
                }
                // The supplier checkbox is checked only when the active list holds every product:
                // 3 of 3 checks it, while 2 of 3 leaves it unchecked.
                val imageState = holder.getView<VelveVoImageState>(R.id.supplier_select)
                if (isEditState) {
                    val editList = editMap[t.suppilerId]
                    imageState.setCheck(editList!!.size == t.fsoSupplierProductDtos.size)
                } else {
                    val selectedList = selectedMap[t.suppilerId]
                    imageState.setCheck(selectedList!!.size == t.fsoSupplierProductDtos.size)
                }
                // Select-all writes the new state into each bean and its view. It adds the bean to
                // the view's proList or editList without duplicates, or removes it, then refreshes
                // the recycler so the amount and count are recomputed. It iterates over a copy of
                // the views.
                imageState.setListener(object : VelveVoImageState.OnCheckedChangeListener {
                    override fun onCheckedChanged(checked: Boolean) {
                        val proViewMap = supplierMap[t.suppilerId]
                        for (proBeanView in proViewMap!!.values.toList()) {
                            proBeanView.proBean.isSelected = checked
                            proBeanView.imageState.setCheck(checked)
                            if (!isEditState) {
                                if (checked) {
                                    if (!proBeanView.proList.contains(proBeanView.proBean))
                                        proBeanView.proList.add(proBeanView.proBean)
                                } else {
                                    proBeanView.proList.remove(proBeanView.proBean)
                                }
                            } else {
                                if (checked) {
                                    if (!proBeanView.editList!!.contains(proBeanView.proBean))
                                        proBeanView.editList!!.add(proBeanView.proBean)
                                } else {
                                    proBeanView.editList!!.remove(proBeanView.proBean)
                                }
                            }
                        }
                        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
                    }

                })
                // Rows with a service open the supplier product list. Others open the platform
                // business page with this supplier's id, name and phone.
                holder.getView<ConstraintLayout>(R.id.fragment_cart).setOnClickListener {
                    if (!TextUtils.isEmpty(t.service)) {
                        jumpNewPage(activity, SupplierProListActivity::class.java)
                    } else {
                        gotoPlatformBusinessesActivity(requireActivity(), t.suppilerId, t.supplierName, t.supplierMobilePhone)
                    }
                }
            }
        }

        // A one-column grid, so supplier rows stack vertically.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(activity, 1)
        // 设置空白填充
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView
                .addItemDecoration(SpaceGridLayoutDecoration(12.0f, false, false, false, false))


        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(commonAdapter)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
        // Pull-to-refresh drops selections and reloads without the dialog.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isClearSelectedPro = true
                loadProductList(false)
            }
        })

        // A retry after a network failure uses the default dialog flag and keeps the current
        // isClearSelectedPro.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadProductList()
            }
        })

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).emptyView.setImageResource(R.drawable.base_cart_empty)

        loadProductList(isShowDialog)
    }

    /**
     * Sums BigDecimal(taxPrice) × BigDecimal(orderQty) and formats the total to two decimals. For
     * example, 12.5×3 plus 2×1 gives 39.5, shown as "39.50"; an empty list gives "0.00".
     */
    private fun calculateAmount(proList: ArrayList<ProductBean>): String {
        val df = DecimalFormat("0.00")
        var bigDecimal = BigDecimal("0")
        for (bean in proList) {
            bigDecimal = bigDecimal.add(
                    BigDecimal(bean.taxPrice).multiply(
                            BigDecimal(bean.orderQty))
            )
        }
        return df.format(bigDecimal)
    }

    /**
     * Only the exact texts "编辑" (enter) and "完成" (leave) have an effect; any other text is
     * ignored. Entering disables pull-to-refresh and puts every product, marked selected, into a
     * fresh editMap.
     */
    fun changeEdit(text: String) {//编辑状态切换
        if (text == "编辑") {
            isEditState = true
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(false)
            (parentFragment as CartFragment).changeCartEditText("完成")
            editMap.clear()
            for (bean in list) {
                val editProList = ArrayList<ProductBean>()
                for (proBean in bean.fsoSupplierProductDtos) {
                    proBean.isSelected = true
                    editProList.add(proBean)
                }
                editMap[bean.suppilerId] = editProList
            }
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
        } else if (text == "完成") {
            isEditState = false
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
            (parentFragment as CartFragment).changeCartEditText("编辑")
            editMap.clear()
            for (platformCartBean in list) {
                val selectProList = selectedMap[platformCartBean.suppilerId]

                for (proBean in platformCartBean.fsoSupplierProductDtos) {
                    if (selectProList == null) {
                        proBean.isSelected = false
                        continue
                    }
                    if (selectProList.contains(proBean)) {
                        proBean.isSelected = true
                    } else {
                        proBean.isSelected = false
                    }
                }
            }
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
        }
    }

    private fun jumpNewActivity(listStr: String, proIdListStr: String, suppilerId: String) {
        val bundle = Bundle()
        bundle.putString("from", "DirectSendCartFragment")
        bundle.putString("seletIds", listStr)// 购物车Id
        bundle.putString("proIds", proIdListStr)// 商品Id
        bundle.putString("suppilerId", suppilerId)// 供应商Id
        bundle.putString("title", "结算详情")

        jumpNewPage(activity, DirectOrderDetailActivity::class.java, bundle)
    }

    /**
     * Presenter errors are shown in an order-option dialog with the given description.
     */
    override fun addCartError(errorDescription: String) {
        createOrderOptionDialog(requireActivity(), "温馨提示", errorDescription, null)
    }

    // 结算成功
    override fun settleDirectCartSuccess(ids: String, proIdListStr: String, suppilerId: String, promotionList: String) {
        // Opens the order detail page with the cart ids, product ids and supplier id handed back
        // by the presenter.
        super.settleDirectCartSuccess(ids, proIdListStr, suppilerId, promotionList)

        val bundle = Bundle()
        bundle.putString("from", "DirectSendCartFragment")
        bundle.putString("seletIds", ids)//购物车Id
        bundle.putString("proIds", proIdListStr)//商品Id
        bundle.putString("suppilerId", suppilerId)//供应商Id
        bundle.putString("title", "确认订单")

        jumpNewPage(activity, DirectOrderDetailActivity::class.java, bundle)

        // Sets RESULT_OK on the host activity for whoever started it.
        requireActivity().setResult(Activity.RESULT_OK, Intent())
    }

    /**
     * The success steps run in a fixed order. Selections are cleared if the flag is set, cached
     * views are dropped, list is replaced and productNumber is recounted. resetSelectedState has
     * to run before notifyDataSetChanged, because convert dereferences selectedMap entries with
     * !!. changeTabText(true) also broadcasts refresh_cart_list_num.
     */
    private fun loadProductList(isShowDialog: Boolean = true) {
        cartPresenter.loadDirectSendList(//加载直发购物车或者是寄售购物车
                "http://api.shop.example/cart/new/supplier/list",
                isShowDialog,
                //成功回调
                fun(directSendBean: DirectSendBean) {
                    productNumber = 0
                    if (isClearSelectedPro) {
                        selectedMap.clear()
                        proIdMap.clear()
                        editMap.clear()
                    }

                    // Always cleared, even when selections are kept, because the cached views were
                    // built around the old beans.
                    supplierMap.clear()

                    list.clear()
                    list.addAll(directSendBean.list)

                    for (directSendBean in directSendBean.list) {
                        // Suppliers with a null or empty product list add nothing to the count.
                        if (directSendBean.fsoSupplierProductDtos != null && directSendBean.fsoSupplierProductDtos.size > 0) {
                            productNumber += directSendBean.fsoSupplierProductDtos.size
                        }
                    }
                    notifyWaterMarkView()
                    resetSelectedState()

                    requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                    editVisibility()
                    changeTabText(true)
                },
                //失败回调
                fun() {
                    requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
                })
    }

    /**
     * The watermark is visible only while at least one supplier is listed.
     */
    private fun notifyWaterMarkView() {
        if (list.isNotEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the selected, edit and productId lists for each supplier after list has been
     * replaced.
     */
    private fun resetSelectedState() {

        // When the host is CartActivity on item 1 and cartIds is set, only those cart ids start
        // out selected. For example, "c1,c3" selects the products whose id is c1 or c3 and leaves
        // the rest unmarked here.
        val cartIdList = ArrayList<String>()
        if (activity is CartActivity) {
            val cartIds = (activity as CartActivity).cartIds

            if (cartIds != null && cartIds.isNotEmpty()) {
                if ((activity as CartActivity).currentItem == 1) {//当前为直发购物车
                    cartIdList.addAll((activity as CartActivity).cartIds.split(","))
                }
            }
        }

        for (bean in list) {
            val selectedProList = selectedMap[bean.suppilerId]?: ArrayList<ProductBean>()//当前仓库选中的商品
            val editProList = editMap[bean.suppilerId]?: ArrayList<ProductBean>()//当前仓库编辑状态下商品
            val proIdList = proIdMap[bean.suppilerId] ?: ArrayList<String>()//当前仓库中每个商品对应的id
            // In a fresh selection, every product is selected in both lists when there is no
            // CartActivity, no cartIds, or another current item.
            if (isClearSelectedPro) {
                for (proBean in bean.fsoSupplierProductDtos) {

                    if (activity is CartActivity) {
                        val cartIds = (activity as CartActivity).cartIds
                        if (cartIds != null && cartIds.isNotEmpty()) {

                            if ((activity as CartActivity).currentItem == 1) {//当前为直发购物车

                                for (cartId in cartIdList) {
                                    if (cartId == proBean.id) {
                                        proBean.isSelected = true
                                        selectedProList.add(proBean)
                                        editProList.add(proBean)
                                    }
                                }
                            } else {
                                proBean.isSelected = true
                                selectedProList.add(proBean)
                                editProList.add(proBean)
                            }
                        } else {//没有指定的购物车id
                            proBean.isSelected = true
                            selectedProList.add(proBean)
                            editProList.add(proBean)
                        }
                    } else {
                        proBean.isSelected = true
                        selectedProList.add(proBean)
                        editProList.add(proBean)
                    }

                    // Every productId is recorded, selected or not, so a later reload that keeps
                    // selections treats these products as known.
                    proIdList.add(proBean.productId)
                }
                selectedMap[bean.suppilerId] = selectedProList
                editMap[bean.suppilerId] = editProList
            } else {
                // In carry-over, a product stays selected when a previously selected bean had the
                // same productId. The match is by id because the reload produced new bean objects.
                val tempProList = ArrayList<ProductBean>()
                val tempEditProList = ArrayList<ProductBean>()
                for (proBean in bean.fsoSupplierProductDtos) {
                    for (selectedProBean in selectedProList) {
                        if (proBean.productId == selectedProBean.productId) {
                            proBean.isSelected = true
                            tempProList.add(proBean)
                            break
                        }
                    }

                    // While editing, the edit list is matched by productId in the same way, and a
                    // product with no match is unchecked.
                    if (isEditState) {
                        var isEdit = false
                        for (editProBean in editProList) {
                            if (proBean.productId == editProBean.productId) {
                                proBean.isSelected = true
                                isEdit = true
                                tempEditProList.add(proBean)
                                break
                            }
                        }
                        if (!isEdit) {
                            proBean.isSelected = false
                        }
                    }

                    // A productId not seen before means a newly added product, so it is recorded
                    // and selected, and while editing it is added to the edit list too.
                    if (!proIdList.contains(proBean.productId)) {
                        proIdList.add(proBean.productId)
                        tempProList.add(proBean)
                        if (isEditState) {
                            tempEditProList.add(proBean)
                        }
                        proBean.isSelected = true
                    }
                }
                selectedMap[bean.suppilerId] = tempProList
                if (isEditState) {
                    editMap[bean.suppilerId] = tempEditProList
                }
            }
            proIdMap[bean.suppilerId] = proIdList
        }
    }

    override fun loadDirectSendListFail() {
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
    }

    /**
     * any carries the supplier id for the product messages; the cast throws if it is not a String.
     */
    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "cart_list_refresh" -> {
                loadProductList(false)
            }
            "add_pro_direct_send" -> {
                val suppilerId = any as String   //供应商ID
                val proBeanViews = supplierMap[suppilerId]//根据供应商拿到商品
                if (proBeanViews != null) {
                    // The key is proIdList[0], looked up against keys built as productId joined to
                    // supplierId, so a hit needs the sender to use that form. A miss reloads the
                    // list and keeps selections.
                    val proBeanView = proBeanViews[proIdList!![0]]
                    if (proBeanView != null) {
                        // A quantity of "0" removes the product locally; any other quantity
                        // updates the cached bean and its view in place.
                        if (orderQty == "0") {
                            deletePro(proIdList[0], suppilerId, proBeanViews)
                        } else {
                            proBeanView.proBean.orderQty = orderQty
                            proBeanView.proNum.text = orderQty
                        }
                        notifyWaterMarkView()
                        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                    } else {
                        isClearSelectedPro = false
                        loadProductList(false)
                    }
                } else {
                    // With an empty supplier id and no cached views, nothing is reloaded.
                    if (suppilerId.isNotEmpty()) {
                        isClearSelectedPro = false
                        loadProductList(false)
                    }
                }
                editVisibility()
            }
            "delete_pro_direct_send" -> {
                val suppilerId = any as String
                val proBeanViews = supplierMap[suppilerId]
                if (proBeanViews != null) {
                    // Removing as many ids as the supplier has views means the whole supplier went
                    // away. For example, 3 ids for 3 views drops it locally, while 2 of 3 reloads
                    // from the server.
                    if (proIdList!!.size == proBeanViews.size) {//要删除的数量与该供应商的商品数量一致,说明是把整个供应商的商品给删除掉了
                        supplierMap.remove(suppilerId)
                        selectedMap.remove(suppilerId)

                        if (isEditState) {
                            editMap.remove(suppilerId)
                        }

                        proIdMap.remove(suppilerId)

                        productNumber -= proBeanViews.size

                        changeTabText()

                        list.firstOrNull { it.suppilerId == suppilerId }?.apply {
                            list.remove(this)
                        }

                    } else {
                        loadProductList(false)
                    }
                    notifyWaterMarkView()
                    requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                } else {
                    loadProductList(false)
                }
                editVisibility()
            }
            "change_store" -> {
                // A store switch leaves edit mode and reloads with selections cleared.
                changeEdit("完成")
                isClearSelectedPro = true
                loadProductList(false)
            }
        }
    }

    /**
     * An empty cart forces edit mode off and hides the parent's edit button; otherwise the button
     * is shown.
     */
    private fun editVisibility() {
        if (list.isEmpty()) {//没有数据的时候隐藏编辑的按钮
            changeEdit("完成")
            (parentFragment as CartFragment).changeCartEditVisibility(View.GONE)
        } else {
            (parentFragment as CartFragment).changeCartEditVisibility(View.VISIBLE)
        }
    }

    /**
     * proId is the supplierMap key. When the supplier's last view is removed, its map entries go
     * first, so the later ?.remove calls on them do nothing.
     */
    private fun deletePro(proId: String, supplierId: String, proDSCartViewMap: LinkedHashMap<String, ProDSCartView>) {
        productNumber--
        changeTabText()
        val proBeanView = proDSCartViewMap.remove(proId)
        if (proDSCartViewMap.size == 0) {
            supplierMap.remove(supplierId)
            selectedMap.remove(supplierId)
            if (isEditState) {
                editMap.remove(supplierId)
            }
            proIdMap.remove(supplierId)
        }

        LogUtil_d("deletePro", "================= selectedMap[supplierId]:${selectedMap[supplierId]}")
        LogUtil_d("deletePro", "================= selectedMap.size:${selectedMap.size}")

        selectedMap[supplierId]?.remove(proBeanView!!.proBean)
        if (isEditState) {
            editMap[supplierId]?.remove(proBeanView!!.proBean)
        }

        proIdMap[supplierId]?.remove(proBeanView!!.proBean.productId)

        // return@out ends the loop right after the matching supplier is handled, including after
        // list.remove, so iteration does not continue over the changed list.
        run out@{
            list.forEach {
                if (it.suppilerId == supplierId) {
                    it.fsoSupplierProductDtos.remove(proBeanView!!.proBean)
                    if (it.fsoSupplierProductDtos.size == 0) {
                        list.remove(it)
                    }
                    return@out
                }
            }
        }
    }

    /**
     * Pushes productNumber to the parent's tab at index 1. Only callers passing true also
     * broadcast refresh_cart_list_num.
     */
    private fun changeTabText(isRefreshMainCartNum: Boolean = false) {
        if (parentFragment != null) {
            (parentFragment as CartFragment).changeTabText(1, productNumber)
        }
        if (isRefreshMainCartNum) {
            notifyReceivers("refresh_cart_list_num")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Detached to match the attach in onAttach.
        cartPresenter.detachView()
    }
}
