/*
 * Shows a form for adding a staff user, or for viewing and editing one when the intent carries a
 * non-empty "id". A user detail request fills the form and starts it read-only, and the toolbar
 * text switches between view and edit mode. Role and sub-store lists are fetched through the
 * presenter when their rows are tapped, and the presenter's success callbacks build the label
 * arrays and open the wheel picker. The picked ids, the data-auth type and the status code are
 * held in fields and sent together on commit. The presenter is attached in initViews, before any
 * request, and detached in onDestroy.
 */
package com.erp.ccb.activity.mine.customer

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.CcbRolesBean
import com.velvevo.erp.ccb.CustomerBean
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerUserBean
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.erp.ccb.SubCustomerBean
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_customer_manager.*

class CustomerManagerActivity : BaseActivity(), CustomerView {

    //判断是否是编辑状态
    private var isEdit = false

    //数据权限
    private var ccbDataAuthType = ""
    // Id of the chosen sub-store; it only counts when ccbDataAuthType is "1", and it is cleared
    // whenever another type is picked.
    private var ccbDataAuthString = ""

    //所属客户id、权限id及本单位人员id（修改时需传id）
    private var customerId = "1"
    // Set by the role picker or by the detail response, and submitted as the user's role.
    private var ccbRoleId = ""
    // Empty means add mode; otherwise it is the record id, used both for the detail request and on
    // commit.
    private var id = ""


    //存储当前状态
    private var useStatus = ""

    //记录状态 开关状态 true 在用  false 不在用
    private var isUseStatus = true

    //本单位人员列表权限数组展示
    lateinit var ccbRolesList: MutableList<CcbRolesBean>
    // Role names in the same order as ccbRolesList, so a wheel position indexes both.
    private lateinit var ccbRolesArray: Array<String>

    //本单位人员列表编辑展示下级经销商
    lateinit var suppliersList: MutableList<SubCustomerBean>
    // Sub-store names in the same order as suppliersList, so a wheel position indexes both.
    private lateinit var supplierArray: Array<String>

    //数据权限列表展示数组
    lateinit var supplierMaps: LinkedHashMap<String, String>

    //是否为管理员
    private var itemIsAdmin = ""
    //Presenter
    private val customerPresenter = CustomerPresenter()

    //数据列表
    private var customersList: MutableList<CustomerUserBean>? = null

    // initViews must run before initData, because initData fires a presenter request that needs
    // the view attached.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_manager)
        toolbarStyle(1, "新增用户", "编辑", null, null, false)
        initViews()
        initData()
        initListeners()
    }

    private fun initViews() {
        customerPresenter.attachView(this)
        initFilterEditText(sub_customer_mobile_phone.editText, true)
        initFilterEditText(sub_customer_name.editText, true)
    }

    private fun initData() {
        //列表跳转
        id = intent.getStringExtra("id")!!
        itemIsAdmin = intent.getStringExtra("admin")!!
        // A non-empty id opens an existing record in view mode (isEdit is false) with the status
        // switch wired.
        if (!TextUtils.isEmpty(id)) {
            toolbar_text.visibility = View.VISIBLE
            customer_commit.text = "保存"
            upDateToolBar() //更新UI
            // The status switch is only wired here, so in add mode useStatus stays empty unless
            // the detail response sets it.
            customer_state_iv.setOnClickListener {
                //切换开关
                isUseStatus = !isUseStatus
                upDateStatusIv()
            }
            customerPresenter.customerManagerDetail("http://appapi.example/user/detail/", id)
            //管理员可编辑
            if (getSharedPreString("admin", "")
                    == "1") {
                toolbar_text.visibility = View.VISIBLE
            } else {
                toolbar_text.visibility = View.GONE
            }
        } else {
            toolbar_text.visibility = View.GONE
        }
        // supplierMaps must exist before the data-permission picker or the detail callback reads
        // it.
        initSuppliers()

    }


    private fun initListeners() {
        //提交
        customer_commit.setOnClickListener {
            // Sends everything collected in the fields; in add mode id is empty and customerId
            // keeps its default "1".
            customerPresenter.proCustomerUserCommit("http://appapi.example/user/add/", id, customerId, sub_customer_name.editText.text.toString(), sub_customer_mobile_phone.editText.text.toString(),
                    ccbRoleId, ccbDataAuthType, ccbDataAuthString, useStatus)
        }

        //数据权限
        data_permission.setOnClickListener {
            showSupplierPermissionDialog()
        }
        //本单位人员列表编辑时展示指定门店
        my_customer_supplier.setOnClickListener {
            showSuppliersDialog(false)
        }

        //用户权限
        user_permission.setOnClickListener {
            showCcbRolesDialog()
        }
        //编辑状态切换
        toolbar_text.setOnClickListener {
            // Each tap flips between edit and view, and upDateToolBar re-applies labels and input
            // states.
            isEdit = !isEdit
            upDateToolBar()
        }
    }

    // The status row is shown in both modes; only labels, the commit button and editability
    // change.
    private fun upDateToolBar() {
        ll_my_customer_status.visibility = View.VISIBLE
        status_divider.visibility = View.VISIBLE
        if (isEdit) {
            toolbar_text.text = "取消"
            toolbar_title.text = "本单位人员编辑"
            customer_commit.visibility = View.VISIBLE
            //确认可编辑
            initFilterEt(true)
        } else {
            toolbar_text.text = "编辑"
            toolbar_title.text = "本单位人员查看"
            customer_commit.visibility = View.GONE
            initFilterEt(false)
        }
    }

    // The parameter shadows the isEdit field and comes from the caller.
    private fun initFilterEt(isEdit: Boolean) {
        initFilterEditText(sub_customer_name.editText, isEdit)
        initFilterEditText(sub_customer_mobile_phone.editText, isEdit)
        //必填标识及箭头随编辑状态显示
        val flagVisibility = if (isEdit) View.VISIBLE else View.GONE
        sub_customer_name_flag.visibility = flagVisibility
        sub_customer_mobile_phone_flag.visibility = flagVisibility
        user_permission_flag.visibility = flagVisibility
        suppliers_flag.visibility = flagVisibility
        data_permission_flag.visibility = flagVisibility


        user_permission_arrow.visibility = flagVisibility
        data_permission_arrow.visibility = flagVisibility
        my_customer_supplier_arrow.visibility = flagVisibility

        // Disabled rows do not fire their click listeners, so no picker opens in view mode.
        user_permission.isEnabled = isEdit
        data_permission.isEnabled = isEdit
        my_customer_supplier.isEnabled = isEdit

        // Edit mode shows the tappable switch image, and view mode shows the plain status text
        // instead.
        if (isEdit) {
            customer_state_iv.visibility = View.VISIBLE
            customer_state.visibility = View.GONE
        } else {
            customer_state_iv.visibility = View.GONE
            customer_state.visibility = View.VISIBLE
        }

    }

    /**
     * 数据权限选择
     */
    private fun showSupplierPermissionDialog() {
        // A LinkedHashMap keeps insertion order, so position 0 is "全部" (key "0") and position 1 is
        // "指定门店" (key "1").
        val supplierStringArray = supplierMaps.values.toTypedArray()
        val listener = OnWheelClickedListener { view, position ->
            val supplierString = supplierMaps.toList()[position]
            ccbDataAuthType = supplierString.first
            data_permission.text = supplierString.second
            // Only type "1" needs a store; any other type hides the row and clears the store id,
            // so a stale one is not submitted.
            if (ccbDataAuthType == "1") {
                supplier_devider.visibility = View.VISIBLE
                ll_my_customer_supplier.visibility = View.VISIBLE
            } else {
                supplier_devider.visibility = View.GONE
                ll_my_customer_supplier.visibility = View.GONE
                my_customer_supplier.text = ""
                ccbDataAuthString = ""
            }
        }
        val dataPermission = data_permission.text.toString()
        // Gives -1 when the current label is empty or matches no option, and that value is passed
        // to createWheelDialog as it is.
        val selectPosition = supplierMaps.values.indexOf(dataPermission)
        createWheelDialog(this, supplierStringArray, listener, selectPosition)
    }

    /**
     * 用户权限
     */
    private fun showCcbRolesDialog() {
        // The first tap only fetches roles; CcbRolesListSuccess then calls this method again, and
        // with the list now set it opens the picker.
        if (::ccbRolesList.isInitialized) {
            //默认选中用户已选的index 0默认第一项
            var selectPosition = 0
            val myCustomerStatusStr = user_permission.text.toString().trim()
            if (!TextUtils.isEmpty(myCustomerStatusStr)) {
                // Preselects the role whose name equals the shown label, and otherwise stays at 0.
                for ((index, userPermission) in ccbRolesArray.withIndex()) {
                    if (myCustomerStatusStr == userPermission) {
                        selectPosition = index
                        break
                    }
                }
            }
            //选择权限 将id赋值
            val listener = OnWheelClickedListener { view, position ->
                user_permission.text = ccbRolesArray[position]
                // Works because ccbRolesArray was built from ccbRolesList in the same order.
                ccbRoleId = ccbRolesList[position].id
            }
            createWheelDialog(this, ccbRolesArray, listener, selectPosition)
        } else {
            customerPresenter.proCcbRoles("http://appapi.example/select/ccbRoles/")
        }
    }

    /**
     * 展示下级经销商Dialog
     */
    private fun showSuppliersDialog(isShow: Boolean) {
        //展示Dialog
        if (::suppliersList.isInitialized && isShow) {
            //默认选中用户已选的index 0默认第一项
            var selectPosition = 0
            // The row's click listener passes false, so every tap refetches the list, and only
            // SubCustomerListSuccess passes true to open the dialog.
            val myCustomerStatusStr = my_customer_supplier.text.toString().trim()
            if (!TextUtils.isEmpty(myCustomerStatusStr)) {
                for ((index, userPermission) in supplierArray.withIndex()) {
                    if (myCustomerStatusStr == userPermission) {
                        selectPosition = index
                        break
                    }
                }
            }
            //创建dialog
            val listener = OnWheelClickedListener { view, position ->
                my_customer_supplier.text = supplierArray[position]
                ccbDataAuthString = suppliersList[position].id
            }
            createWheelDialog(this, supplierArray, listener, selectPosition)
        } else {
            // customerId starts as "1", so this only triggers if the detail response set it empty.
            if (customerId.isEmpty()) {
                showToast("请先选择所属客户")
                return
            }
            // The list is scoped to customerId, so a record loaded from detail lists that
            // customer's sub-stores.
            customerPresenter.proSubCustomerList("http://appapi.example/select/subcustomerList/", customerId)
        }
    }

    /**
     * 初始化数据权限选项
     */
    private fun initSuppliers() {
        // The guard keeps an existing map if this runs again.
        if (!::supplierMaps.isInitialized) {
            supplierMaps = linkedMapOf()
            supplierMaps["0"] = "全部"
            supplierMaps["1"] = "指定门店"
        }
    }

    //本单位人员列表授权权限接口CCB
    override fun CcbRolesListSuccess(ccbRolesList1: MutableList<CcbRolesBean>) {
        this.ccbRolesList = ccbRolesList1
        // Rebuilt on every response, so the array always matches the latest list by index.
        ccbRolesArray = Array(ccbRolesList.size) { "" }
        //初始化所属人员授权权限展示
        for (index in ccbRolesList.indices) {
            ccbRolesArray[index] = ccbRolesList[index].name
        }
        // Re-enters the dialog method, which now takes the initialized branch and opens the
        // picker.
        showCcbRolesDialog()
    }

    //本单位人员列表展示下级门店
    override fun SubCustomerListSuccess(providerUserList: MutableList<SubCustomerBean>) {
        suppliersList = providerUserList
        supplierArray = Array(providerUserList.size) { "" }
        //初始化下级门店展示
        for (index in suppliersList.indices) {
            supplierArray[index] = suppliersList[index].name
        }
        // true makes showSuppliersDialog open the picker instead of fetching again.
        showSuppliersDialog(true)

    }

    //本单位人员查看详情接口
    override fun customerManagerDetailSuccess(customerBean: CustomerBean) {
        // Copies the server values into the fields that commit later sends, so saving without
        // changes resubmits them.
        useStatus = customerBean.useStatus
        customerId = customerBean.customerId
        ccbRoleId = customerBean.roleId
        sub_customer_name.editText.setText(customerBean.name)
        sub_customer_mobile_phone.editText.setText(customerBean.mobilePhone)

        user_permission.text = customerBean.roleName

        ccbDataAuthType = customerBean.dataAuthType
        // A type that is not a key in supplierMaps gives null, and the label is set from that.
        data_permission.setText(supplierMaps[ccbDataAuthType])
        if (ccbDataAuthType == "1") {
            //展示下级经销商
            supplier_devider.visibility = View.VISIBLE
            ll_my_customer_supplier.visibility = View.VISIBLE

            ccbDataAuthString = customerBean.dataAuthString
            my_customer_supplier.text = customerBean.subName
        } else {
            supplier_devider.visibility = View.GONE
            ll_my_customer_supplier.visibility = View.GONE
            my_customer_supplier.text = ""
        }
        sub_customer_name.imageView.visibility = View.INVISIBLE
        sub_customer_mobile_phone.imageView.visibility = View.INVISIBLE
        // Only "0" counts as in use; upDateStatusIv then rewrites useStatus, so e.g. "2" becomes
        // "1".
        isUseStatus = "0" == useStatus
        upDateStatusIv()
    }

    /**
     * 页面添加成功
     */
    override fun customerManagerAddSuccess() {
        // Broadcasts the change so listeners can refresh, then leaves the screen.
        notifyReceivers("NOTIFY_CUSTOMER_MANAGER")//是否刷新
        clickBack()
    }

    /**
     * 更新开关
     */
    private fun upDateStatusIv() {
        // true maps to code "0" (在用) and false maps to "1" (停用); this method is the only place in
        // the class that sets these codes from the switch.
        if (isUseStatus) {
            customer_state_iv.setImageResource(R.mipmap.customer_user_state_open)
            useStatus = "0"
            customer_state.text = "在用"
        } else {
            customer_state_iv.setImageResource(R.mipmap.customer_user_state_close)
            useStatus = "1"
            customer_state.text = "停用"
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops any later presenter callback from reaching a destroyed activity's
        // views.
        customerPresenter.detachView()
    }


}
