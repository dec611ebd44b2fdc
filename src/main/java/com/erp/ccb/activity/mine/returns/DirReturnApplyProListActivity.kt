/*
 * Lets the user choose how many units of each order line to return or claim compensation for in a
 * direct-supply after-sales flow, or shows an earlier chosen set read-only. onCreate reads the
 * mode from intent extras, doTimeTask builds the row adapter and calls loadList, and
 * orderDetailListSuccess fills the shared list and restores earlier quantities from
 * selectProListStr. The stepper buttons, the input dialog and the select-all toggle all write
 * currentReturnSize on the beans, then updateSelectAllView and calculateAmount recompute the
 * toggle and totals. The apply button sends non-gift lines with a positive quantity to
 * ReturnPresenter and either moves on to the reason screen or returns the selection to the caller.
 */
package com.erp.ccb.activity.mine.returns

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDirPromotionTips
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getSpannableString
import com.belteno.ccb.R

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Date

/**
 * 直供申请退货退款
 *      商品详情
 *      1 未选择商品申请售后进入，带参数 return_select_pro_list
 *      2 已选择商品申请售后进入
 *      3 查看售后
 */
class DirReturnApplyProListActivity : BaseActivity(), ReturnView {
    /**
     * True when opened to view an existing after-sales request; it turns off quantity editing in
     * the rows, hides the apply bar and limits the list to previously selected products.
     */
    var isFromReturnCheckInfoActivity = false // 查看退货退款是否进入
    /**
     * Set in onCreate from the "id" extra and sent with every presenter request; reading it before
     * onCreate throws.
     */
    lateinit var orderId: String //订單Id
    val mReturnPresenter = ReturnPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_return_pro_details)
        isFromReturnCheckInfoActivity = intent.getBooleanExtra("is_from_return_check_info_activity", false)
        // The extra must be present, otherwise the !! throws. An empty string marks a fresh
        // selection, and its emptiness later decides the title, the button label, the returnId
        // sent and where a successful apply leads.
        selectProListStr = intent.getStringExtra("return_select_pro_list")!! //已选择商品
        // View mode decides the title first. Otherwise an empty selection string means choosing
        // products, and a non-empty one means editing an earlier choice.
        var s: String
        if (isFromReturnCheckInfoActivity) {
            s = "查看售后商品"
        } else {
            if (selectProListStr.isEmpty()) {
                s = "选择申请售后商品"
            } else {
                s = "修改申请售后商品"
            }
        }
        toolbarStyle(0, s, null, null, null, true)
        // Both "id" and "returnType" extras are required. returnType "1" switches every quantity
        // limit to maxCompensateQty, and other values use maxReturnQty.
        orderId = intent.getStringExtra("id")!!
        returnType = intent.getStringExtra("returnType")!!
        initData()
        initListener()
    }

    private fun initData() {
        // When editing an earlier selection, the apply button only confirms and hands the result
        // back (see orderReturnApply), so it is relabelled.
        if (selectProListStr.isNotEmpty()) {
            val tv_confirm = findViewById<Button>(R.id.order_return_apply)
            tv_confirm.setText("确定")
        }
        // Compensation requests hide the total amount row and the delivery amount view, though
        // calculateAmount still writes the totals.
        if ("1".equals(returnType)) {
            val rlMonty = findViewById<LinearLayout>(R.id.order_return_amount_all_show_rl)
            rlMonty.visibility = View.GONE
            val tvNumShow = findViewById<TextView>(R.id.delivery_amount)
            tvNumShow.visibility = View.GONE
        }
    }

    private fun initListener() {
        val ivSelect = findViewById<VelveVoImageState>(R.id.list_select)
        // Select-all sets every non-gift line to its full allowed quantity (maxCompensateQty for
        // type "1", maxReturnQty otherwise) and gifts to 0; clearing it zeroes all lines. Totals
        // are recomputed before the recycler is redrawn.
        ivSelect.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                for (bean in list) {
                    if (isChecked) {
                        if (bean.giftType == 1) {
                            bean.currentReturnSize = "0"
                        } else {
                            //申请赔付
                            if ("1".equals(returnType)) {
                                bean.currentReturnSize = bean.maxCompensateQty
                            } else { //退货
                                bean.currentReturnSize = bean.maxReturnQty
                            }
                        }
                    } else {
                        bean.currentReturnSize = "0"
                    }
                }
                calculateAmount()
                findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
            }
        })
        findViewById<Button>(R.id.order_return_apply).setOnClickListener {
            // Gift lines are never sent directly; they only set isSelectHave so the gift rule
            // check below can run. A line counts when its quantity parses to more than 0, e.g. "2"
            // is kept and "0" is dropped.
            val checkList = ArrayList<ProductBean>()
            var isSelectHave = false
            for (bean in list) {
                if (bean.giftType == 1) {
                    isSelectHave = true
                    continue
                }
                if (bean.currentReturnSize.toInt() > 0) {
                    checkList.add(bean)
                }
            }
            // At least one non-gift line must have a quantity, otherwise nothing is sent.
            if (checkList.size == 0) {
                showToast("请输入可退数量")
                return@setOnClickListener
            }
            // A fresh application (no earlier selection and no isModify flag) sends an empty
            // returnId. In every other case the "returnId" extra is used and must be present,
            // since both paths below apply !! to it.
            var returnId = if (selectProListStr.isEmpty() && !intent.getBooleanExtra("isModify", false)){
                ""
            }else{
                intent.getStringExtra("returnId")
            }
            // For returnType "5" with gift lines, the presenter checks the promotion. The products
            // it returns are appended to the chosen lines and shown in the promotion tips dialog,
            // and the combined list is applied only when the user confirms there.
            if (isSelectHave && "5".equals(returnType)){ // 有赠品时检查满足条件
                mReturnPresenter.orderReturnApplyGiftCheck("https://api.shop.example/salesReturn/promotion/sufficed",
                    orderId, checkList, returnId!!) {
                        val payCheckList = ArrayList<ProductBean>()
                        payCheckList.addAll(checkList)
                        payCheckList.addAll(it)
                        createDirPromotionTips(this@DirReturnApplyProListActivity, payCheckList, it.size>0, object : InputClickListener{
                            override fun onClick(msg: String) {
                                orderReturnApply(payCheckList, returnId)
                            }
                        })
                    }
            }else{
                orderReturnApply(checkList, returnId)
            }
        }
        // Opens the after-sales record list with this screen's own extras, so it gets the same
        // order id and return type.
        findViewById<ConstraintLayout>(R.id.order_return_history).setOnClickListener {
            //售後記錄
            val bundle = intent.extras!!
            jumpNewPage(this@DirReturnApplyProListActivity, ReturnSalsesListActivity::class.java, bundle)
        }
    }

    //订单申请
    fun orderReturnApply(checkList: ArrayList<ProductBean>, returnId: String?){
        mReturnPresenter.orderReturnApply("https://api.shop.example/salesReturn/returnDetail/", returnType, orderId, checkList, returnId!!, false,
            {
                // Outside modify mode the returnId extra is blanked, so the next screen starts
                // without one.
                if (!intent.getBooleanExtra("isModify", false)) {
                    intent.putExtra("returnId", "")
                }
                // Uses the same test as the returnId choice. A fresh application continues to the
                // reason screen with request code 1, which onActivityResult uses to close this
                // screen too; otherwise the caller receives RESULT_OK with the updated selection
                // and this screen closes.
                if (selectProListStr.isEmpty() && !intent.getBooleanExtra("isModify", false)) {  //申请售后过来
                    intent.putExtra("return_select_pro_list", it) //已选择商品
                    intent.putExtra("returnType", returnType)
                    val bundle = intent.extras!!
                    jumpNewPageForResult(this@DirReturnApplyProListActivity, DirReturnInputReasonActivity::class.java, bundle, 1)
                } else {  //添加更多商品过来
                    intent.putExtra("return_select_pro_list", it) //已选择商品
                    intent.putExtra("returnType", returnType)
                    setResult(RESULT_OK, intent)
                    clickBack()
                }
            }, {})
    }

    /**
     * Attaches the presenter to this view, binds the adapter to list, wires reload and
     * pull-to-refresh to loadList, and starts the first load.
     */
    override fun doTimeTask() {
        mReturnPresenter.attachView(this)
        adapter =
            object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_order_return_pro, PUBLIC_IMAGE_LOADER, list) {
                override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
                    var twTitle = holder!!.getView<TextView>(R.id.item_name)
                    // In edit mode the row clamps its quantity before binding. A value at or above
                    // the limit is set to the limit and the plus icon is greyed, e.g. limit "3"
                    // and quantity "5" become "3"; a value not above 0 becomes "0" and the minus
                    // icon is greyed. An empty limit leaves the plus icon active.
                    if (!isFromReturnCheckInfoActivity) {
                        //申请赔付
                        var maxTicketNum = ""
                        if ("1".equals(returnType)) {
                            maxTicketNum = t!!.maxCompensateQty
                        } else { //退货
                            maxTicketNum = t!!.maxReturnQty
                        }
                        if (t.currentReturnSize.isNullOrEmpty()) {
                            holder.setImageResource(R.id.add_click_img, R.mipmap.order_return_add)
                        } else {
                            if (maxTicketNum.isNullOrEmpty() || t.currentReturnSize.toInt() < maxTicketNum.toInt()) {
                                holder.setImageResource(R.id.add_click_img, R.mipmap.order_return_add)
                            } else {
                                t.currentReturnSize = maxTicketNum
                                holder.setImageResource(R.id.add_click_img, R.mipmap.order_return_add_default)
                            }
                        }
                        if (t.currentReturnSize.isNullOrEmpty() || t.currentReturnSize.toInt() > 0) {
                            holder.setImageResource(R.id.sub_click_img, R.mipmap.order_return_sub)
                        } else {
                            t.currentReturnSize = "0"
                            holder.setImageResource(R.id.sub_click_img, R.mipmap.order_return_sub_default)
                        }
                    }
                    holder.initImageData(R.id.item_img, t!!.productImgUrl)
                    holder.setText(R.id.item_name, t.productName)
                    holder.setText(R.id.return_real_num, "退款数量：" + t.currentReturnSize)
                    holder.setText(R.id.item_price, formatMoney(this@DirReturnApplyProListActivity, t.taxPrice))
                    if ("1".equals(returnType)) {
                        holder.setText(R.id.return_num, "可申请" + t.maxCompensateQty)
                        holder.setText(R.id.return_num_gift, "可申请" + t.maxCompensateQty)
                    } else {
                        holder.setText(R.id.return_num, "可退" + t.maxReturnQty)
                        holder.setText(R.id.return_num_gift, "可退" + t.maxReturnQty)
                    }
                    holder.setText(R.id.item_num, "X" + t.orderQty)
                    holder.setText(R.id.item_put_num, t.currentReturnSize)
                    if(t.productDescription.isNullOrEmpty()){
                        holder.setInvisible(R.id.order_details_period_tv, false)
                    }else{
                        holder.setInvisible(R.id.order_details_period_tv, true)
                        holder.setText(R.id.order_details_period_tv, t.productDescription)
                    }

                    if (t.minProduceDate != null && !t.minProduceDate.isNullOrEmpty()){
                        holder.setVisible(R.id.adapter_order_date_rl, true)
                        holder.setText(R.id.adapter_order_date_tv, t.minProduceDate)
                    }else {
                        holder.setVisible(R.id.adapter_order_date_rl, false)
                    }

                    // View mode shows the read-only quantity text and hides the stepper. In edit
                    // mode, gift rows also hide the stepper and show their allowance in
                    // return_num_gift instead of return_num.
                    if (isFromReturnCheckInfoActivity) {
                        holder.setVisible(R.id.return_real_num, true)
                        holder.setVisible(R.id.cl_cart, false)
                        holder.setVisible(R.id.return_num, false)
                    } else {
                        holder.setVisible(R.id.return_real_num, false)
                        holder.setVisible(R.id.cl_cart, true)
                        if (t.giftType == 1) {
                            holder.setVisible(R.id.cl_cart, false)
                            holder.setVisible(R.id.return_num, false)
                            holder.setVisible(R.id.return_num_gift, true)
                        } else {
                            holder.setVisible(R.id.return_num, true)
                            holder.setVisible(R.id.return_num_gift, false)
                        }
                    }
                    // Gift titles get the gift badge from getSpannableString in front of the name.
                    if (t.giftType == 1) {
                        twTitle.text = getSpannableString(this@DirReturnApplyProListActivity, R.drawable.order_benefit_gift, t.productName)
                    } else {
                        twTitle.text = t.productName
                    }
                    // Plus raises the quantity by one but not past the type's limit, e.g. 3 with
                    // limit 3 stays 3. Like the other row actions it ends in
                    // notifyDataSetChangeds, so the toggle and totals follow.
                    holder.setOnClickListener(R.id.add_click, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (!t.currentReturnSize.isNullOrEmpty()) {
                                var maxTicketNum = "" //最大退货数量
                                if ("1".equals(returnType)) {
                                    maxTicketNum = t.maxCompensateQty
                                } else { //退货
                                    maxTicketNum = t.maxReturnQty
                                }
                                if (t.currentReturnSize.toInt() + 1 > maxTicketNum.toInt()) {
                                    t.currentReturnSize = maxTicketNum
                                } else {
                                    t.currentReturnSize = (t.currentReturnSize.toInt() + 1).toString()
                                }
                                notifyDataSetChangeds()
                            }
                        }
                    })
                    holder.setOnClickListener(R.id.sub_click, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (!t.currentReturnSize.isNullOrEmpty()) {
                                // Minus never takes the quantity below 0.
                                if (t.currentReturnSize.toInt() - 1 < 0) {
                                    t.currentReturnSize = "0"
                                } else {
                                    t.currentReturnSize = (t.currentReturnSize.toInt() - 1).toString()
                                }
                                notifyDataSetChangeds()
                            }
                        }
                    })
                    holder.setOnClickListener(R.id.item_put_num, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Before the input dialog opens, the bean's step, decimal places and
                            // minimum are set to whole units of 1, since createInputDialog
                            // receives the bean itself.
                            t.fragQty ="1"
                            t.qtyDecimalPlace ="0"
                            t.minOrderQty ="1"
                            createInputDialog(this@DirReturnApplyProListActivity, t.currentReturnSize.toString(), t, null, object : InputClickListener {
                                override fun onClick(msg: String, dialog: Dialog, editText: EditText) {
                                    dialog.dismiss()
                                    hideKeyboard(editText)
                                    // Empty or unchanged input leaves the quantity alone. Negative
                                    // input resets to 0, and input above the limit is cut to the
                                    // limit with a toast, e.g. 7 with limit 5 becomes 5; any other
                                    // value is stored as typed.
                                    if (!msg.isNullOrEmpty()) {
                                        //输入过的值和原输入的值不一样
                                        if (msg != t.currentReturnSize.toString()) {
                                            if (msg.toFloat() < 0) {
                                                t.currentReturnSize = "0"
                                                showToast("可退数量不能为负数！")
                                                notifyDataSetChangeds()
                                                return
                                            }
                                            var maxTicketNum = "" //最大退货数量
                                            if ("1".equals(returnType)) {
                                                maxTicketNum = t.maxCompensateQty
                                            } else { //退货
                                                maxTicketNum = t.maxReturnQty
                                            }
                                            if (msg.toInt() > maxTicketNum.toInt()) {
                                                t.currentReturnSize = maxTicketNum
                                                showToast("可退数量不能大于" + maxTicketNum + "！")
                                                notifyDataSetChangeds()
                                                return
                                            }
                                            t.currentReturnSize = msg
                                            notifyDataSetChangeds()
                                        }
                                    }
                                }
                            })
                        }
                    })
                    holder.setItemOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Rows without a supplierId cannot open product details. Otherwise the
                            // detail screen gets the "isService" flag when isService is "1".
                            if (TextUtils.isEmpty(t.supplierId)) {
                                showToast("供货单位尚未启用该商品！")
                                return
                            }
                            val isService = t.isService
                            gotoDirectProDetail2Activity(this@DirReturnApplyProListActivity, t.productId, t.supplierId, if (isService == "1") "isService" else "")
                        }
                    })
                }

                // Every row change goes through here, so the select-all state and totals are
                // recomputed after the rows refresh.
                fun notifyDataSetChangeds() {
                    notifyDataSetChanged()
                    updateSelectAllView()
                }
            }
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f, true))
        findViewById<VelveVoRecyclerView>(R.id.recycler).adapter = adapter
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        // The recycler's reload button and pull-to-refresh both rerun loadList with its loading
        // dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadList()
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadList()
            }
        })
        loadList()
    }

    /**
     * 更新全选状态，并重新计算金额
     */
    fun updateSelectAllView() {
        // The toggle is checked only when every non-gift line's quantity string equals its limit
        // and those limits add up to more than 0; the loop stops at the first mismatch. Example:
        // limits 2 and 0 with quantities "2" and "0" give selectNum 2, so the toggle is checked,
        // while all-zero limits leave it unchecked. The test is string equality, so "02" does not
        // match "2".
        var selectNum = 0
        var isAllSelect = true
        for (bean in list) {
            //赠品
            if (bean.giftType == 1) {
                continue
            } else if ("1".equals(returnType)) {
                //申请赔付
                if (!bean.currentReturnSize.equals(bean.maxCompensateQty)) {
                    isAllSelect = false
                    break
                }
                selectNum += bean.maxCompensateQty.toInt()
            } else { //退货
                if (!bean.currentReturnSize.equals(bean.maxReturnQty)) {
                    isAllSelect = false
                    break
                }
                selectNum += bean.maxReturnQty.toInt()
            }
        }
        if (selectNum == 0) {
            isAllSelect = false
        }
        findViewById<VelveVoImageState>(R.id.list_select).setCheck(isAllSelect)
        calculateAmount()
    }

    /**
     * 计算金额
     */
    private fun calculateAmount() {
        // Sums taxPrice × quantity and the quantities over non-gift lines with BigDecimal, e.g.
        // 12.5 × 2 plus 3 × 1 gives 28.00 for 3 units. Both fields must parse as numbers, so an
        // empty quantity throws here.
        var amount = BigDecimal("0")
        var returnNum = BigDecimal("0")
        for (bean in list) {
            if (bean.giftType == 1) {
                continue
            }
            val price = BigDecimal(bean.taxPrice)
            val num = BigDecimal(bean.currentReturnSize)
            amount = amount.add(price.multiply(num))
            returnNum = returnNum.add(num)
        }
        findViewById<TextView>(R.id.order_return_num).setText(returnNum.toString());
        // The amount is rounded to two decimals by format before formatMoney.
        findViewById<TextView>(R.id.order_return_amount).setText(formatMoney(this@DirReturnApplyProListActivity, format.format(amount)));
    }

    override fun orderDetailListSuccess(detailList: List<ProductBean>, saleReturnSize: String) {
        super.orderDetailListSuccess(list, saleReturnSize)
        // Each load resets every line to 0 and rebuilds mList, so quantities survive only through
        // the earlier selection string.
        mList.clear()
        for (bean in detailList) {
            bean.currentReturnSize = "0"
            bean.salesReturnSize = ""
        }
        // Earlier choices are matched by both productId and giftType, which keeps a product and
        // its gift copy apart. Each match takes the earlier quantity and is added to mList.
        if (selectProListStr.isNotEmpty()) { //已选择商品
            mReturnPresenter.parseRetrunSelectProList(selectProListStr,
                {
                    for (bean in detailList) {
                        for (product in it) {
                            if (product.productId == bean.productId && product.giftType == bean.giftType) {
                                bean.currentReturnSize = product.orderQty //数量
                                // When modifying a request whose endTimeStr lies in the future,
                                // the earlier quantity is added back to both limits, e.g. limit 3
                                // with 2 chosen becomes 5. A past end time sends
                                // NOTIFY_RETURN_TRANSPORT_ADD instead. A missing or unparsable
                                // time, or a non-numeric quantity, is swallowed by the catch.
                                if (intent.getBooleanExtra("isModify", false)) {
                                    try {
                                        var endTime = intent.getStringExtra("endTimeStr")!!
                                        if (!endTime.isNullOrEmpty() && parseDate(endTime, "yyyy-MM-dd HH:mm:ss").after(Date())) {
                                            bean.maxCompensateQty = "" + (bean.maxCompensateQty.toInt() + product.orderQty.toInt())
                                            bean.maxReturnQty = "" + (bean.maxReturnQty.toInt() + product.orderQty.toInt())
                                        } else {
                                            notifyReceivers("NOTIFY_RETURN_TRANSPORT_ADD")
                                        }
                                    } catch (e: Exception) {

                                    }
                                }
                                mList.add(bean)
                            }
                        }
                    }
                })
        }
        // View mode lists only the previously chosen lines from mList, while edit mode lists every
        // order line.
        list.clear()
        if (isFromReturnCheckInfoActivity) {//查看退货退款进入
            list.addAll(mList)
        } else {
            list.addAll(detailList)
        }
        // With rows present, the history link appears only when saleReturnSize is a positive
        // number, and the totals bar and apply button appear only in edit mode. With no rows, all
        // three are hidden.
        if (list!!.size > 0) {
            if (!saleReturnSize.isNullOrEmpty() && saleReturnSize.toInt() > 0) {
                findViewById<ConstraintLayout>(R.id.order_return_history).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_return_history_tv).setText("已有$saleReturnSize" + "条售后申请")
            }
            if (!isFromReturnCheckInfoActivity) {
                findViewById<ConstraintLayout>(R.id.rl_detail).visibility = View.VISIBLE
                findViewById<Button>(R.id.order_return_apply).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.rl_detail).visibility = View.GONE
                findViewById<Button>(R.id.order_return_apply).visibility = View.GONE
            }
        } else {
            findViewById<ConstraintLayout>(R.id.rl_detail).visibility = View.GONE
            findViewById<Button>(R.id.order_return_apply).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.order_return_history).visibility = View.GONE
        }
        updateSelectAllView()
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

    //查询
    private fun loadList(isShowDialog: Boolean = true) {
        // Requests page 1 with Int.MAX_VALUE as the page size, so all lines of the order arrive in
        // one call. The success and failure lambdas here are empty, and the rows are filled in
        // orderDetailListSuccess.
        mReturnPresenter.dsOrderDetaiReturnlList("https://api.shop.example/salesReturn/productDetails/", returnType, orderId, 1, Int.MAX_VALUE,
            isShowDialog,
            {}, {})
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the reason screen started by orderReturnApply. Any result carrying
        // data closes this screen as well, whatever the result code.
        if (requestCode == 1 && data != null) {
            finish()
        }
    }

    private lateinit var adapter: CommonAdapter<ProductBean>
    /**
     * Two decimal places, used only for the amount total.
     */
    private val format = DecimalFormat("0.00") //金額格式化
    /**
     * Rows shown by the adapter. It is refilled in place with clear and addAll, and read by the
     * totals, the toggle and the apply button.
     */
    val list = ArrayList<ProductBean>()
    /**
     * Order lines that match the earlier selection; in view mode they are the only lines shown.
     */
    private val mList = ArrayList<ProductBean>()
    /**
     * Serialized earlier selection from the intent; empty means the user is choosing products for
     * the first time.
     */
    var selectProListStr = ""
    /**
     * Code in this file also tests "5" to run the promotion gift check.
     */
    var returnType = "" //1 申请赔付
}

/**
 * These key strings match the extras this activity reads as literals.
 */
const val BUNDLE_DIR_RETURN_ID = "returnId"
const val BUNDLE_IS_FROM_RETURN_CHECK_INFO_ACTIVITY = "is_from_return_check_info_activity"
const val BUNDLE_DIR_RETURN_TRANSPORT_IS_EDIT = "isCanEdit"
