/*
 * Shows the direct-send shopping cart as a list of supplier cards, each holding promotion groups
 * of products that the user can select and settle per supplier, or mark and delete in edit mode.
 * loadProductList asks CartPresenter for the list, and its success callback replaces `list`,
 * recounts products and calls resetSelectedState to rebuild the per-supplier selectedMap, editMap
 * and proIdMap before the recycler redraws. The adapter's convert builds ProPromotionView children
 * for a supplier, caches them in supplierPromotionMap and re-parents them on later binds. receive
 * reacts to named events, mostly by reloading while keeping the current selection. The fragment
 * expects an Activity host and a CartFragment parent, because onAttach casts the context and many
 * paths cast parentFragment.
 */
package com.erp.ccb.fragment.cart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.DSListBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.PromotionBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.activity.gotoPlatformBusinessesActivity
import com.erp.ccb.activity.home.SupplierProListActivity
import com.erp.ccb.activity.mine.direct.DirectOrderDetailActivity
import com.erp.ccb.base.promotionCartIdMap
import com.erp.ccb.util.createOrderOptionDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONObject

class DirectSendCartFragment : VelveVoFragment(), CartView {
    /**
     * True between changeEdit("编辑") and changeEdit("完成"). convert reads it to choose the delete
     * footer or the settle footer and passes it to every promotion view.
     */
    var isEditState = false
    /**
     * Total number of products across all promotion groups of all suppliers. It is recomputed on
     * each successful load, lowered when a whole supplier is deleted locally, and pushed to the
     * parent tab by changeTabText.
     */
    private var productNumber = 0
    private val cartPresenter = CartPresenter()
    /**
     * Maps a supplierId to its product cart views. It is handed to each ProPromotionView and
     * cleared on every load. convert builds new promotion views for a supplier only while this map
     * has no entry for it.
     */
    private val supplierMap = ArrayMap<String, LinkedHashMap<String, ProDSCartView>>()
    /**
     * Caches a supplier's promotion views, keyed by promotion id plus first product id, so that
     * rebinding a recycled row reuses them instead of building new ones.
     */
    private val supplierPromotionMap = ArrayMap<String, LinkedHashMap<String, ProPromotionView>>()
    /**
     * When true, the next load drops all earlier selection and resetSelectedState selects products
     * afresh. Add and delete events set it to false so that the reload keeps what the user had
     * chosen. Pull-to-refresh and change_store set it back to true.
     */
    var isClearSelectedPro = true
    /**
     * Maps a supplierId to the products chosen for settlement. Its size drives the "结算(n)" label,
     * the amount shown and the supplier check box. convert dereferences it with !!, so every
     * supplier in `list` needs an entry before the rows are bound.
     */
    private val selectedMap = ArrayMap<String, ArrayList<ProductBean>>()
    /**
     * Maps a supplierId to the products marked in edit mode. convert hands it to the promotion
     * views as editList while editing.
     */
    private val editMap = ArrayMap<String, ArrayList<ProductBean>>()
    /**
     * Maps a supplierId to the product ids already seen. In a reload that keeps the selection, any
     * product whose id is missing here counts as new and is selected automatically.
     */
    private val proIdMap = ArrayMap<String, ArrayList<String>>()
    /**
     * Backing data for the adapter. Each successful load clears it and refills it with the
     * server's supplier list.
     */
    val list = ArrayList<DSListBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `as Activity` cast throws ClassCastException if the fragment is attached with a
        // non-Activity context.
        cartPresenter.attachView(this, context as Activity)
    }

    var isShowDialog = true
    /**
     * Public entry point for a reload that shows or hides the loading dialog. It passes its own
     * argument through, so the isShowDialog field above is not what decides the dialog.
     */
    fun loadData(isShowDialog: Boolean = true) {
        loadProductList(isShowDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main_cart_direct_send, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binds one supplier card: its header, its promotion groups, a footer that depends on the
        // mode, and the supplier-wide check box.
        val adapter = object : CommonAdapter<DSListBean>(activity, R.layout.recycler_item_direct_send, null, list) {
            override fun convert(holder: ViewHolder, t: DSListBean, position: Int) {
                //供应商名称
                holder.setText(R.id.fragment_cart_supplier_name,t.supplierName)
                // The service string is non-empty only for service suppliers (the load callback
                // sets it from isService), so only their cards show the supplier badge.
                if (!t.service.isNullOrEmpty()) {
                    holder.setVisible(R.id.fragment_cart_supplier,true)
                }else{
                    holder.setVisible(R.id.fragment_cart_supplier,false)
                }
                val container = holder.getView<LinearLayout>(R.id.container)
                // Rows are recycled, so the container is emptied first. Otherwise views from
                // another supplier that used this holder would stay inside it.
                container.removeAllViews()
                // This is the first bind for the supplier since its supplierMap entry was dropped.
                // One ProPromotionView is built per promotion group, and each receives the
                // supplier's selection list, the shared maps and the recycler.
                if (supplierMap[t.supplierId] == null) {
                    val tempProAddSHashMap = LinkedHashMap<String, ProDSCartView>()
                    val proAddSPromotionHashMap = LinkedHashMap<String, ProPromotionView>()
                    for (promotionBean in t.promotionList) {
                        val proAddS = ProPromotionView(
                            activity,
                            this@DirectSendCartFragment,
                            promotionBean,
                            PUBLIC_IMAGE_LOADER,
                            cartPresenter,
                            isEditState,
                            selectedMap[t.supplierId]!!,
                            requireView().findViewById(R.id.recycler),
                            t.supplierId,
                            if (t.isService) "service" else "",
                            tempProAddSHashMap,
                            supplierMap
                        )
                        container.addView(proAddS)
                        if (isEditState) {
                            proAddS.editList = editMap[t.supplierId]
                        }
                        // The cache key is the promotion id (or "" when there is none), followed
                        // by the first product's productId, or the supplierId when the group is
                        // empty. For example, promotion "P9" whose first product is "A1" gives
                        // "P9A1", and an empty group without a promotion for supplier "S3" gives
                        // "S3".
                        proAddSPromotionHashMap["${if (promotionBean.promotionId.isNullOrEmpty())
                                ""
                            else
                                promotionBean.promotionId
                        }${if (promotionBean.productList.size > 0)
                                promotionBean.productList[0].productId
                            else
                                t.supplierId
                        }"] = proAddS
                    }
                    supplierPromotionMap[t.supplierId] = proAddSPromotionHashMap
                } else {
                    // Reuse path. A cached view may still sit in the container of another recycled
                    // row, and Android throws IllegalStateException when addView gets a view that
                    // already has a parent, so each view is detached first.
                    val tempProAddSHashMap = supplierPromotionMap[t.supplierId]!!
                    for (proAddS in tempProAddSHashMap.values) {
                        if (proAddS.parent != null)
                            (proAddS.parent as ViewGroup).removeView(proAddS)
                        container.addView(proAddS)
                        // Cached views were built under the edit state of that moment, so the
                        // current state and the edit list are pushed into them on every bind.
                        proAddS.isEditState = isEditState
                        if (isEditState) {
                            proAddS.editList = editMap[t.supplierId]
                        }
                    }
                }

                if (isEditState) {
                    /* 编辑*/
                    holder.setVisible(2131230946, false)
                    holder.setVisible(R.id.supplier_delete, true)
                    /* 删除*/
                    holder.setOnClickListener(R.id.supplier_delete) {
                        // Deleting collects the cart id and the productId of every selected
                        // product across all groups of this supplier. With nothing selected it
                        // shows a toast and stops; otherwise it asks for confirmation before
                        // calling the presenter.
                        val idList = ArrayList<String>()
                        val proIdList = ArrayList<String>()
                        for (promotion in t.promotionList) {
                            promotion.productList
                                .filter { it.isSelected }
                                .forEach {
                                    idList.add(it.id)
                                    proIdList.add(it.productId)
                                }
                        }
                        if (idList.size == 0) {
                            showToast("请选择!")
                            return@setOnClickListener
                        }
                        createMsgDialog(
                            activity,
                            "温馨提示",
                            "选中的商品删除后将无法恢复,是否确认删除?"
                        ) {
                            cartPresenter.deleteProDSCart(
                                "http://api.shop.example/cart/supplier/delete/",
                                idList,
                                proIdList,
                                t.supplierId
                            )
                        }
                    }
                    holder.setVisible(R.id.supplier_account, false)

                } else {
                    /*结算*/
                    val settCount = selectedMap[t.supplierId]!!
                    holder.setVisible(2131230946, true)
                    holder.setText(
                        R.id.supplier_amount,
                        formatMoney(activity, calculateAmount(settCount))
                    )
                    holder.setVisible(R.id.supplier_delete, false)
                    holder.setVisible(R.id.supplier_account, true)
                    holder.setText(R.id.supplier_account, "结算(${settCount.size})")

                    // The ids are joined with trailing commas, and substring removes the last one,
                    // so "c1,c2," becomes "c1,c2". The size > 0 guard keeps substring from
                    // receiving an end index of -1 on an empty string.
                    holder.setOnClickListener(R.id.supplier_account) {
                        if (settCount.size > 0) {
                            var idListStr = ""
                            var proIdListStr = ""
                            settCount.forEach {
                                idListStr += "${it.id},"
                                proIdListStr += "${it.productId},"
                            }
                            val promotionStr = getPromotionList(settCount, t.promotionList)
                            cartPresenter.settleDirectCart(
                                "http://api.shop.example/cart/supplier/settlement/",
                                idListStr.substring(0, idListStr.length - 1),
                                proIdListStr.substring(0, proIdListStr.length - 1),
                                t.supplierId,
                                promotionStr
                            )
                        } else {
                            showToast("请选择！")
                        }
                    }
                }

                val supplierImageState = holder.getView<VelveVoImageState>(R.id.supplier_state)
                //判断是否编辑状态
                if (isEditState) {
                    // The supplier box is checked only when the selected count equals the total
                    // number of products in all groups. For example, groups of 3 and 2 products
                    // with 5 selected give checked; 4 selected give unchecked.
                    supplierImageState.check =
                        selectedMap[t.supplierId]!!.size ==
                                countNum(t.promotionList)
                } else {
                    supplierImageState.check =
                        selectedMap[t.supplierId]!!.size ==
                                countNum(t.promotionList)
                }
                //选择事件处理
                supplierImageState.setListener(VelveVoImageState.OnCheckedChangeListener { checked ->
                    val supplierMapData = supplierMap[t.supplierId]!!
                    // Toggling the supplier box sets every product bean and its check box to the
                    // same state. It adds the bean to the view's proList (skipping duplicates) or
                    // removes it, and then redraws so that the totals follow.
                    supplierMapData.values.toList().forEach {
                        it.proBean.isSelected = checked
                        it.imageState.check = checked
                        if (isEditState) {
                            if (!checked) {
                                it.proList.remove(it.proBean)
                            } else {
                                if (!it.proList.contains(it.proBean))
                                    it.proList.add(it.proBean)
                            }
                        } else {
                            if (!checked) {
                                it.proList.remove(it.proBean)
                            } else {
                                if (!it.proList.contains(it.proBean))
                                    it.proList.add(it.proBean)
                            }
                        }
                    }
                    requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
                })
                // Tapping the card header opens the platform businesses page for this supplier
                // when it is not a service supplier, and the supplier product list page otherwise.
                holder.getView<ConstraintLayout>(R.id.item_cl).setOnClickListener {
                    if (t.service.isNullOrEmpty()) {
                        gotoPlatformBusinessesActivity(requireActivity(), t.supplierId, t.supplierName, "")
                    } else {
                        activity.jumpNewPage(SupplierProListActivity::class.java)
                    }
                }
            }
        }
        // A single-column grid, with 12f spacing between cards.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager =
            GridLayoutManager(activity, 1)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(
            SpaceGridLayoutDecoration(12f)
        )
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .setOnRefreshListener {
                // A pull-to-refresh throws away the current selection, so the reload selects
                // products from scratch, without a dialog.
                isClearSelectedPro = true
                loadProductList(false)
            }
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail
            .setOnReloadListener {
                loadProductList()
            }
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).emptyView
            .setImageResource(R.drawable.base_cart_empty)
        // The first load shows the loading dialog only when the parent CartFragment's currentItem
        // is 1.
        loadProductList((parentFragment as CartFragment).currentItem == 1)
    }

    /**
     * Builds the JSON array sent with settlement: one {promotionId, productIds} object for each
     * group that has a promotion id and contains selected products. For example, group P1 holding
     * A and B, with A and C selected, gives [{"promotionId":"P1","productIds":"A"}]. The result is
     * "" when no group has a promotion id, and "[]" when such groups exist but none contain a
     * selected product.
     */
    private fun getPromotionList(
        selectedProList: ArrayList<ProductBean>,
        promotionList: ArrayList<PromotionBean>
    ): String {
        val mJsonArray = JSONArray()
        var list = ""
        promotionList.forEach {
            if (!it.promotionId.isNullOrEmpty()) {
                val mJsonObject = JSONObject()
                var proIds = ""
                it.productList.forEach { singleProduct ->
                    for (pro in selectedProList) {
                        if (pro.productId == singleProduct.productId) {
                            if (proIds.isEmpty())
                                proIds += pro.productId
                            else
                                proIds += ",${pro.productId}"
                        }
                    }
                }
                if (proIds.isNotEmpty()) {
                    with(mJsonObject) {
                        put("promotionId", it.promotionId)
                        put("productIds", proIds)
                    }
                    mJsonArray.put(mJsonObject)
                }
                list = mJsonArray.toString()
            }
        }
        return list
    }

    /**
     * Sums the product counts of all groups, giving 0 for an empty list. The declared type is
     * nullable, but the returned value never is.
     */
    private fun countNum(promotionList: ArrayList<PromotionBean>): Int? {
        var count = 0
        promotionList.forEach {
            count += it.productList.size
        }
        return count
    }

    /**
     * Adds taxPrice × orderQty for each product in BigDecimal, so the cents stay exact, then
     * formats the result with two decimals. For example, 12.5 × 2 + 3 × 1 = 28 gives "28.00". An
     * empty list gives "0.00".
     */
    private fun calculateAmount(proList: ArrayList<ProductBean>): String {
        val decimalFormat = DecimalFormat("0.00")
        var calculateAmount = BigDecimal("0")
        for (bean in proList) {
            val taxPrice = BigDecimal(bean.taxPrice)
            val proNum = BigDecimal(bean.orderQty)
            calculateAmount = calculateAmount.add(taxPrice.multiply(proNum))
        }
        return decimalFormat.format(calculateAmount)
    }

    /**
     * "编辑" enters edit mode. It disables the recycler's refresh, flips the parent's button to "完成"
     * and rebuilds editMap with every product marked. "完成" leaves edit mode and restores each
     * product's isSelected from whether selectedMap holds it, so the marks made while editing
     * never leak into settlement. Any other text is ignored.
     */
    fun changeEdit(text: String) {
        when (text) {
            "编辑" -> {
                isEditState = true
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = false
                (parentFragment as CartFragment).changeCartEditText("完成")
                editMap.clear()
                for (bean in list) {
                    val mList = ArrayList<ProductBean>()
                    bean.promotionList.forEach { promotion ->
                        promotion.productList.forEach {
                            it.isSelected = true
                            mList.add(it)
                        }
                    }
                    editMap[bean.supplierId] = mList
                }
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
            }
            "完成" -> {
                isEditState = false
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
                (parentFragment as CartFragment).changeCartEditText("编辑")
                editMap.clear()
                for (bean in list) {
                    val target = selectedMap[bean.supplierId]
                    bean.promotionList.forEach { promotion ->
                        promotion.productList.forEach {
                            if (target == null) {
                                it.isSelected = false
                            } else {
                                if (target.contains(it)) {
                                    it.isSelected = true
                                } else {
                                    it.isSelected = false
                                }
                            }
                        }
                    }
                }
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
            }
        }
    }

    private fun jumpNewActivity(proIdListStr: String, idListStr: String, supplierId: String) {
        val bundle = Bundle()
        bundle.putString("from", "DirectSendCartFragment")
        bundle.putString("seletIds", proIdListStr)
        bundle.putString("proIds", idListStr)
        bundle.putString("suppilerId", supplierId)
        bundle.putString("title", "结算详情")
        activity.jumpNewPage(DirectOrderDetailActivity::class.java, bundle)
    }

    override fun addCartError(errorDescription: String) {
        // Shows the presenter's error text in a dialog.
        createOrderOptionDialog(requireActivity(), "温馨提示", errorDescription, null)
    }

    override fun settleDirectCartSuccess(
        ids: String,
        proIdListStr: String,
        supplierId: String,
        promotionList: String
    ) {
        // Opens the order confirmation page, passing the settled cart ids, product ids, supplier
        // and promotion JSON under the keys written here. It then sets RESULT_OK with an empty
        // Intent on the host activity.
        super.settleDirectCartSuccess(ids, proIdListStr, supplierId, promotionList)
        val bundle = Bundle()
        bundle.putString("from", "DirectSendCartFragment")
        bundle.putString("seletIds", ids)
        bundle.putString("proIds", proIdListStr)
        bundle.putString("suppilerId", supplierId)
        bundle.putString("promotionList",promotionList)
        bundle.putString("title", "确认订单")
        activity.jumpNewPage(DirectOrderDetailActivity::class.java, bundle)
        requireActivity().setResult(Activity.RESULT_OK, Intent())
    }

    private fun loadProductList(isShowDialog: Boolean = true) {
        // Sends the shared promotionCartIdMap along with the request. The success block runs in a
        // fixed order: counters and maps are reset, `list` is replaced, then resetSelectedState
        // fills selectedMap. That fill must happen before notifyDataSetChanged, because convert
        // dereferences selectedMap entries with !!.
        cartPresenter.loadDirectCartList(
            "http://api.shop.example/cart/new/supplier/list",
            isShowDialog,promotionCartIdMap,
            {
                productNumber = 0
                if (isClearSelectedPro) {
                    selectedMap.clear()
                    proIdMap.clear()
                    editMap.clear()
                }
                // supplierMap is cleared even when the selection is kept, so the promotion views
                // get the chance to register the fresh product views again.
                supplierMap.clear()
                list.clear()
                list.addAll(it.list)
                it.list.forEach { supplier ->
                    supplier.service = if (supplier.isService) "service" else ""
                    //促销中商品数量统计
                    if (supplier.promotionList != null && supplier.promotionList.size > 0) {
                        supplier.promotionList.forEach { promotion ->
                            if (promotion.productList != null && promotion.productList.size > 0)
                                this.productNumber += promotion.productList.size
                        }
                    }
                }
                notifyWaterMarkView()
                resetSelectedState()
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                editVisibility()
                // Passing true also broadcasts "refresh_cart_list_num", but only after a full
                // load.
                changeTabText(true)
            },
            {
                // On a load error the recycler switches to its failure state; its reload listener
                // then reloads with the dialog.
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
            }
        )
    }

    /*底部提示*/
    private fun notifyWaterMarkView() {
        // The footer hint is shown only when at least one supplier is listed.
        if (list.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.water_mark_cl).visibility =
                View.GONE
        }
    }

    /**
     * Rebuilds the selection for every supplier after a load. Each product's id is set to its
     * cartId and its supplierId is filled in, and its promotion is recorded through
     * changePromotion with no reload, which would otherwise restart this load.
     */
    private fun resetSelectedState() {
        var ids = ArrayList<String>()
        // When the host is a CartActivity on item 1 with a comma list of cartIds, only the
        // products in that list start out selected. For example, "c1,c3" against products c1, c2
        // and c3 selects c1 and c3.
        if (activity is CartActivity) {
            if (!(activity as CartActivity).cartIds.isNullOrEmpty() ) {
                (activity as CartActivity).cartIds.also {
                    if ((activity as CartActivity).currentItem == 1)
                        ids.addAll((activity as CartActivity).cartIds.split(","))
                }

            }
        }
        for (bean in list) {
            var tempList = selectedMap[bean.supplierId]
            var tempListComplete = editMap[bean.supplierId]
            var tempProIdList = proIdMap[bean.supplierId]
            if (tempList == null) {
                tempList = ArrayList()
            }
            if (tempListComplete == null) {
                tempListComplete = ArrayList()
            }
            if (tempProIdList == null) {
                tempProIdList = ArrayList()
            }

            // In clearing mode every product is selected unless the cartIds filter above applies,
            // and each productId is recorded in proIdMap.
            if (isClearSelectedPro) {
                bean.promotionList.forEach { promotion ->
                    promotion.productList.forEach {pBean ->
                        pBean.id = pBean.cartId
                        pBean.supplierId = bean.supplierId
                        if (!promotion.promotionId.isNullOrEmpty()){
                            changePromotion(pBean.id,promotion.promotionId,false)
                        }
                        if (activity is CartActivity) {
                            if (!(activity as CartActivity).cartIds.isNullOrEmpty() ) {
                                (activity as CartActivity).cartIds.also {
                                    if ((activity as CartActivity).currentItem == 1){
                                        ids.forEach { i ->
                                            if (i == pBean.id){
                                                pBean.isSelected = true
                                                tempList.add(pBean)
                                                tempListComplete.add(pBean)
                                            }
                                        }
                                    }else{
                                        pBean.isSelected = true
                                        tempList.add(pBean)
                                        tempListComplete.add(pBean)
                                    }
                                }
                            }else{
                                pBean.isSelected = true
                                tempList.add(pBean)
                                tempListComplete.add(pBean)
                            }
                        }else{
                            pBean.isSelected = true
                            tempList.add(pBean)
                            tempListComplete.add(pBean)
                        }
                        tempProIdList.add(pBean.productId)
                    }
                }
                selectedMap[bean.supplierId] = tempList
                editMap[bean.supplierId] = tempListComplete
            } else {
                // In keeping mode a product stays selected when the earlier selection holds a
                // product with the same productId. While editing, its edit mark is worked out the
                // same way.
                val selectedTempList = ArrayList<ProductBean>()
                val editTempList = ArrayList<ProductBean>()

                bean.promotionList.forEach { promotion ->
                    promotion.productList.forEach { pBean->
                        pBean.id = pBean.cartId
                        pBean.supplierId = bean.supplierId
                        if (!promotion.promotionId.isNullOrEmpty()){
                            changePromotion(pBean.id,promotion.promotionId,false)
                        }
                        for (selected in tempList) {
                            if (pBean.productId == selected.productId) {
                                pBean.isSelected = true
                                selectedTempList.add(pBean)
                                break
                            }
                        }
                        if (isEditState) {
                            var found = false
                            for (edit in tempListComplete) {
                                if (pBean.productId == edit.productId) {
                                    pBean.isSelected = true
                                    editTempList.add(pBean)
                                    found = true
                                    break
                                }
                            }
                            if (!found) pBean.isSelected = false
                        }
                        // A productId that proIdMap has not seen is a newly added product. It is
                        // recorded, selected, and also marked when in edit mode.
                        if (!tempProIdList.contains(pBean.productId)) {
                            tempProIdList.add(pBean.productId)
                            selectedTempList.add(pBean)
                            if (isEditState)
                                editTempList.add(pBean)
                            pBean.isSelected = true
                        }
                    }
                }
                selectedMap[bean.supplierId] = selectedTempList
                if (isEditState)
                    editMap[bean.supplierId] = editTempList
            }
            proIdMap[bean.supplierId] = tempProIdList
        }
    }

    override fun loadDirectSendListFail() {
        // Shows the recycler's failure state when the presenter reports that the list could not be
        // loaded.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
    }

    /**
     * Handles named events. `any` carries a supplierId for the add and delete events, and the cast
     * throws if it is anything else.
     */
    override fun receive(
        type: String,
        proIdList: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        when (type) {
            "cart_list_refresh" -> {
                // Reloads while leaving isClearSelectedPro as it is.
                loadProductList(false)
            }
            "add_pro_direct_send" -> {
                // Every branch reloads while keeping the selection, except an unknown supplier
                // with an empty id. proIdList must be non-null and non-empty when the supplier is
                // known.
                val supplierId = any as String
                val tempProCartViewHashMap = supplierMap[supplierId]
                if (tempProCartViewHashMap != null) {
                    //加车还是减车
                    val tempProCartView = tempProCartViewHashMap[proIdList!![0]]
                    if (tempProCartView != null) {
                        if (orderQty == "0") {
                            isClearSelectedPro = false
                            loadProductList(false)
                        } else {
                            isClearSelectedPro = false
                            loadProductList(false)
                        }
                        notifyWaterMarkView()
                        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                            .notifyDataSetChanged()
                    } else {
                        isClearSelectedPro = false
                        loadProductList(false)
                    }
                } else {
                    if (supplierId.isNotEmpty()) {
                        isClearSelectedPro = false
                        loadProductList(false)
                    }
                }

                editVisibility()
            }
            "delete_pro_direct_send" -> {
                //某项商品被删除
                val supplierId = any as String
                val tempProCartViewHashMap = supplierMap[supplierId]
                if (tempProCartViewHashMap != null) {
                    // When the deleted ids cover all of the supplier's cached product views, the
                    // supplier is removed locally without a server call. For example, 3 views with
                    // 3 ids deleted drop the supplier, its map entries and 3 from productNumber.
                    // Any smaller count leads to a full reload.
                    if (proIdList!!.size == tempProCartViewHashMap.size) {
                        supplierMap.remove(supplierId)
                        selectedMap.remove(supplierId)
                        if (isEditState) {
                            editMap.remove(supplierId)
                        }
                        proIdMap.remove(supplierId)
                        productNumber -= tempProCartViewHashMap.size
                        changeTabText()
                        val bean = list.firstOrNull { it.supplierId == supplierId }
                        if (bean != null) {
                            list.remove(bean)
                        }
                    } else {
                        loadProductList(false)
                    }
                    notifyWaterMarkView()
                    requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                        .notifyDataSetChanged()
                } else {
                    loadProductList(false)
                }
                editVisibility()
            }
            "change_store" -> {
                // A store change leaves edit mode, drops the selection and reloads without a
                // dialog.
                changeEdit("完成")
                isClearSelectedPro = true
                loadProductList(false)
            }
        }
    }

    private fun editVisibility() {
        // An empty cart forces the done state and hides the parent's edit button; otherwise that
        // button is shown.
        if (list.isEmpty()) {
            changeEdit("完成")
            (parentFragment as CartFragment).changeCartEditVisibility(View.GONE)
        } else {
            (parentFragment as CartFragment).changeCartEditVisibility(View.VISIBLE)
        }
    }

    private fun deletePro(
        proId: String,
        supplierId: String,
        tempProCartViewHashMap: LinkedHashMap<String, ProDSCartView>
    ) {
        productNumber--
        var countSum = 0
        changeTabText()
        //移除该项商品
        val remove = tempProCartViewHashMap.remove(proId)
        if (tempProCartViewHashMap.size == 0) {
            supplierMap.remove(supplierId)
            selectedMap.remove(supplierId)
            if (isEditState) {
                editMap.remove(supplierId)
            }
            proIdMap.remove(supplierId)
        }
        val selectedList = selectedMap[supplierId]
        selectedList?.remove(remove!!.proBean)
        if (isEditState) {
            val editList = editMap[supplierId]
            editList?.remove(remove!!.proBean)
        }
        val mProIdList = proIdMap[supplierId]
        mProIdList?.remove(proId)
        for (bean in list) {
            if (bean.supplierId == supplierId) {
                for (promotion in bean.promotionList) {
                    promotion.productList.remove(remove!!.proBean)
                    countSum += promotion.productList.size
                }
                //全都删除完了
                if (countSum == 0) {
                    list.remove(bean)
                }
                break
            }
        }
    }

    /**
     * Writes productNumber into the parent's tab at index 1, skipping this step when there is no
     * parent fragment.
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
        // Releases the view that onAttach gave to the presenter.
        cartPresenter.detachView()
    }

    /**
     * 切换促销活动
     * @param cartId 购物车Id
     */
    fun changePromotion(cartId: String, mPromotionId: String,isRefresh:Boolean = true) {
        promotionCartIdMap[cartId] = mPromotionId
        if (isRefresh){
            loadProductList()
        }
    }
}
