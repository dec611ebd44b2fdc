/*
 * A screen for editing the product quantities of an after-sales request that has already been
 * split off. It reads the earlier selection, order id and return type from the intent. It then
 * loads the order's products through ReturnPresenter and keeps only the product groups that
 * contain an earlier selected product. The user changes each row's count within a per-row maximum,
 * and the total quantity, total amount and select-all state are worked out again after each
 * change. On confirm, rows with a count above zero are sent back through the presenter, and the
 * new selection string is handed back to the caller with RESULT_OK.
 */
package com.erp.ccb.activity.mine.returns.del

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_return_del_pro_details.*
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Serves as the ReturnView for its own presenter. The adapter, the select-all listener and the
 * list callback all read and change the shared mList in place.
 */
class DelReturnEditProListActivity : BaseActivity(), ReturnView {

    /**
     * Attached to this view at the start of doTimeTask, before any list request is made.
     */
    private val mReturnPresenter = ReturnPresenter()
    /**
     * Only forwards to the default implementation. This screen's data arrives through the callback
     * given in loadList instead.
     */
    override fun orderDetailListSuccess(list: MutableList<ProductBean>, returnNum: String) {
        super.orderDetailListSuccess(list, returnNum)
    }

    /**
     * Keeps two decimals for the total amount, so an amount of 12.5 is shown as 12.50.
     */
    private val format = DecimalFormat("0.00")
    /**
     * Holds the rows shown by the adapter. Each ProductBean's currentReturnNumber is the count the
     * user is editing, stored as a string.
     */
    private val mList = ArrayList<ProductBean>()
    /**
     * Holds the earlier selection that loadList parses to decide which products are shown and to
     * prefill their counts.
     */
    private var selectProListStr=""
    private lateinit var adapter: CommonAdapter<ProductBean>
    private lateinit var orderId: String
    /**
     * When the value is "1", each row's maximum comes from maxCompensateQty and the amount views
     * are hidden; any other value uses maxReturnQty.
     */
    var returnType:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_del_pro_details)
        // The `!!` throws if the extra is missing, so the caller must always supply
        // return_select_pro_list, id and returnType.
        selectProListStr= intent.getStringExtra("return_select_pro_list")!!
        toolbarStyle(
            0,
            "修改申请售后商品",
            null,
            null,
            null,
            true
        )
        orderId= intent.getStringExtra("id")!!
        // Read before initData, because initData hides views based on returnType.
        returnType= intent.getStringExtra("returnType")!!
        initData()
        initListener()
    }

    /**
     * Builds the adapter and starts the first load. mList is empty until the callback in loadList
     * fills it.
     */
    override fun doTimeTask() {
        mReturnPresenter.attachView(this)

        adapter = object : CommonAdapter<ProductBean>(
            this,
            R.layout.recycler_item_order_return_one_trace_pro,
            PUBLIC_IMAGE_LOADER,
            mList
        ) {
            override fun convert(holder: ViewHolder, t: ProductBean, position: Int) {

                // The maximum falls back to orderQty when the type-specific limit is null. For
                // example, returnType "1" with a null maxCompensateQty and orderQty "4" gives a
                // maximum of 4.
                var maxNum=(if(returnType=="1") t.maxCompensateQty else t.maxReturnQty)?:t.orderQty

                //增加按钮
                if (!t.currentReturnNumber.isNullOrEmpty()
                    && !maxNum.isNullOrEmpty()
                    && t.currentReturnNumber.toInt() >= maxNum.toInt()
                ) {
                    t.currentReturnNumber = maxNum
                    holder.setImageResource(R.id.add_click_img, R.mipmap.order_return_add_default)
                } else {
                    holder.setImageResource(R.id.add_click_img, R.mipmap.order_return_add)
                }

                //减少按钮
                if (!t.currentReturnNumber.isNullOrEmpty() && t.currentReturnNumber.toInt() <= 0) {
                    t.currentReturnNumber = "0"
                    holder.setImageResource(
                        R.id.sub_click_img,
                        R.mipmap.order_return_sub_default
                    )
                } else {
                    holder.setImageResource(R.id.sub_click_img, R.mipmap.order_return_sub)
                }

                holder.initImageData(
                    R.id.item_img,
                    t.productImgUrl
                )
                holder.setText(R.id.item_name, t.productName)

                holder.setText(R.id.item_price, formatMoney(this@DelReturnEditProListActivity,t.taxPrice))

                holder.setText(
                    R.id.return_num,
                    (if(returnType=="1") "可申请" else "可退") + maxNum
                )
                holder.setText(R.id.item_num, "X" + t.orderQty)
                holder.setText(R.id.return_edit_tv, t.currentReturnNumber)


                if (t.productDescription.isNullOrEmpty()) {
                    holder.setInvisible(R.id.order_details_period_tv, false)
                } else {
                    holder.setInvisible(R.id.order_details_period_tv, true)
                    holder.setText(R.id.order_details_period_tv, t.productDescription)
                }
                // The production-date row is shown only when minProduceDate is not empty.
                if (t.minProduceDate != null && !t.minProduceDate.isNullOrEmpty()) {
                    holder.setVisible(R.id.adapter_order_date_rl, true)
                    holder.setText(R.id.adapter_order_date_et, t.minProduceDate)
                } else {
                    holder.setVisible(R.id.adapter_order_date_rl, false)
                }

                // The maximum is worked out again at click time. With a count of "2" and a maximum
                // of "3", the count becomes "3"; another click leaves it at "3". An empty count
                // ignores the click.
                holder.setOnClickListener(R.id.add_click, View.OnClickListener {
                    if (!t.currentReturnNumber.isNullOrEmpty()) {
                        var maxNum = (if (returnType == "1") t.maxCompensateQty else t.maxReturnQty)
                            ?: t.orderQty
                        if (t.currentReturnNumber.toInt() + 1 > maxNum.toInt()) {
                            t.currentReturnNumber = maxNum
                        } else {
                            t.currentReturnNumber = (t.currentReturnNumber.toInt() + 1).toString()
                        }
                        notifyDataSetChangeds()
                    }
                })
                // The count never drops below zero, so "0" stays "0".
                holder.setOnClickListener(R.id.sub_click, View.OnClickListener {
                    if (!t.currentReturnNumber.isNullOrEmpty()) {
                        if (t.currentReturnNumber.toInt() - 1 < 0) {
                            t.currentReturnNumber = "0"
                        } else {
                            t.currentReturnNumber = (t.currentReturnNumber.toInt() - 1).toString()
                        }
                        notifyDataSetChangeds()
                    }
                })
                // Before opening the dialog, the bean's fragQty, qtyDecimalPlace and minOrderQty
                // are overwritten with "1", "0" and "1", and the bean is passed to
                // createInputDialog.
                holder.setOnClickListener(R.id.return_edit_tv, View.OnClickListener {
                    t.fragQty = "1"
                    t.qtyDecimalPlace = "0"
                    t.minOrderQty = "1"
                    this@DelReturnEditProListActivity.createInputDialog (t.currentReturnNumber.toString(), t, null, object : InputClickListener {
                        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                            dialog.dismiss()
                            hideKeyboard(editText)
                            // Empty input, or input equal to the current count, changes nothing
                            // once the dialog is closed.
                            if (num.isNotEmpty()) {
                                if (num != t.currentReturnNumber.toString()) {
                                    // Negative input sets the count to "0" and shows a toast
                                    // before returning.
                                    if (num.toFloat() < 0.0f) {
                                        t.currentReturnNumber = "0"
                                        showToast("可退数量不能为负数！")
                                        notifyDataSetChangeds()
                                        return
                                    }
                                    val maxNumss = (if (returnType == "1") t.maxCompensateQty else t.maxReturnQty)
                                            ?: t.orderQty
                                    // Input above the maximum is clamped. With a maximum of "4",
                                    // entering 7 stores "4" and shows the limit in a toast.
                                    if (num.toInt() > maxNumss.toInt()) {
                                        t.currentReturnNumber = maxNumss
                                        showToast(
                                            "可退数量不能大于" +
                                                    maxNumss +
                                                    "！"
                                        )
                                        notifyDataSetChangeds()
                                        return
                                    }
                                    t.currentReturnNumber = num
                                    notifyDataSetChangeds()
                                }
                            }
                        }
                    })
                })
                // Tapping anywhere else on the row opens the product page for that productId.
                holder.setItemOnClickListener(View.OnClickListener{
                    gotoProduct2Activity(this@DelReturnEditProListActivity, t.productId)
                })
            }

            // Used by every count change inside the adapter. Rows are redrawn first, then the
            // select-all box and the totals are updated from mList.
            fun notifyDataSetChangeds(){
                notifyDataSetChanged()
                updateSelectAllViewOneTrace()
            }
        }

        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(
            LineLinearLayoutDecoration(
                8f,
                8f,
                true
            )
        )
        recycler.adapter = adapter
        recycler.isEnabled = true
        // Reloading after a network failure shows the loading dialog; pull-to-refresh calls
        // loadList(false) and shows none.
        recycler.networkFail.setOnReloadListener(
            View.OnClickListener { this.loadList() }
        )

        recycler.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { this.loadList(false) })

        loadList()
    }
    private fun initListener() {
        // Checking the box sets every row to its maximum, including the orderQty fallback;
        // unchecking sets every row to "0". The totals are then worked out again and the list is
        // refreshed.
        list_select.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                for (c in mList) {
                    if (isChecked) {
                        var maxNum = if (returnType == "1") c.maxCompensateQty else c.maxReturnQty
                        if (maxNum == null) {
                            maxNum = c.orderQty
                        }
                        c.currentReturnNumber = maxNum
                    } else {
                        c.currentReturnNumber = "0"
                    }
                }
                calculateAmount()
                recycler.updateData()
            }
        })

        order_return_apply.setOnClickListener(View.OnClickListener {
            val tempProList = ArrayList<ProductBean>()
            // The sendId is taken from the first row only, and becomes an empty string when the
            // list is empty or that row's sendId is null.
            val sendId= if(mList.size>0&&mList[0].sendId!=null) mList[0].sendId else ""
            for (c in mList) {
                if (c.currentReturnNumber.toInt() > 0) {
                    tempProList.add(c)
                }
            }
            // Nothing is submitted when no row has a count above zero.
            if (tempProList.size == 0) return@OnClickListener
            returnApply(sendId, tempProList)
        })

        order_return_history.setOnClickListener(View.OnClickListener {
            // Passes this screen's own extras on unchanged to the history list.
            jumpNewPage(
                this,
                ReturnSalsesListActivity::class.java,
                intent.extras!!
            )
        })
    }

    private fun initData() {
        // The apply button's label is replaced here, and for returnType "1" the amount views are
        // hidden.
        order_return_apply.setText("确定")
        if (returnType == "1") {
            order_return_amount_all_show_rl.visibility = View.GONE
            delivery_amount.visibility = View.GONE
        }
    }

    /**
     * The box is checked only when each row's count string equals its type-specific maximum, with
     * no orderQty fallback. An empty mList leaves the box checked.
     */
    fun updateSelectAllViewOneTrace() {

        var isSelectAll = true
        // 遍历所有的产品
        for (c in mList) {
            val maxNumss = if (returnType == "1") c.maxCompensateQty else c.maxReturnQty
            if (c.currentReturnNumber != maxNumss) {
                isSelectAll = false
                break
            }
        }
        list_select.setCheck(isSelectAll)
        //更新数量和总金额
        calculateAmount()
    }

    /**
     * Multiplies each row's taxPrice by its count. For example, rows priced 10.5 × 2 and 3 × 1
     * give an amount of 24.00 and a quantity of 3. The apply button turns red only when the
     * quantity is above zero and is greyed otherwise.
     */
    private fun calculateAmount() {
        var totalAmount = BigDecimal("0")
        var totalProNumber = BigDecimal("0")
        for (item in mList) {
            val price = BigDecimal(item.taxPrice)
            val number = BigDecimal(item.currentReturnNumber)
            totalAmount = totalAmount.add(price.multiply(number))
            totalProNumber = totalProNumber.add(number)
        }
        order_return_num.text = totalProNumber.toString()
        order_return_amount.text = formatMoney(this@DelReturnEditProListActivity,format.format(totalAmount))
        if (totalProNumber.toString().toInt() > 0) {
            order_return_apply.setBackgroundResource(R.color.colorRed)
        } else {
            //置灰
            order_return_apply.setBackgroundResource(R.color.customer_gray_1)
        }
    }

    private fun loadList(isShowDialog: Boolean = true) {
        // On success the list is rebuilt from scratch; the failure callback does nothing.
        mReturnPresenter.returnDelProlList("http://api.example/salesReturn/oc/dc/selectProduct", returnType, orderId,isShowDialog,{
            mList.clear()
            var selectList = ArrayList<ProductDetail>()
            //保存拆单对应的，已经勾选的单个商品的信息
            if(!selectProListStr.isNullOrEmpty()){
                mReturnPresenter.parseRetrunSelectProList(selectProListStr){
                    selectList.addAll(it)
                }

            }
            // productList is a list of groups. A group is kept in full only if at least one of its
            // products matches the earlier selection.
            if (it.productList != null && it.productList.size > 0){
                for (item in it.productList){

                    var isHaveSelect=false
                    // Tells whether the caller changed the return type since the earlier
                    // selection.
                    var isChangeReturnType = intent.getBooleanExtra("isChangeReturnType",false)
                    for (pro in item){
                        // Every product starts at "0", so products that were not selected in a
                        // kept group are shown with a zero count.
                        pro.currentReturnNumber="0"
                        if(selectList.size>0){
                            for (select in selectList){
                                if(pro.productId==select.productId){
                                    if(!isChangeReturnType){
                                        // The count that was chosen before prefers
                                        // returnProductQty and falls back to orderQty.
                                        val returnNum=select.returnProductQty?:select.orderQty
                                        //选择的商品，并且没有修改售后类型
                                        pro.currentReturnNumber=returnNum
                                        /**
                                         * 当前商品 最大可退数量 等于 之前已经选择的商品数量+最大可退的数量
                                         * 这样就避免了会多退的情况，之前已经退了某件商品，但这件商品 未达到最大可退的数量
                                         * 像这样按照正常逻辑则该商品会出现两次，错误回显了最大可退的数量。
                                         */
                                        try {
                                            // Both maximums are raised by the count chosen before.
                                            // For example, maxReturnQty "2" plus an earlier count
                                            // of "3" becomes "5". If a value is not numeric, the
                                            // exception is swallowed; if maxCompensateQty was
                                            // already updated, it keeps its new value.
                                            pro.maxCompensateQty="${pro.maxCompensateQty.toInt() + returnNum.toInt()}"
                                            pro.maxReturnQty="${pro.maxReturnQty.toInt() + returnNum.toInt()}"
                                        }catch (e:Exception){

                                        }

                                    }
                                    // A product is marked as matched even when the return type
                                    // changed; in that case its count stays "0".
                                    isHaveSelect=true
                                }
                            }
                        }

                    }
                    // A matching group also makes the detail area and the apply button visible.
                    if(isHaveSelect){
                        mList.addAll(item)
                        rl_detail.visibility = View.VISIBLE
                        order_return_apply.visibility = View.VISIBLE
                    }

                }
            }
            // The list is redrawn before the select-all box and the totals are worked out from the
            // new mList.
            recycler.notifyDataSetChanged()
            updateSelectAllViewOneTrace()


            // The history banner appears only when at least one after-sales request exists for the
            // order.
            if (it.salesReturnSize > 0){
                order_return_history.visibility = View.VISIBLE
                order_return_history_tv.text = "已有" + it.salesReturnSize + "条售后申请"
            }
        },{})

    }

    /**
     * The `!!` requires the caller to supply a returnId extra.
     */
    private fun returnApply(sendId: String, selectProList: ArrayList<ProductBean>) {
        val returnId=intent.getStringExtra("returnId")!!
        mReturnPresenter.orderReturnDelApply("http://api.example/salesReturn/oc/dc/selectProduct/settle",returnType,orderId, selectProList,returnId,sendId,false,{
            // The string returned by the presenter replaces return_select_pro_list in the intent,
            // so the caller gets back a selection in the same form this screen reads on entry.
            intent.putExtra("return_select_pro_list", it)
            intent.putExtra("returnType", returnType)
            setResult(Activity.RESULT_OK, intent)
            clickBack()
        },{})
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen when a result arrives for request code 1 with non-null data.
        if (requestCode == 1 && data != null) {
            finish()
        }
    }
}
