/*
 * Lets the user pick products and quantities from an order for an after-sales request, then either
 * submits the choice and opens the reason page or hands it back to the caller. loadList fetches
 * the order's packages through ReturnPresenter. When the order has exactly one package, its
 * products go into mList and oneTraceAdapter, with a bottom bar of totals and an apply button.
 * Otherwise each package becomes a ReturnSendBean in list, shown by adapter, where each row builds
 * or reuses ReturnProView children cached in returnSendMap. Both paths keep the chosen count as a
 * string in ProductBean.currentReturnNumber, capped per product and sent through returnApply.
 */
package com.erp.ccb.activity.mine.returns.del

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnSendBean
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 订单售后-选择商品
 */
class DelReturnApplyProListActivity : BaseActivity(), ReturnView {

    /**
     * Presenter behind both network calls. doTimeTask attaches this activity as its view before
     * loadList runs.
     */
    private val mReturnPresenter = ReturnPresenter()
    private lateinit var adapter: CommonAdapter<ReturnSendBean>
    private lateinit var oneTraceAdapter: CommonAdapter<ProductBean>
    /**
     * Two-decimal pattern used by the no-argument calculateAmount for the bottom total.
     */
    private val format = DecimalFormat("0.00")
    /**
     * Package rows backing adapter. It is filled only when the order has more than one package.
     */
    private var list = ArrayList<ReturnSendBean>()
    /**
     * Products backing oneTraceAdapter. It is filled only when the order has exactly one package,
     * and is empty otherwise, which leaves the bottom total at 0.
     */
    private val mList = ArrayList<ProductBean>()
    /**
     * Cache keyed by package label: for each package, the ReturnProView of every product, keyed by
     * productId in insertion order. It lets later binds reuse the views, and loadList clears it
     * whenever new data arrives.
     */
    val returnSendMap = ArrayMap<String, LinkedHashMap<String, ReturnProView>>()
    private var isFromReturnCheckInfoActivity = false
    /**
     * Serialized earlier selection passed in by the caller. Empty means a first selection, and
     * non-empty means the stored quantities are restored onto the fetched products.
     */
    private var selectProListStr = ""
    private lateinit var orderId: String
    /**
     * Selects which cap each product uses: "1" uses maxCompensateQty, anything else uses
     * maxReturnQty, and both fall back to orderQty when null.
     */
    var returnType = ""//1:补偿


    /**
     * Reads the launch extras and chooses the title. The "return_select_pro_list", "id" and
     * "returnType" extras are dereferenced with !!, so starting without them throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_del_pro_details)
        isFromReturnCheckInfoActivity = intent.getBooleanExtra("is_from_return_check_info_activity", false)
        selectProListStr = intent.getStringExtra("return_select_pro_list")!!

        // The check-info flag is tested first, so a view opened from the request details gets the
        // view-only title even when a selection string is present.
        val title = when {
            isFromReturnCheckInfoActivity -> {//售后申请详情
                "查看售后商品"
            }
            selectProListStr.isEmpty() -> { //选择售后商品
                "选择申请售后商品"
            }
            else -> { //修改售后商品
                "修改申请售后商品"
            }
        }

        toolbarStyle(0, title, isShowBack = true)
        orderId = intent.getStringExtra("id")!!
        returnType = intent.getStringExtra("returnType")!!
        initData()
        initListener()
    }

    private fun initData() {
        // With returnType "1", the amount summary row and the delivery amount text are hidden.
        if (returnType == "1") {
            findViewById<LinearLayout>(R.id.order_return_amount_all_show_rl).visibility = View.GONE
            findViewById<TextView>(R.id.delivery_amount).visibility = View.GONE
        }
    }

    private fun initListener() {
        // Top checkbox for the single-package layout. Checking it sets every product to its cap,
        // and unchecking sets every product to "0".
        findViewById<VelveVoImageState>(R.id.list_select).setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(checked: Boolean) {

                mList.forEach {
                    if (checked) {
                        // Example: with returnType "1", maxCompensateQty null and orderQty "4",
                        // the product is set to "4".
                        val returnNumber =
                            (if (returnType == "1") it.maxCompensateQty else it.maxReturnQty)
                                ?: it.orderQty
                        it.currentReturnNumber =
                            returnNumber //全选-默认将可退数量给 退货数量(currentReturnNumber)
                    } else {
                        it.currentReturnNumber = "0"
                    }
                }

                // This recomputes the totals and rebinds the rows but does not call
                // updateSelectAllViewOneTrace, so the checkbox keeps the state the user just gave
                // it.
                calculateAmount()
                findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
            }

        })

        // The apply button collects single-package products whose count is above zero. If there
        // are none, the click does nothing.
        findViewById<Button>(R.id.order_return_apply).setOnClickListener {
            val list = ArrayList<ProductBean>()

            // The send id is read from the first product only, or is empty when that product has
            // none.
            val sendId = if (mList.size > 0 && mList[0].sendId != null) mList[0].sendId else ""

            mList.forEach {//当前选中数量大于 0
                if (it.currentReturnNumber.toInt() > 0) { //当前申请售后 ,则 计算 该订单筛选数据
                    list.add(it)
                }
            }
            if (list.size == 0) {
                return@setOnClickListener
            } else {
                returnApply(sendId, list)
            }
        }

        findViewById<ConstraintLayout>(R.id.order_return_history).setOnClickListener {
            jumpNewPage(this, ReturnSalsesListActivity::class.java, intent.extras!!)
        }


    }


    //退货申请
    private fun returnApply(sendId: String?, selectProList: ArrayList<ProductBean>) {

        // returnId is empty for a first selection that is not a modify. Otherwise the "returnId"
        // extra must be present, because of the !!.
        val returnId = if (selectProListStr.isEmpty() && !intent.getBooleanExtra("isModify", false)) "" else intent.getStringExtra("returnId")!!

        // On success the "returnId" extra is reset to empty unless "isModify" is set. This happens
        // before the branch, so an edit of a passed-in selection without "isModify" also returns
        // an empty returnId.
        mReturnPresenter.orderReturnDelApply("http://api.shop.example/salesReturn/oc/dc/selectProduct/settle", returnType, orderId, selectProList, returnId, sendId ?: "", success = { selectResult ->
            if (!intent.getBooleanExtra("isModify", false)) intent.putExtra("returnId", "")

            if (selectProListStr.isEmpty() && !intent.getBooleanExtra("isModify", false)) { //选择售后商品 （首次进入）
                // First selection: the server result and the type are written into this activity's
                // own intent, and all its extras go to the reason page under request code 1.
                intent.putExtra("return_select_pro_list", selectResult)
                intent.putExtra("returnType", returnType)

                jumpNewPageForResult(this, DelReturnInputReasonActivity::class.java, intent.extras!!, 1)
            } else {//修改售后商品，返回结果
                // Editing an existing selection: the updated intent, carrying the new selection
                // string, is returned as RESULT_OK and the page closes.
                intent.putExtra("return_select_pro_list", selectResult)
                intent.putExtra("returnType", returnType)

                setResult(RESULT_OK, intent)
                clickBack()
            }
        }, failure = {
        })
    }

    /**
     * Attaches the presenter, builds both adapters and installs the multi-package one as the
     * default. loadList switches to oneTraceAdapter if the response has a single package.
     */
    override fun doTimeTask() {
        mReturnPresenter.attachView(this)
        // Binds one package row: its product views, count, amount and package checkbox, and a
        // commit button that applies just that package.
        adapter = object : CommonAdapter<ReturnSendBean>(this, R.layout.recycler_item_order_return_more_trace_pro, PUBLIC_IMAGE_LOADER, list) {
            @SuppressLint("SetTextI18n")
            override fun convert(viewHolder: ViewHolder?, item: ReturnSendBean?, position: Int) {

                // The container id comes from another module's R class, so the row layout must
                // define a view with that id.
                val container = viewHolder!!.getView<LinearLayout>(com.velvevo.application.pdf.R.id.container)
                val listSelect = viewHolder.getView<VelveVoImageState>(R.id.list_select)
                container.removeAllViews()

                // On the first bind of a package, one ReturnProView is created per product and
                // cached. Later binds reuse the cached views instead of inflating new ones.
                if (returnSendMap.get(item?.sendNmae) == null) {
                    val map = LinkedHashMap<String, ReturnProView>()
                    item!!.productList.forEach {
                        val returnProView = ReturnProView(this@DelReturnApplyProListActivity, it, PUBLIC_IMAGE_LOADER, findViewById(R.id.recycler), returnType = returnType, isSelectAll = item.isSelectAll)
                        container.addView(returnProView)
                        map.put(it.productId, returnProView)
                        //first Update AddClick and SubClick Image
                        returnProView.addClickImg.setImageResource(upDateAddImg(returnProView.proBean, item.isSelectAll))
                        returnProView.subClickImg.setImageResource(upDateSubImg(returnProView.proBean, item.isSelectAll))
                    }
                    // The cache is keyed by the package label, so two packages with the same label
                    // would share one view set.
                    returnSendMap.put(item.sendNmae, map)
                } else { //直接复用
                    // Reuse walks the cached views in insertion order and pairs the i-th view with
                    // the i-th product. This relies on productList keeping the order and size it
                    // had when the views were cached.
                    var i = 0
                    returnSendMap.get(item?.sendNmae)!!.values.forEach {
                        // A View can have only one parent, so a cached view still attached to an
                        // earlier container is detached before addView.
                        if (it.parent != null) (it.parent as ViewGroup).removeView(it)
                        it.proBean = item!!.productList.get(i)
                        it.proNum.text = it.proBean.currentReturnNumber
                        // The caption is the prefix plus the cap, e.g. returnType "2" with
                        // maxReturnQty "6" gives "可退6".
                        val sb = (if (returnType == "1") "可申请" else "可退") + ((if (returnType == "1") it.proBean.maxCompensateQty else it.proBean.maxReturnQty) ?: it.proBean.orderQty)
                        it.canReturnNum.text = sb
                        //Update AddClick and SubClick Image
                        it.addClickImg.setImageResource(upDateAddImg(it.proBean, item.isSelectAll))
                        it.subClickImg.setImageResource(upDateSubImg(it.proBean, item.isSelectAll))
                        container.addView(it)
                        i++
                    }
                }
                viewHolder.setText(R.id.send_trace_name, item?.sendNmae)
                // Sums the package's integer counts. This number drives the row's count text, the
                // commit colour and whether commit does anything.
                val returnNum = calculateNumber(item!!.productList) //退货数量
                viewHolder.setText(R.id.send_trace_num, returnNum.toString())
                if (returnNum > 0) {
                    viewHolder.setBackgroundRes(R.id.commit, R.color.colorRed)//选择了退货的商品
                } else {
                    viewHolder.setBackgroundRes(R.id.commit, R.color.customer_gray_1)
                }

                if (returnType == "1") {
                    viewHolder.setVisible(R.id.add_cart, false)
                } else {
                    viewHolder.setVisible(R.id.add_cart, true)
                }

                // Whole-package rows show the description and give the checkbox the same drawable
                // for both states. Normal rows get distinct drawables. updateSelectAllView then
                // sets the final checked state either way.
                if (item.isSelectAll) { //全选
                    viewHolder.setVisible(R.id.send_trace_description, true)
                    listSelect.setCheckedDrawable(R.mipmap.return_pro_all_select_default)
                    listSelect.setNoCheckedDrawable(R.mipmap.return_pro_all_select_default)
                    listSelect.setCheck(false)
                } else { //不可全选
                    viewHolder.setVisible(R.id.send_trace_description, false)
                    listSelect.setCheckedDrawable(R.mipmap.adapter_coupon_select)
                    listSelect.setNoCheckedDrawable(R.mipmap.adapter_coupon_default)
                    listSelect.setCheck(true)
                }

                // 计算退货金额
                val amount = calculateAmount(item.productList)
                viewHolder.setText(R.id.send_trace_amount, formatMoney(this@DelReturnApplyProListActivity, amount))


                updateSelectAllView(listSelect, item.productList)
                // Package checkbox: sets every product in this package to its cap, or to "0" when
                // unchecked, then rebinds all rows.
                listSelect.setListener(object : VelveVoImageState.OnCheckedChangeListener {
                    override fun onCheckedChanged(checked: Boolean) {
                        item.productList.forEach {
                            //全选
                            val returnNumber = if (checked) (if (returnType == "1") it.maxCompensateQty else it.maxReturnQty)
                                    ?: it.orderQty else "0"
                            it.currentReturnNumber = returnNumber
                        }
                        notifyDataSetChanged()
                    }
                })

                // Commit applies only this package. A whole-package row sends every product
                // whatever its count, while a normal row sends only products above zero.
                viewHolder.setOnClickListener(R.id.commit, View.OnClickListener {
                    if (returnNum > 0) {//当前申请售后 ,则 计算 该订单筛选数据
                        val list = ArrayList<ProductBean>()
                        var sendId = ""
                        // sendId ends up as the sendId of the last product iterated, or empty if
                        // that product has none.
                        item.productList.forEach {
                            if (item.isSelectAll) list.add(it)
                            else if (it.currentReturnNumber.toInt() > 0) list.add(it)
                            sendId = it.sendId ?: ""
                        }
                        if (list.size == 0) {
                            return@OnClickListener
                        } else {
                            returnApply(sendId, list)
                        }
                    }
                })

            }

        }

        // Binds one product in the single-package layout: clamps its count, sets the plus/minus
        // icons, shows the details and wires the quantity controls.
        oneTraceAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_order_return_one_trace_pro, PUBLIC_IMAGE_LOADER, mList) {
            override fun convert(viewHolder: ViewHolder?, item: ProductBean?, position: Int) {


                // The cap is computed with the same rule as elsewhere: the type's field, falling
                // back to orderQty.
                val returnNumber =
                    (if (returnType == "1") item!!.maxCompensateQty else item!!.maxReturnQty)
                        ?: item.orderQty
                // A count at or above the cap is clamped to the cap and the plus icon is shown
                // disabled. For example, count "7" with cap "5" becomes "5".
                if (!item.currentReturnNumber.isNullOrEmpty() && !returnNumber.isNullOrEmpty() && item.currentReturnNumber.toInt() >= returnNumber.toInt()) {
                    item.currentReturnNumber = returnNumber//最多只能选择返回的选项
                    viewHolder!!.setImageResource(R.id.add_click_img, R.mipmap.order_return_add_default)
                } else {
                    viewHolder!!.setImageResource(R.id.add_click_img, R.mipmap.order_return_add)
                }

                // A negative count is reset to "0", and the minus icon is shown disabled at zero.
                if (!item.currentReturnNumber.isNullOrEmpty() && item.currentReturnNumber.toInt() <= 0) {
                    item.currentReturnNumber = "0"
                    viewHolder.setImageResource(R.id.sub_click_img, R.mipmap.order_return_sub_default)
                } else {
                    viewHolder.setImageResource(R.id.sub_click_img, R.mipmap.order_return_sub)
                }

                viewHolder.initImageData(R.id.item_img, item.productImgUrl)

                viewHolder.setText(R.id.item_name, item.productName)

                //税后出厂价 价格
                val text = formatMoney(this@DelReturnApplyProListActivity, item.taxPrice)
                viewHolder.setText(R.id.item_price, text)
                val sb = (if (returnType == "1") "可申请" else "可退") + returnNumber
                viewHolder.setText(R.id.return_num, sb) //可选择退货数量
                viewHolder.setText(R.id.item_num, "X" + item.orderQty)

                viewHolder.setText(R.id.current_return_num, item.currentReturnNumber) //当前退货数量
                if (item.productDescription.isNullOrEmpty()) {
                    viewHolder.setInvisible(R.id.order_details_period_tv, false)
                } else {
                    viewHolder.setInvisible(R.id.order_details_period_tv, true)
                    viewHolder.setText(R.id.order_details_period_tv, item.productDescription)
                }
                if (item.minProduceDate.isNullOrEmpty()) {
                    viewHolder.setVisible(R.id.adapter_order_date_rl, false)
                } else {
                    viewHolder.setVisible(R.id.adapter_order_date_rl, true)
                    viewHolder.setText(R.id.adapter_order_date_time, item.minProduceDate)
                }
                // Plus stops at the cap. With cap "5", count "4" becomes "5", and count "5" stays
                // "5".
                viewHolder.setOnClickListener(R.id.add_click, View.OnClickListener {
                    if (!item.currentReturnNumber.isNullOrEmpty()) {
                        val returnNumber = (if (returnType == "1") item.maxCompensateQty else item.maxReturnQty)
                                ?: item.orderQty
                        if (item.currentReturnNumber.toInt() + 1 > returnNumber.toInt())
                            item.currentReturnNumber = returnNumber
                        else
                            item.currentReturnNumber = "${(item.currentReturnNumber.toInt() + 1)}"
                        notifyDataSetChangeds()
                    }
                })

                // Minus stops at zero. Count "0" stays "0", and count "3" becomes "2".
                viewHolder.setOnClickListener(R.id.sub_click, View.OnClickListener {
                    if (!item.currentReturnNumber.isNullOrEmpty()) {
                        if (item.currentReturnNumber.toInt() - 1 < 0)
                            item.currentReturnNumber = "0"
                        else
                            item.currentReturnNumber = "${(item.currentReturnNumber.toInt() - 1)}"
                        notifyDataSetChangeds()
                    }
                })

                // Tapping the count opens an input dialog. The three quantity fields are
                // overwritten on the bean itself before it is passed in, so the changes stay on
                // that ProductBean.
                viewHolder.setOnClickListener(R.id.current_return_num, View.OnClickListener {//点击退货商品的数量 改变编辑
                    item.fragQty = "1"
                    item.qtyDecimalPlace = "0"
                    item.minOrderQty = "1"
                    createInputDialog(this@DelReturnApplyProListActivity, item.currentReturnNumber.toString(), item, null, object : InputClickListener {
                        @SuppressLint("SetTextI18n")
                        override fun onClick(result: String, dialog: Dialog, et: EditText) {
                            dialog.dismiss()
                            hideKeyboard(et)
                            // Empty input and input equal to the current count are ignored.
                            if (result.isNotEmpty() && result != item.currentReturnNumber.toString()) {
                                // Negative input stores "0" and shows a toast.
                                if (result.toFloat() < 0) {
                                    item.currentReturnNumber = "0"
                                    showToast("可退数量不能为负数！")
                                    notifyDataSetChangeds()
                                } else {
                                    val returnNumber = (if (returnType == "1") item.maxCompensateQty else item.maxReturnQty)
                                            ?: item.orderQty
                                    // Input above the cap stores the cap and shows a toast. For
                                    // example, typing "8" with cap "3" stores "3". Any other value
                                    // is stored exactly as typed.
                                    if (result.toInt() > returnNumber.toInt()) {
                                        item.currentReturnNumber = returnNumber
                                        showToast("可退数量不能大于${returnNumber}！")
                                        notifyDataSetChangeds()
                                    } else {
                                        item.currentReturnNumber = result
                                        notifyDataSetChangeds()
                                    }
                                }
                            }
                        }
                    })
                })

                // Tapping the row opens the product page for its productId.
                viewHolder.setItemOnClickListener(View.OnClickListener {
                    gotoProduct2Activity(this@DelReturnApplyProListActivity, item.productId)
                })

            }

            // Every change to a count goes through here, so the rows, the top checkbox and the
            // bottom totals are refreshed together.
            private fun notifyDataSetChangeds() {
                notifyDataSetChanged()
                updateSelectAllViewOneTrace()
            }


        }

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(this)

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(LineLinearLayoutDecoration(8F, 8F, true))

        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter)

        // Installs reload and refresh handlers before the first load. loadList installs them again
        // after each successful response.
        setRefreshAndOnReload()

        // The first load shows the loading dialog. Later pull-to-refresh and notification reloads
        // pass false.
        loadList()
    }

    /**
     * 下拉刷新处理
     */
    private fun setRefreshAndOnReload() {
        // Retry after a network failure reloads with the dialog, while pull-to-refresh reloads
        // without it.
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener { loadList() }//无网络重试
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener { //下拉刷新
            loadList(false)
        }
    }

    /**
     * Returns the plus icon for a product view. It is always disabled for whole-package rows, and
     * otherwise disabled once the count reaches the cap. For example, count 3 with cap 3 gives
     * order_return_add_default.
     */
    internal fun upDateAddImg(proBean: ProductBean, isSelectAll: Boolean): Int {
        val returnNumber = (if (returnType == "1") proBean.maxCompensateQty else proBean.maxReturnQty)
            ?: proBean.orderQty
        val currentNumber = proBean.currentReturnNumber.toInt()
        val maxNumber = returnNumber.toInt()
        return if (isSelectAll) R.mipmap.order_return_add_default
        else if (currentNumber >= maxNumber)
            R.mipmap.order_return_add_default
        else
            R.mipmap.order_return_add
    }

    /**
     * Returns the minus icon for a product view. It is disabled for whole-package rows and when
     * the count is zero or below.
     */
    internal fun upDateSubImg(proBean: ProductBean, isSelectAll: Boolean): Int {
        val currentNumber = proBean.currentReturnNumber.toInt()
        return if (isSelectAll) R.mipmap.order_return_sub_default
        else if (currentNumber <= 0)
            R.mipmap.order_return_sub_default
        else
            R.mipmap.order_return_sub
    }

    //更新全选状态
    internal fun updateSelectAllView(listSelect: VelveVoImageState, proList: List<ProductBean>) {
        // The package checkbox is checked only if every product's count string equals its cap
        // string and the caps add up to more than zero. For example, caps "2" and "3" with counts
        // "2" and "3" give checked, and all caps "0" give unchecked.
        var isSelected = true
        try {
            var countNumberTemp = 0
            for (pro in proList) {

                val returnNumber =
                    (if (returnType == "1") pro.maxCompensateQty else pro.maxReturnQty)
                        ?: pro.orderQty


                // This is a string comparison, so "05" and "5" count as different.
                if (pro.currentReturnNumber != returnNumber) {
                    isSelected = false
                    break
                }
                countNumberTemp += returnNumber.toInt()
            }
            // A package whose caps add up to zero is never shown as fully selected.
            if (countNumberTemp == 0) {
                isSelected = false
            }
        } catch (e: Exception) {
        }
        // If a number fails to parse, the exception is swallowed and the state reached so far is
        // applied.
        listSelect.setCheck(isSelected)
    }

    /**
     * Total integer count for one package. A count that is not an integer string makes toInt
     * throw.
     */
    internal fun calculateNumber(proList: List<ProductBean>): Int {
        var countNumber = 0
        for (pro in proList) {
            countNumber += pro.currentReturnNumber.toInt()
        }
        return countNumber
    }

    /**
     * Package amount: the sum of taxPrice times count, computed as BigDecimal and formatted to two
     * places. For example, "12.5" × "3" gives "37.50".
     */
    internal fun calculateAmount(proList: List<ProductBean>): String {
        val format = DecimalFormat("0.00")
        var selectAmount = BigDecimal("0")
        for (pro in proList) {
            selectAmount = selectAmount.add(BigDecimal(pro.taxPrice).multiply(BigDecimal(pro.currentReturnNumber)))
        }
        return format.format(selectAmount)
    }

    @SuppressLint("SetTextI18n")
    internal fun updateSelectAllViewOneTrace() {
        // Same rule as updateSelectAllView, but over mList and the top checkbox. Here the cap has
        // no orderQty fallback.
        var isSelected = true
        var countNumberTemp = 0
        for (pro in mList) {

            // A null cap never equals a non-null count, so it unchecks the box.
            val returnNumber =
                if (returnType == "1") pro.maxCompensateQty else pro.maxReturnQty

            if (pro.currentReturnNumber != returnNumber) {//如果有一个没有项不勾选了，就不用继续判断了
                isSelected = false
                break
            }
            countNumberTemp += returnNumber.toInt()//可以申请的数量
        }

        // With mList empty, as in the multi-package layout, the total stays 0 and the box is
        // unchecked.
        if (countNumberTemp == 0) {//当前没有选择
            isSelected = false
        }

        // After setting the checkbox, the totals are recomputed, so callers get both updates from
        // one call.
        findViewById<VelveVoImageState>(R.id.list_select).setCheck(isSelected)
        calculateAmount()
    }

    /**
     * Writes the single-package totals to the bottom bar: the summed counts, the summed amount,
     * and a red or grey apply button.
     */
    @SuppressLint("SetTextI18n")
    private fun calculateAmount() {
        var selectAmount = BigDecimal("0")
        var returnNumber = BigDecimal("0")
        // BigDecimal keeps price times count exact. For example, prices "1.10" and "2.00" with
        // counts 2 and 1 give 4.20, which format renders as "4.20".
        mList.forEach {
            val price = BigDecimal(it.taxPrice)
            val currentNumber = BigDecimal(it.currentReturnNumber)
            selectAmount = selectAmount.add(price.multiply(currentNumber))
            returnNumber = returnNumber.add(currentNumber)
        }
        findViewById<TextView>(R.id.order_return_num).text = returnNumber.toString() //退货商品数量
        findViewById<TextView>(R.id.order_return_amount).text = formatMoney(this, format.format(selectAmount)) //退货商品金额

        // The button is red only when the summed count is above zero. The colour is only a visual
        // cue, because the click handler itself checks for selected products.
        if (returnNumber.toString().toInt() > 0) findViewById<Button>(R.id.order_return_apply).setBackgroundResource(R.color.colorRed)
        else findViewById<Button>(R.id.order_return_apply).setBackgroundResource(R.color.customer_gray_1)
    }

    /**
     * 加载数据
     */
    private fun loadList(isShowDialog: Boolean = true) {


        // Fetches the order's packages. On success it clears list, mList and returnSendMap first,
        // so no cached views or stale rows survive the reload.
        mReturnPresenter.returnDelProlList("http://api.shop.example/salesReturn/oc/dc/selectProduct", returnType, orderId, isShowDialog, success = { data ->
            list.clear()
            mList.clear()
            returnSendMap.clear()

            val selectList = ArrayList<ProductDetail>()
            if (selectProListStr.isNotEmpty()) {
                // The passed-in selection is parsed into ProductDetail entries. Their orderQty
                // later becomes currentReturnNumber for the product with the same productId.
                mReturnPresenter.parseRetrunSelectProList(selectProListStr) {
                    selectList.addAll(it)
                }
            }

            if (data.productList != null && data.productList.size == 1) {
                // Single package: the bottom bar and apply button are shown, and the products are
                // bound through oneTraceAdapter.
                findViewById<ConstraintLayout>(R.id.rl_detail).visibility = View.VISIBLE
                findViewById<Button>(R.id.order_return_apply).visibility = View.VISIBLE
                mList.addAll(data.productList[0])

                // Every product starts at "0", then takes the stored quantity from any selection
                // entry with the same productId. If several entries match, the last one wins.
                mList.forEach {//更新 已经选择过的 商品 字段(currentReturnNumber)
                    it.currentReturnNumber = "0"
                    if (selectList.size > 0) {
                        selectList.forEach { item ->
                            if (it.productId == item.productId) {
                                it.currentReturnNumber = item.orderQty
                            }
                        }
                    }
                }
                findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(oneTraceAdapter)
            }else{
                findViewById<ConstraintLayout>(R.id.rl_detail).visibility = View.GONE
                findViewById<Button>(R.id.order_return_apply).visibility = View.GONE
                // Multiple packages: the bottom bar is hidden, and each package becomes a labelled
                // row with its own commit button.
                var i = 0
                data.productList.forEach {
                    //默认选中
                    var isSelectAll = false
                    // isSelectAll is reassigned for each product, so the package flag ends up as
                    // the sendStatus test of its last product.
                    it.forEach { item ->
                        item.currentReturnNumber = "0"
                        // Packages with sendStatus "0" or "3" are whole-package selections. Every
                        // product is preset to its cap (maxCompensateQty for compensation,
                        // maxReturnQty otherwise, orderQty when null), and their plus/minus icons
                        // stay disabled.
                        isSelectAll = (item.sendStatus == "0") or (item.sendStatus == "3")
                        if (isSelectAll) {
                            item.currentReturnNumber = (if (returnType == "1") item.maxCompensateQty else item.maxReturnQty) ?: item.orderQty
                        }
                        // A stored selection overrides the preset, including the cap set for
                        // whole-package products.
                        if (selectList.size > 0) {
                            selectList.forEach { pro ->
                                if (item.productId == pro.productId) {
                                    item.currentReturnNumber = pro.orderQty
                                }
                            }
                        }
                    }
                    // The labels are one-based, e.g. the third package gets "包裹3". The label also
                    // serves as the returnSendMap key.
                    list.add(ReturnSendBean("包裹${(i + 1)}", it, isSelectAll))
                    i++
                }
                findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter)
            }

            setRefreshAndOnReload()
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
            updateSelectAllViewOneTrace()

            if (data.salesReturnSize > 0) {
                // The history entry appears when earlier after-sales requests exist and shows
                // their count. This code never hides it again.
                findViewById<ConstraintLayout>(R.id.order_return_history).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_return_history_tv).text = "已有${data.salesReturnSize}条售后申请"
            }
        }, failure = {
        })
    }


    /**
     * A result from the reason page under request code 1 closes this page too, whenever data is
     * non-null. resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) finish()
    }

    /**
     * Reloads quietly when the "NOTIFY_CHANGE_RETURN_SALSES_LIST" notice arrives. Other types do
     * nothing here beyond the base handling.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "NOTIFY_CHANGE_RETURN_SALSES_LIST" -> loadList(false)
        }
    }
}
