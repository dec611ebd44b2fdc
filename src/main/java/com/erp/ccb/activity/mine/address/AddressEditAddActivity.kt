/*
 * Lets the user add a new shipping address or edit an existing one, depending on whether the
 * launching intent carries a non-empty id. In edit mode the screen asks AddressPresenter for the
 * stored record, and addressInfoSuccess fills the fields and the default flag. The region is
 * picked in ProvinceCityActivity and comes back through onActivityResult as a name and a code. The
 * fields id, isDefault and receiveRegionId are shared state: the click listeners read them when
 * saving, while the presenter callbacks and the region result write them. A successful save or
 * delete notifies receivers and closes the screen.
 */
package com.erp.ccb.activity.mine.address

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.velvevo.erp.ccb.AddressBean
import com.velvevo.erp.ccb.AddressPresenter
import com.velvevo.erp.ccb.AddressView
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.customer.ProvinceCityActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.initFilterEditText
import com.erp.ccb.view.CustomerEditText
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_address_edit_add.*

/**
 * 新增或编辑收货地址
 */
class AddressEditAddActivity : BaseActivity(), AddressView {

    // Set from the isSelect extra; for an existing address it hides the delete button.
    private var isSelect: Boolean = false
    private val addressPresenter: AddressPresenter = AddressPresenter()
    var id: String = ""                 //收货地址id
    // Held as the strings "0" or "1", not a Boolean, and passed to the presenter in that form when
    // saving.
    var isDefault: String = "0"         //是否是默认地址：1是，0不是
    // Empty for a new address until a region is picked; it is otherwise set only from a loaded
    // record.
    var receiveRegionId: String = ""    //所选地区id
    var subCustomerId: String = ""
    override fun addressListSuccess(addressList: List<AddressBean>) {
        super<AddressView>.addressListSuccess(addressList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_edit_add)
        // The launcher must put an "id" extra, and the non-null assertion throws if it is missing.
        // An empty id means add mode. It is read before initData because both the toolbar title
        // and initData branch on it.
        id = intent.getStringExtra("id")!!
        toolbarStyle(0, if (id.isNotEmpty()) "编辑收货地址" else "新增收货地址")
        initData()
        initListeners()
    }

    override fun doTimeTask() {
        // Attaches this activity as the presenter's view, so that callbacks such as
        // addressInfoSuccess and addressSaveSuccess reach it.
        addressPresenter.attachView(this)
        initFilterEditText(address_receiver.editText, true)
        initFilterEditText(address_mobile_phone.editText, true)
        initFilterEditText(address_telephone.editText, true)
    }

    private fun initData() {
        // Also required from the intent, and sent unchanged with every save.
        subCustomerId = intent.getStringExtra("subCustomerId")!!
        isSelect = intent.getBooleanExtra("isSelect", false)
        // Delete is offered only when editing an address that was not opened with isSelect. In add
        // mode there is nothing to delete.
        if (id.isNotEmpty()) {
            if (isSelect) {
                address_delet.visibility = View.GONE
            }

            loadAddressInfo()
        } else {
            address_delet.visibility = View.GONE
        }
    }

    private fun initListeners() {

        // The clear button shows only while this field has focus and holds text; losing focus
        // always hides it.
        order_address_info_et.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                //获焦
                if (b) {
                    if (TextUtils.isEmpty(order_address_info_et.text)) {
                        address_clear.visibility = View.INVISIBLE
                    } else {
                        address_clear.visibility = View.VISIBLE
                    }
                } else {
                    address_clear.visibility = View.INVISIBLE
                }
            }
        })
        order_address_info_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Returns true only for an Enter key event, which consumes it. Calls without a key
            // event (keyEvent null) return false.
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                //判断按下的是否是回车键
                return keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER
            }
        })
        order_address_info_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(order_address_info_et.text.toString())) {
                    address_clear.visibility = View.INVISIBLE
                } else {
                    address_clear.visibility = View.VISIBLE
                }
                // A single line is right-aligned. Once the text wraps past one line, gravity drops
                // RIGHT and keeps only CENTER_VERTICAL.
                if (order_address_info_et.lineCount > 1) {
                    order_address_info_et.gravity = Gravity.CENTER_VERTICAL
                } else {
                    order_address_info_et.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        address_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                order_address_info_et.setText("")
            }
        })
        default_address_set_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // An existing address that is already the default cannot be switched off here. In
                // add mode, or for a non-default address, the flag toggles freely.
                if (id.isNotEmpty() && "1" == isDefault) {
                    showToast("必须拥有默认地址")
                    return
                }
                updateAddressSet()
            }
        })
        address_delet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Deletes by the current id; success returns through addressDeletSuccess.
                addressPresenter.addressDelet("https://appapi.ccb.example/receiveAddress/delete/", id)
            }
        })

        add_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only the trimmed receiver name is checked here, for at least 2 characters.
                // Phone, telephone, region and detail are sent as typed.
                if (address_receiver.editText.text.toString().trim().length < 2) {
                    showToast("收货人姓名不小于2个字！")
                    return
                }

                // A non-empty id selects the update endpoint, otherwise the add endpoint. The same
                // id, empty in add mode, is passed either way.
                val addressAddOrEdit = if (id.isNotEmpty())
                    "https://appapi.ccb.example/receiveAddress/update/"
                else
                    "https://appapi.ccb.example/receiveAddress/add/"
                addressPresenter.addressAddOrEdit(addressAddOrEdit, id, subCustomerId, address_receiver.editText.text.toString(),
                        address_mobile_phone.editText.text.toString(), address_telephone.editText.text.toString(),
                        receiveRegionId, order_address_info_et.text.toString(), isDefault.toString() + "")
            }
        })
        order_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var bundle = Bundle()
                bundle.putString("provinceCityUrl", "https://appapi.ccb.example/tree/region/")
                // Request code 2 ties this launch to the branch in onActivityResult.
                jumpNewPageForResult(this@AddressEditAddActivity, ProvinceCityActivity::class.java, bundle, 2)
            }
        })
        address_receiver.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                //真实性姓名长度显示
                if (address_receiver.editText.text.toString().trim().length == 1) {
                    address_receiver_hint.visibility = View.VISIBLE
                } else {
                    address_receiver_hint.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun loadAddressInfo() {
        addressPresenter.addressInfo("https://appapi.ccb.example/receiveAddress/detail/", id)
    }

    override fun addressInfoSuccess(addressBean: AddressBean) {
        // Each field is focused before its text is set. The detail field then loses focus, so its
        // focus listener hides the clear button that afterTextChanged has just shown.
        address_receiver.editText.requestFocus()
        address_receiver.editText.setText(addressBean.receiver)
        address_mobile_phone.editText.requestFocus()
        address_mobile_phone.editText.setText(addressBean.receiveMobilePhone)
        address_telephone.editText.requestFocus()
        address_telephone.editText.setText(addressBean.receiveTelePhone)
        order_address.text = addressBean.receiveRegionName
        order_address_info_et.requestFocus()
        order_address_info_et.setText(addressBean.receiveAddress)
        order_address_info_et.clearFocus()
        // The loaded flag and region id replace local state, so saving without changes sends the
        // stored values back.
        isDefault = addressBean.isDefault
        receiveRegionId = addressBean.receiveRegionId
        updateAddressImg()
    }

    override fun addressDeletSuccess() {
        notifyAndBack()
    }

    override fun addressSaveSuccess() {
        notifyAndBack()
    }

    private fun notifyAndBack() {
        // Runs for both save and delete: it notifies the change_address_list receivers, then
        // closes via clickBack.
        notifyReceivers("change_address_list")
        clickBack()
    }

    /**
     * 设置收货地址是否为默认
     */
    private fun updateAddressSet() {

        // "0" becomes "1" and any other value becomes "0". For example, "1" gives "0", and so does
        // an unexpected "2".
        isDefault = if ("0" == isDefault) {
            "1"
        } else {
            "0"
        }
        updateAddressImg()
    }

    private fun updateAddressImg() {
        // Any value other than "0" shows the open image, consistent with how updateAddressSet
        // treats non-"0" values.
        if ("0" == isDefault) {
            default_address_set_iv.setImageResource(R.mipmap.customer_user_state_close)
        } else {
            default_address_set_iv.setImageResource(R.mipmap.customer_user_state_open)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a non-null result for request code 2 is handled. The code becomes receiveRegionId,
        // which is sent on save, while the name is only displayed.
        if (data != null && requestCode == 2) {
            val provinceCityName = data.getStringExtra("provinceCityName")!!
            val provinceCityCode = data.getStringExtra("provinceCityCode")!!
            receiveRegionId = provinceCityCode
            order_address.text = provinceCityName
        }
    }
}
