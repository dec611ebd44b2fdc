/*
 * Provides a screen that adds a new record or edits an existing one, with receiver, card number
 * and phone fields plus a default switch. onCreate reads the id extra: an empty id means adding,
 * and a non-empty id prefills the fields from intent extras. Button taps go to bankPresenter,
 * which answers through the BankView callbacks bankSaveSuccess and bankDeletSuccess. isDefault
 * holds "0" or "1" and drives the switch icon.
 */
package com.erp.ccb.activity.mine.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.velvevo.erp.ccb.BankBean
import com.velvevo.erp.ccb.BankPresenter
import com.velvevo.erp.ccb.BankView
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.initFilterEditText
import com.erp.ccb.view.BankCardTextWatcher
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_bank_edit_add.*

class BankEditAddActivity : BaseActivity(), BankView {

	var isShowDefault = false
	var id = ""
	var isDefault = "0"
	private val bankPresenter = BankPresenter()
	private var isSelect = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_bank_edit_add)
		// A missing BUNDLE_BANK_ID extra aborts with NullPointerException, so callers must pass ""
		// to open add mode.
		id = intent.getStringExtra(BUNDLE_BANK_ID) ?: throw NullPointerException()
		toolbarStyle(0, if (id.isNotEmpty()) "编辑付款人信息" else "新增付款人信息")
		initData()
		initListeners()
	}

	override fun doTimeTask() {
		bankPresenter.attachView(this)
		bank_receiver.editText.initFilterEditText(true)
		bank_code.editText.initFilterEditText(true)
		bank_mobile_phone.editText.initFilterEditText(true)
	}

	private fun initData() {
		bank_code.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))
		BankCardTextWatcher.bind(bank_code.editText, 24);
		isShowDefault = intent.getBooleanExtra(BUNDLE_BANK_IS_SHOW_DEFAULT, false)
		isSelect = intent.getBooleanExtra(BUNDLE_BANK_IS_SELECT, false)
		if (id.isNotEmpty()) {
			if (isSelect) {
				bank_delet.visibility = View.GONE
			}
			initBankInfo()
		} else {
			bank_delet.visibility = View.GONE
		}
		// With the switch hidden, every save sends isDefault "1".
		if (!isShowDefault) {
			isDefault = "1"
			default_bank_set_rl.visibility = View.GONE
		}
	}

	private fun initListeners() {
		bank_delet.setOnClickListener {
			//删除付款人
			bankPresenter.bankDelet("https://api.payer.example/transfer/payer/delete/", id)
		}
		add_bank.setOnClickListener {
			// A non-empty id picks the update endpoint and an empty id picks the add endpoint;
			// spaces are stripped from the card number before sending.
			val path = if (id.isNotEmpty()) "https://api.payer.example/transfer/payer/update/" else "https://api.payer.example/transfer/payer/add/"
			bankPresenter.bankAddOrEdit(path, id, bank_receiver.editText.text.toString(),
				bank_code.editText.text.toString().replace(" ", ""), bank_mobile_phone.editText.text.toString(), "" + isDefault)
		}
		default_bank_set_iv.setOnClickListener {
			// A record that exists and is already default cannot be switched off here, while a new
			// record toggles freely.
			if (id.isNotEmpty() && "1" == isDefault) {
				showToast("必须拥有默认付款人")
				return@setOnClickListener
			}
			updateAddressSet()
		}
	}

	//初始化数据
	private fun initBankInfo() {
		// Each field is focused before it is filled, so focus ends on bank_receiver with the
		// cursor at the end of its text; the !! below throws if the name extra is absent.
		bank_code.editText.requestFocus()
		bank_code.editText.setText(intent.getStringExtra(BUNDLE_BANK_NO))
		bank_mobile_phone.editText.requestFocus()
		bank_mobile_phone.editText.setText(intent.getStringExtra(BUNDLE_BANK_PHONE))
		bank_receiver.editText.requestFocus()
		bank_receiver.editText.setText(intent.getStringExtra(BUNDLE_BANK_NAME))
		bank_receiver.editText.setSelection(intent.getStringExtra(BUNDLE_BANK_NAME)!!.length)
		// In edit mode, the default state comes from isSelect.
		isDefault = if (isSelect) "1" else "0"
		updateAddressImg()
	}

	override fun bankDeletSuccess() {
		notifyAndBack()
	}

	override fun bankListSuccess(addressList: MutableList<BankBean>) {
		super.bankListSuccess(addressList)
	}

	// The parameter id shadows the field, so the result carries the id passed in by the presenter.
	override fun bankSaveSuccess(id: String) {
		// When the switch is hidden, the saved values go back to the caller as a RESULT_OK intent
		// instead of a broadcast.
		if (isShowDefault) {
			notifyAndBack()
		} else {
			val intent = Intent()
			intent.putExtra(BUNDLE_BANK_NAME, bank_receiver.editText.text.toString())
			intent.putExtra(BUNDLE_BANK_NO, bank_code.editText.text.toString().replace(" ", ""))
			intent.putExtra(BUNDLE_BANK_PHONE, bank_mobile_phone.editText.text.toString())
			intent.putExtra(BUNDLE_BANK_ID, id)
			intent.putExtra(BUNDLE_BANK_IS_SHOW_DEFAULT, true)
			setResult(Activity.RESULT_OK, intent)
			clickBack()
		}
	}

	//修改付款人列表
	private fun notifyAndBack() {
		("change_address_list").notifyReceivers()
		clickBack()
	}

	//更新是否为默认状态
	private fun updateAddressSet() {
		// Any value other than "0" becomes "0".
		isDefault = if ("0" == isDefault) {
			"1"
		} else {
			"0"
		}
		updateAddressImg()
	}

	//设置默认状态图标
	private fun updateAddressImg() {
		if ("0" == isDefault) {
			default_bank_set_iv.setImageResource(R.mipmap.customer_user_state_close)
		} else {
			default_bank_set_iv.setImageResource(R.mipmap.customer_user_state_open)
		}
	}
}
