/*
 * Shows a sub-customer's receiving addresses in a refreshable list, lets the user pick one to
 * return to the caller as an activity result, and opens AddressEditAddActivity to add or edit
 * entries. initData reads the sub-customer id and the currently selected address id from the
 * launching intent, then initRecycler binds each AddressBean to a row and starts the first load
 * through the presenter. The presenter answers through the AddressView callbacks, and
 * addressListSuccess refills the shared list. A delete, a pull-to-refresh or a
 * NOTIFY_CHANGE_ADDRESS_LIST notification each set isClickOther and reload the list.
 */
package com.erp.ccb.activity.mine.address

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
import com.velvevo.erp.ccb.AddressBean
import com.velvevo.erp.ccb.AddressPresenter
import com.velvevo.erp.ccb.AddressView
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class AddressListActivity : BaseActivity(),AddressView {
    /**
     * Nothing in this class sets this back to false, so after the first refresh, delete or
     * notification, every loadList resets pageIndex to 0.
     */
    private var isClickOther: Boolean = false
    /**
     * Zero-based: the request sends pageIndex + 1. addressListSuccess sets it to 0, so page 1 is
     * requested each time.
     */
    private var pageIndex: Int = 0
    private val addressPresenter: AddressPresenter = AddressPresenter()
    val list: ArrayList<AddressBean> = ArrayList()
    var subCustomerId: String = ""
    var receiveAddressId: String = ""
    var orderId: String = ""
    /**
     * Read once, when the activity object is built; "0" hides the add button and "1" is required
     * for long-press delete.
     */
    var admin = getSharedPreString("admin","")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        toolbarStyle(0, "收货地址",
            null, null, null, true)
        initData()
        initListeners()
    }

    private fun initListeners(){
        findViewById<Button>(R.id.add_address).setOnClickListener{
            val bundle = Bundle()
            bundle.putString(BUNDLE_ADDRESS_ADDRESS_ID,"")
            bundle.putString(BUNDLE_ADDRESS_SUBCUSTOMER_ID,subCustomerId)
            jumpNewPage(AddressEditAddActivity::class.java,bundle)
        }
    }

    private fun initData(){
        // Both extras are required; if either is missing, onCreate throws before the list is set
        // up.
        subCustomerId = intent.getStringExtra(BUNDLE_ADDRESS_SUBCUSTOMER_ID) ?: throw NullPointerException()
        receiveAddressId = intent.getStringExtra(BUNDLE_ADDRESS_RECEIVER_ADDRESS_ID) ?: throw NullPointerException()
        initRecycler()
        if ("0" == admin) {
            findViewById<Button>(R.id.add_address).visibility = View.GONE
        }
    }

    private fun initRecycler() {
        // The adapter reads `list` directly, so a change to `list` shows only after
        // notifyDataSetChanged.
        val adapter: CommonAdapter<AddressBean> = object : CommonAdapter<AddressBean>(
            this@AddressListActivity,
            R.layout.recycler_item_address,
            null,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: AddressBean?, position: Int) {
                holder?.setText(R.id.address_contact,t?.receiver)
                holder?.setText(R.id.address_tel,t?.receiveMobilePhone)
                holder?.setText(R.id.address_name,t?.fullAddress)
                holder?.setText(R.id.address_other_tel,t?.receiveTelePhone)
                val ll:ImageView? = holder?.getView(R.id.address_select_default) as ImageView?
                if ("0"==t?.isDefault) {
                    holder?.setInvisible(R.id.address_default_img, false)
                }else{
                    holder?.setInvisible(R.id.address_default_img, true)
                }
                // Only the row whose id matches the receiveAddressId passed in shows the selection
                // mark.
                if (receiveAddressId == t?.id) {
                    ll?.visibility = View.VISIBLE
                }else {
                    ll?.visibility = View.GONE
                }
                if ("0" == admin) {
                    holder?.setInvisible(R.id.address_edit_img,false)
                }
                holder?.setItemOnClickListener(View.OnClickListener {
                    // Opened only for viewing: items cannot be picked
                    if (receiveAddressId == "ADDRESS_ITEM_IS_NOT_CLICK") {
                        return@OnClickListener
                    }
                    // Picking a row hands its id back to the caller and closes the screen.
                    returnOrderDetail(t?.id)
                })
                holder?.setOnClickListener(R.id.address_edit_img, View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString(BUNDLE_ADDRESS_ADDRESS_ID, t?.id)
                    bundle.putString(BUNDLE_ADDRESS_SUBCUSTOMER_ID, "")
                    // Tells the edit screen whether this address is the one currently selected
                    // here.
                    bundle.putBoolean(BUNDLE_ADDRESS_IS_SELECT, receiveAddressId == t?.id)
                    jumpNewPage(AddressEditAddActivity::class.java, bundle)
                })
                holder?.setItemOnLongClickListener(View.OnLongClickListener {
                    // The selected address cannot be deleted, and only admin "1" gets the dialog.
                    // The handler returns true in every case, so the long press is consumed even
                    // when no dialog opens.
                    if (receiveAddressId != t?.id && "1" == admin)  {
                        createMsgDialog(
                                this@AddressListActivity, "温馨提示",
                                "地址删除后将无法恢复,是否确认删除?",
                                false,
                                null,
                                View.OnClickListener {
                                    // The result comes back through addressDeletSuccess, which
                                    // reloads the list.
                                    addressPresenter.addressDelet("http://api.shop.example/receiveAddress/delete/",t?.id ?: throw NullPointerException())
                                }
                        )
                    }
                    return@OnLongClickListener true
                })
            }

        }
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(
                LineLinearLayoutDecoration(
                        0f,
                        0f
                )
        )
        // Load-more calls loadList with the dialog. pageIndex is never raised, so this asks for
        // page 1 again.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(
                adapter,
                LoadMoreWrapper.OnLoadMoreListener {
                    loadList()
                }
        )
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(View.OnClickListener {
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        // Pull-to-refresh reloads from page 1 without a progress dialog.
        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener {
            isClickOther = true
            loadList(false)
        }
        // First load: isClickOther is still false and pageIndex is 0, so page 1 is requested with
        // a dialog.
        loadList()
    }

    /**
     * Returns the chosen id under BUNDLE_ADDRESS_ADDRESS_ID with RESULT_OK. setResult runs before
     * clickBack, so the caller receives it.
     */
    fun returnOrderDetail(id: String?) {
        val intent = Intent()
        intent.putExtra(BUNDLE_ADDRESS_ADDRESS_ID, id)
        setResult(Activity.RESULT_OK, intent)
        clickBack()
    }

    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            pageIndex = 0;
        }
        addressPresenter.getAddressList("http://api.shop.example/receiveAddress/list", subCustomerId, pageIndex + 1, isShowDialog)
    }

    /**
     * The presenter's results reach the AddressView callbacks below only after this activity is
     * attached to it.
     */
    override fun doTimeTask() {
        addressPresenter.attachView(this)
    }

    /**
     * Replaces the whole list instead of appending to it, then redraws the recycler.
     */
    override fun addressListSuccess(addressList: MutableList<AddressBean>) {
        list.clear()
        list.addAll(addressList)
        pageIndex = 0
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

    override fun addressSaveSuccess() {
        super.addressSaveSuccess()
    }

    /**
     * After a delete, reloads from page 1 with no dialog.
     */
    override fun addressDeletSuccess() {
        isClickOther = true
        loadList(false)
    }

    override fun addressInfoSuccess(addressBean: AddressBean) {
        super.addressInfoSuccess(addressBean)
    }

    /**
     * Only NOTIFY_CHANGE_ADDRESS_LIST triggers a reload, from page 1 with a dialog; any other type
     * is handled only by the superclass.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            NOTIFY_CHANGE_ADDRESS_LIST -> {
                isClickOther = true
                loadList()
            }
        }
    }
}
