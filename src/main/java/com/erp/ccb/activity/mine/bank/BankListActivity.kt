/*
 * Shows the user's payers in a pull-to-refresh list, lets them pick one and returns the pick to
 * the calling screen as a RESULT_OK intent. The caller's extras seed the selection fields. Each
 * bound row whose id matches bankId refreshes those fields from server data. Tapping a row or
 * pressing back returns the fields under the same extra keys. Set-default, delete and list
 * requests go through BankPresenter, which gets this activity as its view in doTimeTask. Each
 * success callback reloads the list.
 */
package com.erp.ccb.activity.mine.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.BankBean
import com.velvevo.erp.ccb.BankPresenter
import com.velvevo.erp.ccb.BankView
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.view.BankCardTextWatcher
import com.erp.ccb.view.UnTouchEditText
import com.belteno.ccb.R

class BankListActivity : BaseActivity(), BankView {
    val bankPresenter = BankPresenter()
    /**
     * Only ever set to 0, here and in bankListSuccess, so loadList always asks for page pageIndex
     * + 1 = 1.
     */
    private var pageIndex: Int = 0
    /**
     * Once a refresh, save, delete or notification sets it true, nothing shown sets it back to
     * false. While it is true, loadList resets pageIndex before requesting.
     */
    private var isClickOther = false
    val list = ArrayList<BankBean>()

    /**
     * bankNo, fromTransferName, mobilePhone, bankId and isDefault together hold the payer that
     * returnRechargeApply sends back.
     */
    var bankNo = ""
    var fromTransferName = ""
    var mobilePhone = ""
    var bankId = ""    //点击的id
    var isDefault = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_list)
        toolbarStyle(0, title = "选择付款人", isShowBack = true)
        initData()
        initListeners()
    }

    private fun initListeners() {
        findViewById<Button>(R.id.add_bank).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("isShowDefault", true)
            bundle.putString("BUNDLE_BANK_ID", "")
            // The add button opens BankEditAddActivity with an empty id and isShowDefault true.
            jumpNewPage(this@BankListActivity, BankEditAddActivity::class.java, bundle)
        }
    }

    private fun initData() {
        // All four string extras must be present: getStringExtra returns null for a missing key,
        // and !! then throws.
        bankId = intent.getStringExtra("BUNDLE_BANK_ID")!!
        bankNo = intent.getStringExtra("bankNo")!!
        fromTransferName = intent.getStringExtra("BUNDLE_BANK_NAME")!!
        mobilePhone = intent.getStringExtra("BUNDLE_BANK_PHONE")!!
        // Stored as "1"/"0" to match BankBean.isDefault. It is turned back into a boolean in
        // returnRechargeApply.
        isDefault = if (intent.getBooleanExtra("isShowDefault", false)) "1" else "0"
        initRecycler()
    }

    /**
     * 付款人列表
     */
    private fun initRecycler() {
        val adapter =
            object :
                CommonAdapter<BankBean>(
                    this@BankListActivity,
                    R.layout.recycler_item_bank,
                    null,
                    list
                ) {
                override fun convert(holder: ViewHolder?, t: BankBean?, position: Int) {
                    holder?.setText(R.id.bank_contact, t?.fromTransferName)
                    holder?.setText(R.id.bank_phone, t?.mobilePhone)
                    val selectImg = holder?.getView<ImageView>(R.id.bank_select_default)
                    val atmNoEt = holder?.getView<UnTouchEditText>(R.id.atmNoEt)
                    BankCardTextWatcher.bind(atmNoEt, 24)
                    atmNoEt!!.setText(t?.fromBankNo)
                    if ("0" == t?.isDefault) {
                        //0：显示
                        holder?.setInvisible(R.id.bank_set_default, false)
                    } else {
                        //1：隐藏
                        holder?.setInvisible(R.id.bank_set_default, true)
                    }

                    // Binding the row that matches bankId copies its current server values into
                    // the selection fields. Going back after an edit then returns the reloaded
                    // data, not the caller's original extras. Example: the caller passes id 7 with
                    // an old phone; after a reload, binding row 7 overwrites mobilePhone.
                    if (bankId == t?.id) {
                        selectImg?.visibility = View.VISIBLE
                        isDefault = t!!.isDefault
                        bankNo = t.fromBankNo
                        fromTransferName = t.fromTransferName
                        mobilePhone = t.mobilePhone
                    } else {
                        selectImg?.visibility = View.GONE
                    }


                    // Tapping a row makes it the selection and returns it at once.
                    holder?.setItemOnClickListener {
                        returnBankSetDetail(t!!)
                    }
                    // Opens the edit screen prefilled from this row, under the same extra keys
                    // this activity reads. isSelect is true only when the row's isDefault is "1".
                    holder?.setOnClickListener(R.id.bank_edit_img) {
                        val bundle = Bundle()
                        bundle.putString("BUNDLE_BANK_ID", t?.id)
                        bundle.putString("BUNDLE_BANK_NAME", t?.fromTransferName)
                        bundle.putString("bankNo", t?.fromBankNo)
                        bundle.putString("BUNDLE_BANK_PHONE", t?.mobilePhone)
                        bundle.putBoolean("isShowDefault", true)
                        bundle.putBoolean("isSelect", "1" == t?.isDefault)
                        jumpNewPage(this@BankListActivity, BankEditAddActivity::class.java, bundle)
                    }
                    holder?.setItemOnLongClickListener {
                        // Only payers whose isDefault is "0" get the long-press menu. For a
                        // default payer the press is still consumed.
                        if ("0" == t?.isDefault) {
                            //0：显示
                            val deleteTitle = if (bankId == t?.id) {
                                ""
                            } else {
                                "删除"
                            }
                            // The currently selected payer gets an empty second title instead of
                            // 删除. The first action resends this payer's data with isDefault "1";
                            // the second deletes it by id. Each success callback then reloads the
                            // list.
                            createCartDialog(this@BankListActivity, "设为默认", deleteTitle,
                                firstOnClick = View.OnClickListener {
                                    bankPresenter.bankAddOrEdit(
                                        "https://api.shop.example/transfer/payer/update/",
                                        t!!.id,
                                        t.fromTransferName,
                                        t.fromBankNo,
                                        t.mobilePhone,
                                        "1"
                                    )
                                },
                                secondOnClick = View.OnClickListener {
                                    bankPresenter.bankDelet("https://api.shop.example/transfer/payer/delete/", t!!.id)
                                }
                            )
                        }

                        true
                    }
                }
            }

        val recycler = findViewById<VelveVoRecyclerView>(R.id.recycler)
        recycler.recyclerView.layoutManager = LinearLayoutManager(this@BankListActivity)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(0f, 0f))
        // The load-more listener also calls loadList, which again requests page 1. bankListSuccess
        // then replaces the list rather than appending to it.
        recycler.setAdapter(
            adapter,
            LoadMoreWrapper.OnLoadMoreListener { loadList() }
        )
        recycler.networkFail.setOnReloadListener {
        }
        recycler.isEnabled = true
        // Pull-to-refresh reloads without the progress dialog.
        recycler.setOnRefreshListener {
            isClickOther = true
            loadList(false)
        }
        loadList()
    }

    /**
     * 返回选中的付款人
     */
    fun returnBankSetDetail(t: BankBean) {
        fromTransferName = t.fromTransferName
        bankNo = t.fromBankNo
        mobilePhone = t.mobilePhone
        bankId = t.id
        isDefault = t.isDefault
        returnRechargeApply()
    }

    /**
     * 返回数据
     */
    private fun returnRechargeApply() {
        val intent = Intent()
        intent.putExtra("BUNDLE_BANK_NAME", fromTransferName)
        intent.putExtra("bankNo", bankNo)
        intent.putExtra("BUNDLE_BANK_PHONE", mobilePhone)
        intent.putExtra("BUNDLE_BANK_ID", bankId)
        // The string flag goes back as a boolean that is true only for "1".
        intent.putExtra("isShowDefault", "1" == isDefault)

        // If the selected row was never bound, these are still the caller's original extras.
        setResult(Activity.RESULT_OK, intent)
        finishAndAnimation(this@BankListActivity)
    }

    /**
     * Back returns the current selection with RESULT_OK instead of cancelling.
     */
    override fun clickBack() {
        returnRechargeApply()
    }

    /**
     * 加载数据
     */
    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            pageIndex = 0
        }
        bankPresenter.getBankList("https://api.shop.example/transfer/payer/list/", pageIndex + 1, isShowDialog)
    }

    /**
     * Attaches this activity as the BankView that the presenter reports to.
     */
    override fun doTimeTask() {
        bankPresenter.attachView(this@BankListActivity)
    }

    /**
     * 付款人列表加载成功
     */
    override fun bankListSuccess(addressList: List<BankBean>) {
        // Replaces the whole list with the returned payers, resets pageIndex and redraws. An empty
        // result leaves the list empty.
        list.clear()
        list.addAll(addressList)
        pageIndex = 0
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

    /**
     * 付款人更新或添加成功
     */
    override fun bankSaveSuccess(id: String) {
        // A save reloads quietly, without the progress dialog. A delete does the same in
        // bankDeletSuccess.
        isClickOther = true
        loadList(false)
    }

    /**
     * 删除付款人成功
     */
    override fun bankDeletSuccess() {
        isClickOther = true
        loadList(false)
    }

    override fun receive(
        type: String,
        list: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            // This notification reloads with the dialog shown. Every other type is left to
            // super.receive alone.
            NOTIFY_CHANGE_ADDRESS_LIST -> {
                //刷新数据
                isClickOther = true
                loadList()
            }
        }
    }
}
