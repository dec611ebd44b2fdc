/*
 * Shows the cart of products waiting to be ordered under one reserve activity, where the user can
 * change quantities, select and delete items, and submit the cart as saved or sent. doTimeTask
 * attaches the presenter, wires listeners and the adapter, then requests the activity list.
 * preOrdActivitySuccess picks or asks for a reserveId, loadCartList fetches the cart, and
 * preOrdCartListSuccess replaces list, rebuilds the position map and recomputes totals. Items with
 * a non-empty productList are series: their child rows are ProPreSeriseView instances cached in
 * seriseMap by productSetId and re-attached on each bind. Quantity changes arrive through receive,
 * which either patches one row plus the totals or reloads the whole cart.
 */
package com.erp.ccb.activity.mine.preManager

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrdActivityBean
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.setBottomDialogAttributes
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initPreOrderCartButton
import com.erp.ccb.util.initReservePopupWindow
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pre_cart.*
import java.math.BigDecimal
import java.text.DecimalFormat

const val NOTIFY_CHANGE_PRE_PRODUCT_ADD = "NOTIFY_CHANGE_PRE_PRODUCT_ADD"
const val NOTIFY_CHANGE_PRE_PRODUCT_DELLET = "NOTIFY_CHANGE_PRE_PRODUCT_DELLET"

/**
 * 待订商品--购物车
 */
class PreCartActivity : BaseActivity(), PreOrderView {

    /**
     * Attached in doTimeTask and detached in onDestroy; every request this screen makes goes
     * through it, and its results come back through the PreOrderView overrides below.
     */
    val preManagerPresenter = PreManagerPresenter()

    //bean.productSetId 系列编号、对应的View
    val seriseMap = ArrayMap<String, LinkedHashMap<String, ProPreSeriseView>>()

    /**
     * Empty until an activity is chosen, and loadCartList refuses to send a request while it is
     * empty; a reserveId extra on the launching intent presets it.
     */
    var reserveId = ""

    /**
     * Search keyword sent with every cart request; it is compared with the trimmed box text so
     * that pressing Enter again on an unchanged keyword does not reload.
     */
    var productCondition = ""

    /**
     * Edit mode, flipped by the toolbar text button; the adapter reads it on every bind to show or
     * hide the selection boxes, and it is handed to each newly built ProPreSeriseView.
     */
    var isEditable = false

    /**
     * Set before reloads the user started (search, clear, refresh, activity switch) and reset on a
     * successful cart load; its value is passed to recycler.failure when the cart request fails.
     */
    private var isClickOther = false

    /**
     * Assigned only in preOrdActivitySuccess, and only when the activity list is non-empty; the
     * activity-row click and showReservePopupWindow need that assignment to have happened first.
     */
    private lateinit var reservePopupWindow: VelveVoPopupWindow

    /**
     * Shown in the activity row and copied into the submit dialog's name field.
     */
    private var reserveName = ""

    /**
     * Shown as the deduction style in the submit dialog; it is set when an activity is picked from
     * the popup or matched against a preset reserveId.
     */
    private var depositDeductTypeName = ""

    /**
     * Two-decimal pattern used both to round each line's deposit before summing and to print the
     * totals; DecimalFormat rounds HALF_EVEN by default.
     */
    private val format = DecimalFormat("0.00")

    /**
     * Running total of price × quantity × rate, with each line rounded first; it is rebuilt from
     * zero on every calculateAmount call.
     */
    private var amount = "0".toBigDecimal()

    /**
     * Running total of price × quantity without the rate; it is rebuilt from zero on every
     * calculateAmount call.
     */
    private var depositAmount = "0".toBigDecimal()

    /**
     * Backing list handed to the adapter in initRecycler; it is only cleared and refilled in place
     * and never reassigned.
     */
    private val list = ArrayList<ProductBean>()

    private var pageIndex = 0

    //预订活动strip
    private var playList = ArrayList<PreOrdActivityBean>()

    //reserveProductId --position
    private val map = SimpleArrayMap<String, Int>()

    /**
     * The UI is only configured here; data loading starts in doTimeTask.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_cart)
        toolbarStyle(2, "待订商品管理", "编辑")
        val toolbar_search = findViewById<VelveVoEditText>(R.id.toolbar_search)
        val editText = toolbar_search.editText
        editText.hint = "编号/名称/系列编号/条码后6位"
        val toolbar_text = findViewById<TextView>(R.id.toolbar_text)
        toolbar_text.visibility = View.GONE
        // When present, this id preselects an activity; preOrdActivitySuccess later matches it
        // against the returned list.
        intent.getStringExtra("reserveId")?.let { reserveId = it }
        // Search controls stay hidden until an activity is chosen, because a keyword search needs
        // a reserveId.
        initSearchVisble(false)
    }

    /**
     * Attaches the view, wires listeners and the adapter, and only then requests the activity
     * list, whose success callback goes on to load the cart into the already configured recycler.
     */
    override fun doTimeTask() {
        preManagerPresenter.attachView(this)
        initListener()

        initRecycler()
        //请求活动列表
        preManagerPresenter.preOrdActivity("https://api.shop.example/reserve/list/")
    }

    @SuppressLint("CheckResult")
    private fun initListener() {
        // Retrying after an activity-list failure repeats only the activity request; the cart
        // loads from its success callback.
        network_fail.setOnReloadListener { preManagerPresenter.preOrdActivity("https://api.shop.example/reserve/list/") }
        //编辑框搜索
        val editText1 = toolbar_search.editText
        // Only the Enter key's down event is handled and consumed, so the matching up event cannot
        // trigger a second search.
        editText1.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                //隐藏软键盘
                LogUtil_d("EditTextUtil", "OnKeyListener")
                val string = toolbar_search.editText.text.toString().trim()
                // An unchanged keyword sends nothing: typing "abc" and pressing Enter twice
                // produces one request.
                if (productCondition != string) {
                    productCondition = string
                    hideKeyboard(toolbar_search.editText)
                    isClickOther = true
                    //无数据，(可能是分类数据，故进行无数据图层判空)
                    if (empty.visibility != View.VISIBLE) loadCartList()
                }

                true
            } else false
        }

        //清除搜索框
        toolbar_search.setClearListener {
            // Clearing always resets the keyword, but the reload runs only while the empty layer
            // is hidden; that layer is shown only when the activity list came back empty, and then
            // there is no reserveId to search under.
            productCondition = ""
            //无数据，(可能是分类数据，故进行无数据图层判空)
            if (empty.visibility != View.VISIBLE) {
                hideKeyboard(toolbar_search.editText)
                isClickOther = true
                loadCartList(false)
            }
        }

        //活动名称
        pre_order_list_kind_rl.setOnClickListener {
            // The same row both opens and closes the activity picker.
            if (reservePopupWindow.popupWindow.isShowing) {
                reservePopupWindow.popupWindow.dismiss()
            } else showReservePopupWindow()
        }

        //编辑
        toolbar_text.setOnClickListener {
            // The button's current label is the mode switch, so the labels "编辑" and "完成" must
            // match exactly; any other label leaves isEditable unchanged.
            when (toolbar_text.text) {
                "编辑" -> {
                    isEditable = true
                    toolbar_text.text = "完成"
                }
                "完成" -> {
                    isEditable = false
                    toolbar_text.text = "编辑"
                }
            }
            // Edit mode shows select-all and delete and hides the totals row and checkout button;
            // normal mode reverses all four.
            cart_detail_cart_select_all_rl.visibility = if (isEditable) View.VISIBLE else View.GONE
            cart_list_delet_click.visibility = if (isEditable) View.VISIBLE else View.GONE

            cart_amount_all_show_rl.visibility = if (isEditable) View.GONE else View.VISIBLE
            cart_list_account.visibility = if (isEditable) View.GONE else View.VISIBLE

            // Rebinds every row so the adapter's isEditable checks and the series views' edit
            // state take effect.
            recycler.updateData()
        }

        //全选全部
        cart_list_select.setListener { checked ->
            list.forEach {
                // For a series, the check is written to the parent and to every child; for a
                // single item, only to the item. This matches how delete, getCheckState and the
                // row boxes read selection.
                if (it.productList != null && it.productList.size > 0) {
                    it.isSelected = checked
                    it.productList.forEach { children ->
                        children.isSelected = checked
                    }
                } else {
                    it.isSelected = checked
                }
            }
            recycler.updateData()
        }

        cart_list_account.setOnClickListener { showPreOrdCartDialog() }
        cart_list_delet_click.setOnClickListener {

            // Collects the ids of selected children for series and of selected single items; a
            // series with no selected children adds nothing, even if its own flag is set.
            val set = ArrayList<String>()
            list.forEach {
                if (it.productList != null && it.productList.size > 0) {
                    it.productList.forEach { children ->
                        if (children.isSelected) set.add(children.id)
                    }
                } else {
                    if (it.isSelected) set.add(it.id)
                }
            }

            // An empty selection shows a toast instead of opening the confirmation dialog.
            if (set.isEmpty()) showToast("请先选!")
            else deleteProduct(set)
        }

        cart_list_analyse.setOnClickListener {
            // Only the emptiness of the id string is checked here; the summary screen receives the
            // reserveId together with empty orderType and ids.
            val cartIds = getSelectedCartIds()
            if (cartIds.isEmpty()) showToast("您还未选择商品哦！")
            else {
                val bundle = Bundle()
                bundle.putString("reserveId", reserveId)
                bundle.putString("orderType", "")
                bundle.putString("ids", "")
                jumpNewPage(this@PreCartActivity, MetaAnalysisPreActivity::class.java, bundle)
            }
        }

    }

    //获取已选择的购物车id
    private fun getSelectedCartIds(): String {
        // Builds a comma-joined id list from the children of each series, or from the item itself;
        // for example, a series with children a and b plus a single item c gives "a,b,c".
        var selectedCartProductIds = ""
        list.forEach {

            if (it.productList != null && it.productList.size > 0) {
                //非独立商品
                it.productList.forEach { child ->
                    selectedCartProductIds += child.id + ","
                }
            } else {
                //独立商品
                selectedCartProductIds += it.id + ","
            }
        }

        // Drops the trailing comma the loop leaves behind; with an empty list no comma exists and
        // "" is returned.
        if (selectedCartProductIds.contains(",")) selectedCartProductIds = selectedCartProductIds.substring(0, selectedCartProductIds.length - 1)
        return selectedCartProductIds
    }

    //加入订货单弹框
    @SuppressLint("InflateParams")
    private fun showPreOrdCartDialog() {
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_pre_ord_cart, null)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        setBottomDialogAttributes(dialog)


        val message: EditText = view.findViewById(R.id.dialog_pre_cart_detail_message)
        val btCancel: Button = view.findViewById(R.id.dialog_confirm_stock_bt_off)
        val btConfirm: Button = view.findViewById(R.id.dialog_confirm_stock_bt_on)

        val ivCancel: ImageView = view.findViewById(R.id.dialog_pre_cart_cancel)
        val name: TextView = view.findViewById(R.id.dialog_pre_cart_reserve_name)
        val style: TextView = view.findViewById(R.id.dialog_pre_cart_rate_style)
        val rate: TextView = view.findViewById(R.id.dialog_pre_cart_amount_rate)
        val depositAmount: TextView = view.findViewById(R.id.dialog_pre_cart_amount)

        // The dialog only mirrors values already on screen: the activity name, the deduction type,
        // and both totals copied as formatted text from the summary bar. It therefore shows
        // whatever calculateAmount last wrote.
        name.text = reserveName
        style.text = depositDeductTypeName
        val pre_cart_amount_percent: TextView = this.pre_cart_amount_percent
        // pre_cart_amount_percent holds the rated total (amount), so that figure lands in the
        // dialog's rate field.
        rate.text = pre_cart_amount_percent.text
        val stock_detail_cart_amount_all: TextView = this.stock_detail_cart_amount_all
        depositAmount.text = stock_detail_cart_amount_all.text


        ivCancel.setOnClickListener { dialog.dismiss() }

        //暂存
        btCancel.setOnClickListener {
            // The message is read before dismissing. Both buttons send reserveId and the message
            // and differ only in the request path and the trailing flag; preOrdSaveOrSendSuccess
            // opens the order list on index 1 only when its flag is true.
            val mess = message.text.toString()
            dialog.dismiss()
            preManagerPresenter.preOrdSaveOrSend("https://api.shop.example/reserve/generate/", reserveId, mess, false)
        }

        //加入订货单
        btConfirm.setOnClickListener {
            val mess = message.text.toString()
            dialog.dismiss()
            preManagerPresenter.preOrdSaveOrSend("https://api.shop.example/reserve/send/", reserveId, mess, true)
        }

        dialog.show()
    }

    private fun initRecycler() {
        // Binds two kinds of row from one layout. A series (non-empty productList) shows a header,
        // a count and a collapsible child container; a single product shows cl_cart. Each branch
        // sets every one of these views' visibility, because rows are recycled between the two
        // kinds.
        val storeAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_pre_cart, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {

                val linearLayout = holder?.getView<LinearLayout>(R.id.container)

                if (t!!.productList != null && t.productList.size > 0) {
                    holder!!.setVisible(R.id.cl_cart, false)
                    holder.setVisible(R.id.pre_serise_num_cl, true)
                    holder.setVisible(R.id.pre_serise_cl, true)
                    // The prompt line appears only when the series has a non-empty setOrderPrompt;
                    // otherwise it is hidden so a recycled row does not keep an old prompt.
                    if (t.setOrderPrompt == null || t.setOrderPrompt.length == 0) {
                        holder.setVisible(R.id.orderPrompt_tv, false)
                    } else {
                        holder.setVisible(R.id.orderPrompt_tv, true)
                        holder.setText(R.id.orderPrompt_tv, t.setOrderPrompt)
                    }

                    //移除所有子View
                    linearLayout!!.removeAllViews()

                    //添加隐藏的子View
                    if (seriseMap[t.productSetId] == null) {
                        //重新开辟空间
                        val linkedHashMap = LinkedHashMap<String, ProPreSeriseView>()
                        // On the first bind of a series, one ProPreSeriseView is built per child
                        // and keyed by reserveProductId, so receive can later find a child's view;
                        // child quantities are summed for the header.
                        var productNumInSeise = 0

                        t.productList.forEach { bean ->
                            val proPreSeriseView = ProPreSeriseView(this@PreCartActivity,
                                    bean, PUBLIC_IMAGE_LOADER, preManagerPresenter, isEditable, recycler, reserveId)
                            linearLayout.addView(proPreSeriseView)

                            linkedHashMap[bean.reserveProductId] = proPreSeriseView

                            bean.orderQty?.let {
                                // Empty quantities are skipped: children with "2", "" and "3" give
                                // a header count of 5.
                                if (it.isNotEmpty()) productNumInSeise += bean.orderQty.toInt()
                            }
                        }

                        holder.setText(R.id.pre_serise_num, productNumInSeise.toString())
                        // Caching lets later binds reuse these views instead of building new ones;
                        // preOrdCartListSuccess clears seriseMap on every reload, so the views are
                        // rebuilt from fresh beans.
                        seriseMap[t.productSetId] = linkedHashMap
                    } else {
                        //复用空间
                        val proPreSeriseViewArrayMap = seriseMap[t.productSetId]
                        var productNumInSeise = 0
                        proPreSeriseViewArrayMap?.let { map ->
                            map.values.forEach { proPreSeriseView ->
                                //View，Fragment在显示的时候，先判断是否有父结点，如果有父结点，将其从父结点中移除。
                                if (proPreSeriseView.parent != null) {
                                    // A view can have only one parent, and addView throws
                                    // IllegalStateException for a view that already has one, so a
                                    // cached child still inside another recycled row's container
                                    // is detached first.
                                    val parent = proPreSeriseView.parent as ViewGroup
                                    parent.removeView(proPreSeriseView)
                                }
                                linearLayout.addView(proPreSeriseView)
                                // The cached view was built under older values, so its check
                                // state, box visibility and edit flag are refreshed from the bean
                                // and isEditable.
                                proPreSeriseView.imageState.isCheck = proPreSeriseView.proBean.isSelected
                                proPreSeriseView.imageState.visibility = if (isEditable) View.VISIBLE else View.GONE
                                proPreSeriseView.isEditState = isEditable

                                proPreSeriseView.proBean.orderQty?.let {
                                    if (it.isNotEmpty()) productNumInSeise += proPreSeriseView.proBean.orderQty.toInt()
                                }
                            }
                            // The header count is recomputed from the cached beans, so quantities
                            // that receive patched show up without a reload.
                            holder.setText(R.id.pre_serise_num, productNumInSeise.toString())
                        }
                    }

                    //切换展开布局
                    if (t.isShowSeise) {
                        // isShowSeise decides whether the series is expanded or collapsed;
                        // preOrdCartListSuccess copies it across reloads by productSetId.
                        holder.setText(R.id.pre_serise_tv, "收起")
                        holder.setImageResource(R.id.pre_serise_iv, R.mipmap.arrow_close)
                        holder.setVisible(R.id.cl_container, true)
                    } else {
                        holder.setText(R.id.pre_serise_tv, "展开")
                        holder.setImageResource(R.id.pre_serise_iv, R.mipmap.arrow_open)
                        holder.setVisible(R.id.cl_container, false)
                    }

                    holder.setOnClickListener(R.id.pre_serise_cl, View.OnClickListener {
                        // Toggles the flag and rebinds all rows so the header text, arrow and
                        // container visibility are redrawn.
                        t.isShowSeise = t.isShowSeise != true
                        notifyDataSetChanged()
                    })
                } else {
                    // A single product hides every series part and the prompt and shows its own
                    // cart buttons.
                    holder!!.setVisible(R.id.pre_serise_num_cl, false)
                    holder.setVisible(R.id.pre_serise_cl, false)

                    holder.setVisible(R.id.cl_container, false)

                    holder.setVisible(R.id.orderPrompt_tv, false)

                    holder.setVisible(R.id.cl_cart, true)
                }

                val imageState = holder.getView<VelveVoImageState>(R.id.pro_select)

                //编辑，多选按钮
                if (isEditable) {
                    imageState?.visibility = View.VISIBLE
                    // A series box is checked only when every child is selected; the parent's own
                    // flag is not read here.
                    if (t.productList != null && t.productList.size > 0) {
                        var pSelected = true
                        t.productList.forEach {
                            if (!it.isSelected) {
                                pSelected = false
                            }
                        }
                        imageState?.isCheck = pSelected
                    } else {
                        imageState?.isCheck = t.isSelected
                    }

                    // Each edit-mode bind also refreshes the activity's select-all box from
                    // getCheckState, so it follows changes made row by row.
                    findViewById<VelveVoImageState>(R.id.cart_list_select).isCheck = getCheckState()
                    // A tap sets the item and, for a series, all its children, then rebinds every
                    // row so child boxes and the select-all box catch up.
                    imageState?.setListener {
                        t.isSelected = it
                        imageState?.isCheck = it

                        if (t.productList != null) {
                            if (t.productList!!.size > 0) {
                                t.productList!!.forEach { product ->
                                    product.isSelected = it
                                }
                            }
                        }
                        notifyDataSetChanged()
                    }
                } else {
                    // Outside edit mode the box is hidden, but the selection flags are kept.
                    imageState?.visibility = View.GONE
                }
                holder.initImageData(R.id.adapter_collection_gridview_iv, t.imgUrl)
                holder.setText(R.id.adapter_collection_gridview_name_tv, t.productName)

                // Rows whose productSetId is not "0" and whose min and max order price differ show
                // a range such as "10.00 - 15.00"; all other rows show taxPrice.
                holder.setText(R.id.adapter_collection_gridview_bid_price_tv,
                        if (t.productSetId != "0" && t.minOrderPrice != t.maxOrderPrice) "${formatMoney(this@PreCartActivity, t.minOrderPrice)} - ${formatMoney(this@PreCartActivity, t.maxOrderPrice)}" else formatMoney(this@PreCartActivity, t.taxPrice))

                // The rate follows the same rule: min 10 and max 30 show "10% - 30%", otherwise
                // depositRate alone is shown.
                holder.setText(R.id.adapter_collection_gridview_percent_tv,
                        if (t.productSetId != "0" && t.minDepositRate != t.maxDepositRate) "${t.minDepositRate}% - ${t.maxDepositRate}%" else "${t.depositRate}%")


                //加减号,订货(true)&&预订单(false)
                initPreOrderCartButton(this@PreCartActivity, holder, t.orderQty, preManagerPresenter, t.reserveProductId, t, reserveId, position, true)

                // Opens the product detail for this row with its reserveId, reserveProductId and
                // adapter position.
                holder.setItemOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("from", "PreOrdCartActivity ")
                    bundle.putString("reserveId", reserveId)
                    bundle.putString("reserveProductId", t.reserveProductId)
                    bundle.putInt("position", position)
                    jumpNewPage(this@PreCartActivity, PreProductDetailActivity::class.java, bundle)
                })

                // A long press deletes every child id of a series, or just the item's id, and
                // still goes through deleteProduct's confirmation; returning true consumes the
                // press so no click follows.
                holder.setItemOnLongClickListener(View.OnLongClickListener {
                    if (t.productList != null && t.productList.size > 0) {
                        val set = ArrayList<String>()
                        t.productList.forEach {
                            set.add(it.id)
                        }
                        this@PreCartActivity.deleteProduct(set)
                    } else deleteProduct(listOf(t.id))
                    true
                })
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8.0F, 8.0F, false))
        recycler.adapter = storeAdapter
        recycler.isEnabled = true
        // Pull-to-refresh marks the reload as user-started and skips the loading dialog.
        recycler.setOnRefreshListener {
            isClickOther = true
            loadCartList(false)
        }

        // Retrying from the recycler's failure view reloads the cart with the loading dialog.
        recycler.networkFail.setOnReloadListener { loadCartList() }
    }

    /**
     * Returns true only if every selectable unit is selected, meaning each child of a series or
     * each single item, and returns false at the first unselected one; an empty list gives true.
     */
    fun getCheckState(): Boolean {
        var pSelected = true
        list.forEach {
            if (it.productList != null && it.productList.size > 0) {
                it.productList.forEach { t ->
                    if (!t.isSelected) {
                        pSelected = false
                        return pSelected
                    }
                }
            } else {
                if (!it.isSelected) {
                    pSelected = false
                    return pSelected
                }
            }
        }
        return pSelected
    }


    /**
     * Nothing is sent until the user confirms; the cart then reloads, with the dialog, from the
     * callback passed to preOrdCartDelete.
     */
    fun deleteProduct(idList: List<String>) {
        //删除提示框
        createMsgDialog(this@PreCartActivity, "温馨提示", "选中的商品删除后将无法恢复，是否确认删除？", true, null,
                View.OnClickListener {
                    preManagerPresenter.preOrdCartDelete("https://api.shop.example/reserve/deleteProduct/", reserveId, idList) {
                        loadCartList()
                    }
                })
    }


    /**
     * Shows the network-failure layer, whose reload button repeats the activity request.
     */
    override fun preOrdActivityFail() {
        super.preOrdActivityFail()
        if (network_fail.visibility == View.GONE) network_fail.visibility = View.VISIBLE
    }

    /**
     * Handles three cases once the list arrives. With no preset id and several activities, the
     * picker opens. With exactly one activity, it is taken at once. Otherwise the preset id is
     * matched against the list. An empty list shows the empty layer instead.
     */
    override fun preOrdActivitySuccess(mList: MutableList<PreOrdActivityBean>, isShowDialog: Boolean) {
        super.preOrdActivitySuccess(mList, isShowDialog)
        if (network_fail.visibility == View.VISIBLE) network_fail.visibility = View.GONE

        // playList is replaced rather than appended; showReservePopupWindow reads its size.
        playList.clear()
        playList.addAll(mList)

        //有可用的预定活动
        if (mList.isNotEmpty()) {
            if (pre_screen_rl.visibility == View.GONE) pre_screen_rl.visibility = View.VISIBLE

            //初始对应活动，pop
            reservePopupWindow = initReservePopupWindow(this@PreCartActivity, object : PopupWindowClick {
                override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                    // Picking the current activity again does nothing. A different one updates the
                    // id, name and end-date text, reveals search and reloads the cart.
                    if (reserveId != pair.first) {
                        isClickOther = true
                        reserveId = pair.first
                        reserveName = pair.second
                        pre_order_list_kind.text = reserveName
                        if (pre_order_list_date_rl.visibility == View.GONE) pre_order_list_date_rl.visibility = View.VISIBLE
                        pre_order_list_date.text = name

                        // The deduction type is updated only when the popup passes a
                        // PreOrdActivityBean as its extra value.
                        if (any is PreOrdActivityBean) depositDeductTypeName = any.depositDeductTypeName

                        //关键字搜索
                        initSearchVisble(true)
                        loadCartList()
                    }
                }
            }, PopupWindow.OnDismissListener {
                // On dismiss, the dim background is hidden and the arrow is set back to pointing
                // down.
                content_bg.visibility = View.GONE
                pre_order_list_kind.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.pre_select_down), null)
            }, mList)


            // For example, reserveId "" with 3 activities opens the picker; any reserveId with 1
            // activity takes that activity; "A" with 3 activities loads only if one of them has id
            // "A".
            if (reserveId.isEmpty() && mList.size != 1) showReservePopupWindow()
            else if (mList.size == 1) {
                isClickOther = true
                reserveId = mList[0].id
                reserveName = mList[0].name
                pre_order_list_date_rl.visibility = View.VISIBLE
                pre_order_list_date.text = mList[0].endDate
                pre_order_list_kind.text = reserveName
                pre_order_list_kind.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.pre_select_down), null)

                initSearchVisble(true)

                loadCartList()
            } else {
                // If no entry matches the preset id, nothing loads and search stays hidden.
                mList.forEach {
                    if (reserveId == it.id) {
                        reserveName = it.name
                        pre_order_list_kind.text = reserveName
                        pre_order_list_date_rl.visibility = View.VISIBLE
                        pre_order_list_date.text = it.endDate

                        depositDeductTypeName = it.depositDeductTypeName

                        initSearchVisble(true)

                        loadCartList()
                    }
                }
            }
        } else empty.visibility = View.VISIBLE
    }

    /**
     * The search box, search text and scan icon are always shown or hidden together.
     */
    private fun initSearchVisble(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        toolbar_search.visibility = visibility
        search_tv.visibility = visibility
        toolbar_scan.visibility = visibility
    }

    //展示可参与的预定活动
    private fun showReservePopupWindow() {
        // With a single activity there is nothing to choose, so the picker never opens.
        if (playList.size == 1) return
        reservePopupWindow.showAsDropDown(pre_screen_rl, 0, 0)
        pre_order_list_kind.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.pre_select_up), null)
        content_bg.visibility = View.VISIBLE
    }

    // tips：购物车不需要日期参数
    private fun loadCartList(isShowDialog: Boolean = true) {
        // Without an activity the request is skipped and a toast is shown; a running
        // pull-to-refresh spinner is stopped so that it does not keep spinning.
        if (reserveId.isEmpty()) {
            showToast(getString(R.string.pre_order_reserveId_null))
            if (recycler.isRefreshing) recycler.isRefreshing = false
            return
        }
        // Fetches the whole cart in one request with no page argument; only the keyword narrows
        // it.
        preManagerPresenter.preOrdCartList("https://api.shop.example/reserve/productOrderList/", reserveId, productCondition, isShowDialog)
    }

    /**
     * On failure the totals bar and the edit button are hidden, because the cart contents are
     * unknown.
     */
    override fun preOrdCartListFail() {
        super.preOrdCartListFail()
        recycler.failure(isClickOther)
        stock_detail_cart_rl.visibility = View.GONE
        toolbar_text.visibility = View.GONE
    }

    /**
     * Replaces the whole cart. Every item and child starts selected, old expand states are carried
     * over by productSetId, and cached series views are dropped. The position map and totals are
     * rebuilt before the adapter is notified.
     */
    override fun preOrdCartListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        super.preOrdCartListSuccess(pageDataBean)
        isClickOther = false
        pageIndex = pageDataBean.pageIndex

        //设置默认选中
        pageDataBean.list.forEach {
            it.isSelected = true
            if (it.productList != null && it.productList.size > 0) {
                it.productList.forEach { children ->
                    children.isSelected = true
                }
            }
        }

        //记录之前每一个bean的展开状态
        val oldList = ArrayList<ProductBean>()
        // The snapshot is taken first, because list is about to be emptied in place.
        oldList.addAll(list)

        list.clear()
        //重新清理系列商品对应的View
        seriseMap.clear()

        list.addAll(pageDataBean.list)

        // Rebuilds the totals and the id-to-row map for the new contents.
        clearMap()

        // Checkout is hidden when the cart is empty.
        if (pageDataBean.list.isEmpty()) cart_list_analyse.visibility = View.GONE
        else cart_list_analyse.visibility = View.VISIBLE

        // For each new item, the expand state is taken from the last old item with the same
        // productSetId.
        list.forEach { bean ->
            oldList.forEach {
                if (bean.productSetId == it.productSetId) bean.isShowSeise = it.isShowSeise
            }
        }
        recycler.notifyDataSetChanged()
    }


    /**
     * Recalculates the totals, then rebuilds map from each top-level reserveProductId to its row
     * index; receive uses it to find the row to patch. Series children are not in map; they are
     * reached through seriseMap.
     */
    private fun clearMap() {
        calculateAmount()

        map.clear()

        list.forEachIndexed { index, productBean ->
            map.put(productBean.reserveProductId, index)
        }
    }

    //计算金额--合计保证金--合计保证金比例
    private fun calculateAmount() {
        // Both totals are rebuilt from zero on every call. depositAmount sums price × quantity,
        // and amount sums price × quantity × rate/100 with each line rounded to two places first.
        // For example, price 12.50, quantity 3 and rate 20 add 37.50 to depositAmount and 7.50 to
        // amount.
        amount = "0".toBigDecimal()
        depositAmount = "0".toBigDecimal()
        //利用BigDecimal做精度转换
        list.forEach {
            if (it.productList != null && it.productList.size > 0) {
                it.productList.forEach { children ->
                    val taxPrice = if (children.taxPrice.isEmpty()) "0.00" else children.taxPrice
                    val taxPriceBigDecimal = taxPrice.toBigDecimal()

                    val orderQty = if (children.orderQty.isEmpty()) "0" else children.orderQty

                    val ordQtyDecimal = orderQty.toBigDecimal()

                    val rate = if (children.depositRate.isNullOrEmpty()) "0.00" else children.depositRate
                    // Dividing by 100.00 always gives a finite decimal, so divide without a
                    // MathContext never fails here with a non-terminating result.
                    val rateBigDecimal = rate.toBigDecimal().divide("100.00".toBigDecimal())

                    depositAmount += taxPriceBigDecimal * ordQtyDecimal
                    // Rounding per line means two lines of 0.004 each add 0.00 + 0.00, not the
                    // 0.01 that rounding their sum would give.
                    amount += BigDecimal(format.format(taxPriceBigDecimal * ordQtyDecimal * rateBigDecimal))
                }
            } else {
                val taxPrice = if (it.taxPrice.isEmpty()) "0.00" else it.taxPrice
                val taxPriceBigDecimal = taxPrice.toBigDecimal()

                // An empty quantity counts as zero.
                val orderQty = if (it.orderQty.isEmpty()) "0" else it.orderQty

                val ordQtyDecimal = orderQty.toBigDecimal()

                val rate = if (it.depositRate.isNullOrEmpty()) "0.00" else it.depositRate
                val rateBigDecimal = rate.toBigDecimal().divide("100.00".toBigDecimal())

                depositAmount += taxPriceBigDecimal * ordQtyDecimal
                amount += BigDecimal(format.format(taxPriceBigDecimal * ordQtyDecimal * rateBigDecimal))
            }
        }

        //显示隐藏整体统计布局
        if (list.size > 0) {
            // The totals bar and the edit button are shown only while the cart has items.
            stock_detail_cart_rl.visibility = View.VISIBLE
            toolbar_text.visibility = View.VISIBLE
        } else {
            stock_detail_cart_rl.visibility = View.GONE
            toolbar_text.visibility = View.GONE
        }
        // pre_cart_amount_percent shows amount (the rated total) and stock_detail_cart_amount_all
        // shows depositAmount (price × quantity); the submit dialog copies both texts.
        pre_cart_amount_percent.text = formatMoney(this@PreCartActivity, format.format(amount))
        stock_detail_cart_amount_all.text = formatMoney(this@PreCartActivity, format.format(depositAmount))

        // The kind count counts series children one by one; see calculateProKind.
        pre_cart_kind_num.text = "(共${calculateProKind()}种)"
    }

    //计算产品种类数
    private fun calculateProKind(): String {
        // Counts each series child separately and each single item once: a series of 4 plus 2
        // single items gives 6.
        var kind = 0
        list.forEach {
            if (it.productList != null && it.productList.size > 0) {
                kind += it.productList.size
            } else {
                kind++
            }
        }
        return kind.toString()
    }


    //保存订货单==成功
    override fun preOrdSaveOrSendSuccess(isSend: Boolean) {
        // The order list opens on index 1 only after a send; a save puts no index. Either way this
        // screen finishes.
        super.preOrdSaveOrSendSuccess(isSend)
        val bundle = Bundle()
        //判断是否需要跳转，加入订货列表
        if (isSend) bundle.putInt("index", 1)
        jumpNewPageAndFinish(this, PreOrderListActivity::class.java, bundle)
    }

    //更新相应位置数据
    @SuppressLint("CheckResult")
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {

        // Dispatches on the type string; any type not listed is ignored.
        when (type) {
            "change_pre_order_product_order_qty" -> {
                //当前改变数量的位置
                val integer = map[list!![0]]
                //绑定系列标识
                val setId = if (any == null) "" else any as String
                // A blank or "0" set id means a single product, patched through map; any other id
                // is looked up in seriseMap. list[0] is the reserveProductId either way.
                if (setId.isNullOrEmpty() || setId == "0") {
                    //判空，防止没有获取到数据，数组 "index > localMap.size"
                    if (integer != null) {
                        // A quantity of "0" triggers a full reload instead of a local patch, so
                        // the rows and totals come back from the server.
                        if (orderQty == "0") {
                            this.loadCartList(false)
                        } else {
                            // Local patch: the bean is updated, that one row is redrawn and the
                            // totals are recomputed, with no request sent.
                            this.list[integer].orderQty = orderQty
                            recycler?.notifyItemChanged(integer)
                            this.calculateAmount()
                        }
                    } else {
                        /***
                         * 部分订货单不存在
                         * 当前页无当前产品，重新请求一次列表，
                         * 当前页无当前系列产品，请求列表
                         */
                        this.loadCartList(false)
                    }
                } else {
                    // A child is found through seriseMap[setId][reserveProductId]. If either
                    // lookup misses, for example because the series was never bound or a reload
                    // cleared the cache, the cart is reloaded instead.
                    val localMap = seriseMap[setId]
                    if(localMap!=null){
                        val positionView = localMap[list[0]]
                        if (positionView != null) {
                            if (orderQty == "0") {
                                this.loadCartList(false)
                            } else {
                                // Updates the cached child view directly, then rebinds all rows so
                                // the series header count is recomputed from the beans.
                                positionView.proBean.orderQty = orderQty
                                positionView.proNum.text = orderQty
                                this.recycler?.notifyDataSetChanged()
                                this.calculateAmount()
                            }
                        } else
                            this.loadCartList(false)
                    }
                    else
                        this.loadCartList(false)
                    }
                }
            "NOTIFY_PRE_ADD_CART_MORE"->{
                // Adding several products at once reloads the cart without the dialog.
                this.loadCartList(false)
            }

           "NOTIFY_PRE_CLEAR_SERISE_ALL"-> {
               // Clearing a whole series reloads the cart without the dialog.
               this.loadCartList(false)
           }
        }
    }





    override fun onDestroy() {
        super.onDestroy()
        // Detached after the base cleanup so that late responses no longer reach this view.
        preManagerPresenter.detachView()
    }


}
