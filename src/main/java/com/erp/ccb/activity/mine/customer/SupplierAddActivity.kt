/*
 * Shows a supplier store form for creating a new entry, or for viewing and editing an existing
 * one: contact details, addresses, provider user, use status and five photos. initData reads id
 * and status from the Intent. For a non-empty id it asks CustomerPresenter for the detail, which
 * comes back in customeSubDetailSuccess and fills the fields and image URLs. The toolbar text
 * toggles isEdit, and upDateToolBar, initFilterEt and initEditText then switch markers, pickers
 * and editability to match. Each photo slot sets uploadFlag before the camera or gallery choice,
 * and onActivityResult passes the picked image to showBitmapAndUpload. That method previews the
 * image, uploads it and stores the returned URL once the upload succeeds.
 */
package com.erp.ccb.activity.mine.customer

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.CustomerBean
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerUserBean
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.erp.ccb.ProviderUserBean
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.bumptech.glide.Glide
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.activity.mine.address.AddressListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.checkBitmapSize
import com.erp.ccb.util.compressBitmap
import com.erp.ccb.util.editLengthListener
import com.erp.ccb.util.initFilterEditText
import com.erp.ccb.util.openCamera
import com.erp.ccb.util.openPhoto
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.util.uploadProgress
import com.erp.ccb.util.uploadSuccess
import com.erp.ccb.view.CustomerEditText
import com.belteno.ccb.R

/**
 * Same text as the receiveAddressId extra that the receiver-info row sends to AddressListActivity.
 */
const val ADDRESS_ITEM_IS_NOT_CLICK = "ADDRESS_ITEM_IS_NOT_CLICK"
/**
 * Same value as request code 1, which the store area picker uses and onActivityResult handles.
 */
const val PFA_REQUEST_SUB_SUPPLIER_ADDRESS = 1
/**
 * Same value as request code 2, which the receiving region picker uses and onActivityResult
 * handles.
 */
const val PFA_REQUEST_RECEIVE_ADDRESS = 2
/**
 * Same key as the status extra that initData reads from the Intent.
 */
const val BUNDLE_CUSTOMER_STATUS = "status"
const val BUNDLE_CUSTOMER_USE_STATUS = "useStatus"

/**
 * Acts as its own CustomerView, so presenter results arrive in the overridden callbacks below. It
 * is also the click listener for the six store image views registered in initListeners.
 */
class SupplierAddActivity : BaseActivity(), CustomerView, View.OnClickListener {

    private lateinit var customerArray: Array<String>
    private var customersList: List<CustomerUserBean>? = null
    /**
     * Display names parallel to providerUsersList: entry i is the name of list item i, so one
     * wheel index selects both a name and an id.
     */
    private lateinit var providerUserArray: Array<String>
    /**
     * Stays uninitialized until the provider-user request succeeds, and showProviderUserDialog
     * treats its initialization as the sign that the list is loaded. It is public so
     * ProviderUsersListReference can read and write it.
     */
    lateinit var providerUsersList: List<ProviderUserBean>
    /**
     * Id of the selected provider user, set from the wheel dialog or from the loaded detail; it
     * stays empty until one of those happens.
     */
    private var providerUser: String = ""
    /**  客户子账号省市地址id **/
    private var subCustomerAreaId: String = ""
    private var customerAreaId: String = ""
    /**  收货人地址id **/
    private var receiveRegionId: String = "1"
    /**  父客户id **/
    private var customerId: String = "1"
    /**  子客户id **/
    private var id: String = ""
    /**  子客户状态 **/
    private var status: String = ""
    /** 上传标记 **/
    private var uploadFlag: String = ""
    /** 营业执照 **/
    private var licenseImgUrl: String = ""
    /** 门头照 **/
    private var doorHeadImgUrl: String = ""
    /** 店内照 **/
    private var storeInternalImgUrl: String = ""
    /** 身份证正面 **/
    private var idCardFrontImgUrl: String = ""
    /** 身份证反面 **/
    private var idCardBackGroundImgUrl: String = ""
    /** 供应商采购品类 **/
    private var businessArea: String = ""

    /** 营业执照示例URL **/
    private val licenseExampleUrl =
        "https://files.shop.example/attachment/xyapp/%E8%90%A5%E4%B8%9A%E6%89%A7%E7%85%A7.jpg"

    /** 门头照示例URL **/
    private val doorHeadExampleUrl =
        "https://files.shop.example/attachment/xyapp/%E9%97%A8%E5%A4%B4%E7%85%A7.png"

    /** 店内照示例URL **/
    private val lstoreInternalExampleUrl =
        "https://files.shop.example/attachment/xyapp/%E5%BA%97%E5%86%85%E7%85%A7.png"

    /**
     * Holds "0" for in use and "1" for stopped once upDateStatusIv has run, and is kept in step
     * with isUseStatus.
     */
    private var useStatus: String = ""
    /**
     * Switch state behind useStatus; true shows the open icon and the in-use label.
     */
    private var isUseStatus = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_add)
        toolbarStyle(0, "门店查看", "编辑", null, null, false)
        // initData reads id and status before the toolbar check below uses them, and initListeners
        // runs once setContentView has created the views.
        initData()
        initListeners()
        val toolbarText = findViewById<TextView>(R.id.toolbar_text)
        // Hidden for a new entry or a status of "0"; otherwise the visibility set in initData stays.
        if (TextUtils.isEmpty(id) || "0" == status) toolbarText.visibility = View.GONE
    }

    /**
     * Created together with the activity; attachView in initData and detachView in onDestroy
     * bracket its use.
     */
    private val customerPresenter = CustomerPresenter()

    /**
     * Toggled by the toolbar text; false means view mode, in which upDateToolBar hides the commit
     * button.
     */
    private var isEdit: Boolean = false

    /**
     * Reads the Intent, sets up the layout for a new or an existing entry, and loads the three
     * example images.
     */
    private fun initData() {
        customerPresenter.attachView(this)
        // The !! makes a missing id or status extra throw. An empty id means a new entry, which
        // skips the detail request and keeps the toolbar text hidden.
        id = intent.getStringExtra("id")!!
        status = intent.getStringExtra("status")!!
        if (!TextUtils.isEmpty(id)) {
            // For an existing entry whose status is not "0", the receiver info row replaces the
            // address block and the toolbar text is shown.
            if ("0" != status) {
                val toolbarText = findViewById<TextView>(R.id.toolbar_text)
                toolbarText.visibility = View.VISIBLE
                val receiverInfoRl = findViewById<RelativeLayout>(R.id.receiver_info_rl)
                receiverInfoRl.visibility = View.VISIBLE
                val addressLl = findViewById<LinearLayout>(R.id.address_ll)
                addressLl.visibility = View.GONE
            }
            val receiverInfoName = findViewById<TextView>(R.id.receiver_info_name)
            receiverInfoName.visibility = View.GONE

            // Existing entries submit under the save label.
            val customerCommit = findViewById<Button>(R.id.customer_commit)
            customerCommit.text = "保存"
            // isEdit is still false at this point, so the form starts in view mode with the commit
            // button hidden.
            upDateToolBar()
            // Switches the three store photo slots to their preview layouts before the detail
            // response supplies the images.
            showUploadVisible()
            // The answer arrives in customeSubDetailSuccess, which fills the form.
            customerPresenter.customerSubDetail("https://service.shop.example/customerManager/subDetail/", id, status)
        } else {
            val toolbarText = findViewById<TextView>(R.id.toolbar_text)
            toolbarText.visibility = View.GONE
        }
        // The example images load for every entry, new or existing.
        val glide = PUBLIC_IMAGE_LOADER
        val licenseExample = findViewById<ImageView>(R.id.license_img_example)
        glide.showImage(this, licenseExample, licenseExampleUrl, -1, -1)
        val doorHeadExample = findViewById<ImageView>(R.id.door_head_example)
        glide.showImage(this, doorHeadExample, doorHeadExampleUrl, -1, -1)
        val storeInternalExample = findViewById<ImageView>(R.id.store_internal_example)
        glide.showImage(this, storeInternalExample, lstoreInternalExampleUrl, -1, -1)
    }

    /**
     * Shows the status row, then sets the toolbar label, title, commit button and field markers
     * from isEdit. For example, isEdit true gives the cancel label, the edit title and a visible
     * commit button.
     */
    private fun upDateToolBar() {
        val llMyCustomerStatus = findViewById<RelativeLayout>(R.id.ll_my_customer_status)
        llMyCustomerStatus.visibility = View.VISIBLE
        val statusDivider = findViewById<TextView>(R.id.status_divider)
        statusDivider.visibility = View.VISIBLE
        if (isEdit) {
            val toolbarText = findViewById<TextView>(R.id.toolbar_text)
            toolbarText.text = "取消"
            val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
            toolbarTitle.text = "门店编辑"
            val customerCommit = findViewById<Button>(R.id.customer_commit)
            customerCommit.visibility = View.VISIBLE
            initFilterEt(true)
        } else {
            val toolbarText = findViewById<TextView>(R.id.toolbar_text)
            toolbarText.text = "编辑"
            val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
            toolbarTitle.text = "门店查看"
            val customerCommit = findViewById<Button>(R.id.customer_commit)
            customerCommit.visibility = View.GONE
            initFilterEt(false)
        }
    }

    /**
     * Registers every click handler; the six image views use this activity's onClick, and the rest
     * use anonymous listeners.
     */
    private fun initListeners() {
        findViewById<ImageView>(R.id.license_img_show).setOnClickListener(this)
        findViewById<ImageView>(R.id.door_head_show).setOnClickListener(this)
        findViewById<ImageView>(R.id.store_internal_show).setOnClickListener(this)
        findViewById<ImageView>(R.id.license_img_example).setOnClickListener(this)
        findViewById<ImageView>(R.id.door_head_example).setOnClickListener(this)
        findViewById<ImageView>(R.id.store_internal_example).setOnClickListener(this)
        findViewById<Button>(R.id.customer_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Sends only the id, the contact name and the mobile phone text; no other form
                // value is part of this call.
                customerPresenter.supplierUpdate(
                    "https://service.shop.example/customerManager/updateSub/", id,
                    findViewById<CustomerEditText>(R.id.sub_customer_contact_name).editText.text.toString(),
                    findViewById<CustomerEditText>(R.id.sub_customer_mobile_phone).editText.text.toString(),
                )
            }
        })
        findViewById<TextView>(R.id.receiver_info_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Copies the store contact name, mobile, telephone and address line into the
                // receiver fields, focusing each target before setting its text.
                findViewById<CustomerEditText>(R.id.receiver_name).editText.requestFocus()
                findViewById<CustomerEditText>(R.id.receiver_name).editText.setText(
                    findViewById<CustomerEditText>(
                        R.id.sub_customer_contact_name
                    ).editText.text.toString()
                )
                findViewById<CustomerEditText>(R.id.receive_mobile_phone).editText.requestFocus()
                findViewById<CustomerEditText>(R.id.receive_mobile_phone).editText.setText(
                    findViewById<CustomerEditText>(
                        R.id.sub_customer_mobile_phone
                    ).editText.text.toString()
                )
                findViewById<CustomerEditText>(R.id.receive_telephone).editText.requestFocus()
                findViewById<CustomerEditText>(R.id.receive_telephone).editText.setText(
                    findViewById<CustomerEditText>(
                        R.id.sub_customer_telephone
                    ).editText.text.toString()
                )
                findViewById<CustomerEditText>(R.id.receive_address1).editText.requestFocus()
                findViewById<CustomerEditText>(R.id.receive_address1).editText.setText(
                    findViewById<CustomerEditText>(
                        R.id.sub_customer_address1
                    ).editText.text.toString()
                )
                // Moves the cursor to the end of the copied address. The length is read from the
                // source field, which matches the text just copied.
                findViewById<CustomerEditText>(R.id.receive_address1).editText.setSelection(
                    findViewById<CustomerEditText>(
                        R.id.sub_customer_address1
                    ).editText.text.length
                )
            }
        })
        findViewById<TextView>(R.id.sub_customer_provider_user).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the provider-user wheel, loading the list first if needed.
                showProviderUserDialog()
            }
        })
        findViewById<TextView>(R.id.sub_customer_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("provinceCityUrl", "https://service.shop.example/tree/area/")
                // Request code 1 brings the chosen area name and code back to onActivityResult.
                jumpNewPageForResult(this@SupplierAddActivity, ProvinceCityActivity::class.java, bundle, 1)
            }
        })
        findViewById<TextView>(R.id.receive_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("provinceCityUrl", "https://service.shop.example/tree/region/")
                // Request code 2 does the same for the receiving region.
                jumpNewPageForResult(this@SupplierAddActivity, ProvinceCityActivity::class.java, bundle, 2)
            }
        })
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Flips between view and edit mode and reapplies the toolbar and field setup.
                if (isEdit) isEdit = false else isEdit = true
                upDateToolBar()
            }
        })
        findViewById<ImageView>(R.id.customer_state_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Flips the in-use switch; upDateStatusIv rewrites useStatus to match.
                if (isUseStatus) isUseStatus = false else isUseStatus = true
                upDateStatusIv()
            }
        })
        findViewById<ImageView>(R.id.license_img_upload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Flag values 1 to 5 tell showBitmapAndUpload which slot the next picked image
                // fills: license, door, store, ID front and ID back.
                uploadFlag = "1"
                showPhotoDialog()
            }
        })
        findViewById<ImageView>(R.id.door_head_upload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                uploadFlag = "2"
                showPhotoDialog()
            }
        })
        findViewById<ImageView>(R.id.store_internal_upload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                uploadFlag = "3"
                showPhotoDialog()
            }
        })
        findViewById<ImageView>(R.id.id_card_upload_portrait).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                uploadFlag = "4"
                showPhotoDialog()
            }
        })
        findViewById<ImageView>(R.id.id_card_upload_national).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                uploadFlag = "5"
                showPhotoDialog()
            }
        })
        findViewById<ImageView>(R.id.photo_delet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing the URL and swapping the preview back to the upload placeholder lets
                // the slot take a new image; the same pattern repeats for the door and store
                // photos.
                licenseImgUrl = ""
                findViewById<Group>(R.id.group_license).visibility = View.GONE
                findViewById<Group>(R.id.license_upload_ll).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.license_show_rl).visibility = View.GONE
            }
        })
        findViewById<ImageView>(R.id.door_head_delet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                doorHeadImgUrl = ""
                findViewById<Group>(R.id.group_door).visibility = View.GONE
                findViewById<Group>(R.id.door_head_upload_ll).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.door_head_show_rl).visibility = View.GONE
            }
        })
        findViewById<ImageView>(R.id.store_internal_delet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                storeInternalImgUrl = ""
                findViewById<Group>(R.id.group_store).visibility = View.GONE
                findViewById<Group>(R.id.store_internal_upload_ll).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.store_internal_show_rl).visibility = View.GONE
            }
        })
        findViewById<ImageView>(R.id.id_card_upload_portrait_delet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ID card sides show their image on the upload view itself. Deleting therefore
                // re-enables that view, restores its placeholder and rechecks whether the hint
                // text is needed.
                idCardFrontImgUrl = ""
                findViewById<ImageView>(R.id.id_card_upload_portrait).isEnabled = true
                findViewById<Group>(R.id.group_id_card_front).visibility = View.GONE
                findViewById<ImageView>(R.id.id_card_upload_portrait_delet).visibility = View.GONE
                findViewById<ImageView>(R.id.id_card_upload_portrait).setImageResource(R.mipmap.id_card_upload_portrait)
                checkIdCardDescription()
            }
        })
        findViewById<ImageView>(R.id.id_card_upload_national_delet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                idCardBackGroundImgUrl = ""
                findViewById<ImageView>(R.id.id_card_upload_national).isEnabled = true
                findViewById<Group>(R.id.group_id_card_back).visibility = View.GONE
                findViewById<ImageView>(R.id.id_card_upload_national_delet).visibility = View.GONE
                findViewById<ImageView>(R.id.id_card_upload_national).setImageResource(R.mipmap.id_card_upload_national)
                checkIdCardDescription()
            }
        })
        editLengthListener(findViewById<EditText>(R.id.receive_business_area), "999999")
        findViewById<RelativeLayout>(R.id.receiver_info_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("subCustomerId", id)
                bundle.putString("receiveAddressId", "ADDRESS_ITEM_IS_NOT_CLICK")
                jumpNewPageForResult(this@SupplierAddActivity, AddressListActivity::class.java, bundle)
            }
        })
    }

    override fun onClick(view: View?) {
        // The second call wins: after any image tap, the contact name and mobile fields are set up
        // to match the current mode.
        initEditText(false)
        initEditText(isEdit || TextUtils.isEmpty(id))
        // 查看大图的地址
        val longClickUrl = when (view?.id) {
            R.id.license_img_show -> licenseImgUrl
            R.id.license_img_example -> licenseExampleUrl
            R.id.door_head_show -> doorHeadImgUrl
            R.id.door_head_example -> doorHeadExampleUrl
            R.id.store_internal_show -> storeInternalImgUrl
            R.id.store_internal_example -> lstoreInternalExampleUrl
            else -> ""
        }
        if (longClickUrl.isNotEmpty()) {
            val bundle = Bundle()
            // Appends a resize query with width 820, so the viewer receives a resized version of
            // the stored image.
            bundle.putString("imageUrl", longClickUrl + "?x-oss-process=image/resize,m_lfit,w_820")
            jumpNewPage(this, WebviewStretchActivity::class.java, bundle)
        }
    }

    /**
     * Overrides a BaseActivity hook and applies initFilterEditText with true to all ten text
     * fields, including those that initEditText sets to false.
     */
    override fun doTimeTask() {
        initFilterEditText(findViewById<CustomerEditText>(R.id.sub_customer_name).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.sub_customer_contact_name).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.sub_customer_mobile_phone).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.sub_customer_telephone).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.sub_customer_address1).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.receiver_name).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.receive_mobile_phone).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.receive_telephone).editText, true)
        initFilterEditText(findViewById<CustomerEditText>(R.id.receive_address1).editText, true)
        initFilterEditText(findViewById<EditText>(R.id.receive_business_area), true)

    }

    /**
     * The first call only sends the provider-user request. ProviderUserListSuccess stores the
     * result and calls back here, and this time the wheel opens.
     */
    private fun showProviderUserDialog() {
        if (!this::providerUsersList.isInitialized) {
            customerPresenter.proProviderUser("https://service.shop.example/select/providerUsers/")
        } else {
            val tv_provider_user = findViewById<TextView>(R.id.sub_customer_provider_user)
            val spu = tv_provider_user.text.toString()
            val defaultIndex = 0
            // Preselects the entry that matches the current label. For example, label " B " trims
            // to B and, with names [A, B], gives index 1; no match or empty text stays at 0.
            val sCurrentCategory = spu.trim()
            var indexOf = defaultIndex
            if (sCurrentCategory.isNotEmpty()) {
                for (i in providerUserArray.indices) {
                    if (sCurrentCategory == providerUserArray[i]) {
                        indexOf = i
                        break
                    }
                }
            }
            // The wheel starts on indexOf, and a pick writes both the label and providerUser.
            createWheelDialog(this,
                providerUserArray,
                object : OnWheelClickedListener {
                    override fun onItemClicked(wheel: WheelView?, itemIndex: Int) {
                        tv_provider_user.text = providerUserArray[itemIndex]
                        // Looks up the id at the same index; this holds because providerUserArray
                        // and providerUsersList are built together with the same size and order.
                        providerUser = providerUsersList[itemIndex].id
                    }
                }, indexOf
            )
        }
    }

    /**
     * Builds the name array from the list in order, then reruns the dialog path, which now takes
     * the loaded branch.
     */
    override fun ProviderUserListSuccess(providerUserList: List<ProviderUserBean>) {
        providerUsersList = providerUserList
        // Filled with empty strings first; the loop then puts the name of each list item into the
        // same index.
        providerUserArray = Array(providerUserList.size) { "" }
        for (ix in providerUsersList.indices) {
            providerUserArray[ix] = providerUsersList[ix].name
        }
        showProviderUserDialog()
    }

    /**
     * Broadcasts the supplier-added notice through notifyReceivers before leaving the screen.
     */
    override fun customerAddSuccess() {
        notifyReceivers("NOTIFY_CUSTOMER_SUPPLIER_ADD")
        clickBack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results need data, so codes 1 and 2 are ignored when the result Intent is null.
        if (data != null) {
            when (requestCode) {
                1 -> {
                    val provinceCityName = data.getStringExtra("provinceCityName")
                    // The !! throws if the picker returns data without a code. After a new area is
                    // chosen, the detailed address line is emptied.
                    subCustomerAreaId = data.getStringExtra("provinceCityCode")!!
                    findViewById<TextView>(R.id.sub_customer_address).text = provinceCityName
                    findViewById<CustomerEditText>(R.id.sub_customer_address1).editText.setText("")
                }
                2 -> {
                    val provinceCityName = data.getStringExtra("provinceCityName")
                    receiveRegionId = data.getStringExtra("provinceCityCode")!!
                    findViewById<TextView>(R.id.receive_address).text = provinceCityName
                    findViewById<CustomerEditText>(R.id.receive_address1).editText.setText("")
                }
            }
        }
        // Handles image results: code 10 takes the Uri from the result Intent, and code 11 uses
        // the imageUri stored when checkCameraPermission opened the camera. Any exception is
        // caught and only printed, including the NullPointerException that showImgAndUpload throws
        // on a null Uri.
        when (requestCode) {
            10 -> try {
                if (data != null) showImgAndUpload(data.data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            11 -> try {
                showImgAndUpload(imageUri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fills every field from the detail and records the ids that later requests and pickers use.
     */
    override fun customeSubDetailSuccess(customerBean: CustomerBean) {
        this.customerId = customerBean.customerId
        findViewById<CustomerEditText>(R.id.sub_customer_name).editText.setText(customerBean.subCustomerName)
        findViewById<CustomerEditText>(R.id.sub_customer_contact_name).editText.setText(customerBean.subCustomerContactName)
        findViewById<CustomerEditText>(R.id.sub_customer_mobile_phone).editText.setText(customerBean.subCustomerMobilePhone)
        findViewById<CustomerEditText>(R.id.sub_customer_telephone).editText.setText(customerBean.subCustomerTelephone)
        findViewById<TextView>(R.id.sub_customer_address).text = customerBean.subCustomerAreaName
        findViewById<CustomerEditText>(R.id.sub_customer_address1).editText.setText(customerBean.subCustomerAddress)
        this.subCustomerAreaId = customerBean.subCustomerAreaId
        findViewById<TextView>(R.id.sub_customer_provider_user).text = customerBean.subCustomerProviderUserName
        providerUser = customerBean.subCustomerProviderUserId

        findViewById<CustomerEditText>(R.id.receiver_name).editText.setText(customerBean.receiverName)
        findViewById<CustomerEditText>(R.id.receive_mobile_phone).editText.setText(customerBean.receiveMobilePhone)
        findViewById<CustomerEditText>(R.id.receive_telephone).editText.setText(customerBean.receiveTelephone)
        findViewById<TextView>(R.id.receive_address).text = customerBean.receiveRegionName
        findViewById<CustomerEditText>(R.id.receive_address1).editText.setText(customerBean.receiveAddress)
        findViewById<EditText>(R.id.receive_business_area).setText(customerBean.businessArea)
        // Area and region names go to the TextViews, while their codes go to subCustomerAreaId and
        // receiveRegionId, the same fields the pickers set.
        receiveRegionId = customerBean.receiveRegionId

        useStatus = customerBean.useStatus
        // Only "0" counts as in use. upDateStatusIv then rewrites useStatus, so an unexpected
        // value such as "2" becomes "1".
        if ("0" == useStatus) isUseStatus = true else isUseStatus = false
        upDateStatusIv()
        //营业执照、门头照和店内照图片URL取值
        licenseImgUrl = customerBean.licenseImgUrl
        doorHeadImgUrl = customerBean.doorHeadImgUrl
        storeInternalImgUrl = customerBean.storeInternalImgUrl
        //身份证正反面图片URL取值
        idCardFrontImgUrl = customerBean.idCardFrontImgUrl
        idCardBackGroundImgUrl = customerBean.idCardBackGroundImgUrl
        //供应商采购品类
        businessArea = customerBean.businessArea
        //门店照片显示
        val glide = PUBLIC_IMAGE_LOADER
        // Each image URL gets the same resize suffix that onClick uses for the full-size viewer.
        glide.showImage(
            this,
            findViewById<ImageView>(R.id.license_img_show),
            customerBean.licenseImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        glide.showImage(
            this,
            findViewById<ImageView>(R.id.door_head_show),
            customerBean.doorHeadImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        glide.showImage(
            this,
            findViewById<ImageView>(R.id.store_internal_show),
            customerBean.storeInternalImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        //身份证照片显示
        glide.showImage(
            this,
            findViewById<ImageView>(R.id.id_card_upload_portrait),
            customerBean.idCardFrontImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        glide.showImage(
            this,
            findViewById<ImageView>(R.id.id_card_upload_national),
            customerBean.idCardBackGroundImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        // Runs after the image URLs are set, because initFilterEt decides delete-icon visibility
        // only for slots whose URL is empty.
        initFilterEt(false)
        initFilterIv(false)
        // The ID hint is hidden after a detail load whatever the card URLs hold; later deletes or
        // uploads recheck it through checkIdCardDescription.
        findViewById<TextView>(R.id.id_card_description).visibility = View.GONE
    }

    /**
     * Uses the visibility of the delete icons as the record of which ID sides hold an image: the
     * hint shows only when neither icon is visible.
     */
    private fun checkIdCardDescription() {
        if (findViewById<ImageView>(R.id.id_card_upload_portrait_delet).visibility == View.VISIBLE
            || findViewById<ImageView>(R.id.id_card_upload_national_delet).visibility == View.VISIBLE
        ) {
            findViewById<TextView>(R.id.id_card_description).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.id_card_description).visibility = View.VISIBLE
        }
    }

    /**
     * 修改“状态”
     */
    private fun upDateStatusIv() {
        // True maps to the open icon, "0" and the in-use label; false maps to the closed icon, "1"
        // and the stopped label.
        if (isUseStatus) {
            findViewById<ImageView>(R.id.customer_state_iv).setImageResource(R.mipmap.customer_user_state_open)
            useStatus = "0"
            findViewById<TextView>(R.id.customer_state).text = "在用"
        } else {
            findViewById<ImageView>(R.id.customer_state_iv).setImageResource(R.mipmap.customer_user_state_close)
            useStatus = "1"
            findViewById<TextView>(R.id.customer_state).text = "停用"
        }
    }

    /**
     * 修改*显示or隐藏
     */
    private fun initFilterEt(isEdit: Boolean) {
        // New entries, whose id is empty, keep the contact name and mobile editable even when
        // isEdit is false.
        initEditText(isEdit || TextUtils.isEmpty(id))
        val visibility = if (isEdit) View.VISIBLE else View.GONE
        // The store area and provider user pickers are disabled, with their arrows hidden, in both
        // modes; only the receiving region picker follows isEdit.
        findViewById<ImageView>(R.id.sub_customer_address_arrow).visibility = View.GONE
        findViewById<TextView>(R.id.sub_customer_address).isEnabled = false
        findViewById<ImageView>(R.id.sub_customer_provider_user_arrow).visibility = View.GONE
        findViewById<TextView>(R.id.sub_customer_provider_user).isEnabled = false
        findViewById<ImageView>(R.id.receive_address_arrow).visibility = visibility
        findViewById<TextView>(R.id.receive_address).isEnabled = isEdit
        // The required-field marks follow isEdit: VISIBLE in edit mode and GONE otherwise.
        findViewById<TextView>(R.id.sub_customer_name_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_contact_name_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_mobile_phone_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_address_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_provider_user_flag).visibility = visibility
        findViewById<TextView>(R.id.receiver_name_flag).visibility = visibility
        findViewById<TextView>(R.id.receive_mobile_phone_flag).visibility = visibility
        findViewById<TextView>(R.id.receive_address_flag).visibility = visibility
        findViewById<TextView>(R.id.license_flag).visibility = visibility
        findViewById<TextView>(R.id.door_head_flag).visibility = visibility
        findViewById<TextView>(R.id.store_internal_flag).visibility = visibility
        findViewById<TextView>(R.id.id_card_flag).visibility = visibility
        //供应商采购品类
        findViewById<TextView>(R.id.receive_business_area_flag).visibility = visibility
        // Delete icons and ID upload views change only for slots without a URL; a slot that holds
        // an image keeps its current icon state.
        if (licenseImgUrl.isEmpty()) {
            findViewById<ImageView>(R.id.photo_delet).visibility = visibility
        }
        if (doorHeadImgUrl.isEmpty()) {
            findViewById<ImageView>(R.id.door_head_delet).visibility = visibility
        }
        if (storeInternalImgUrl.isEmpty()) {
            findViewById<ImageView>(R.id.store_internal_delet).visibility = visibility
        }
        if (idCardFrontImgUrl.isEmpty()) {
            findViewById<ImageView>(R.id.id_card_upload_portrait_delet).visibility = visibility
            findViewById<ImageView>(R.id.id_card_upload_portrait).isEnabled = isEdit
        }
        if (idCardBackGroundImgUrl.isEmpty()) {
            findViewById<ImageView>(R.id.id_card_upload_national_delet).visibility = visibility
            findViewById<ImageView>(R.id.id_card_upload_national).isEnabled = isEdit
        }
    }

    /**
     * Only the contact name and mobile phone follow isEdit; every other text field always gets
     * false from initFilterEditText.
     */
    private fun initEditText(isEdit: Boolean) {
        val etCommon = findViewById<CustomerEditText>(R.id.sub_customer_name).editText
        initFilterEditText(etCommon, false)

        val etSubCustomerContactName = findViewById<CustomerEditText>(R.id.sub_customer_contact_name).editText
        initFilterEditText(etSubCustomerContactName, isEdit)

        val etSubCustomerMobilePhone = findViewById<CustomerEditText>(R.id.sub_customer_mobile_phone).editText
        initFilterEditText(etSubCustomerMobilePhone, isEdit)

        val etSubCustomerTelephone = findViewById<CustomerEditText>(R.id.sub_customer_telephone).editText
        initFilterEditText(etSubCustomerTelephone, false)

        val etSubCustomerAddress = findViewById<CustomerEditText>(R.id.sub_customer_address1).editText
        initFilterEditText(etSubCustomerAddress, false)

        val etReceiverName = findViewById<CustomerEditText>(R.id.receiver_name).editText
        initFilterEditText(etReceiverName, false)

        val etReceiveMobilePhone = findViewById<CustomerEditText>(R.id.receive_mobile_phone).editText
        initFilterEditText(etReceiveMobilePhone, false)

        val etReceiveTelephone = findViewById<CustomerEditText>(R.id.receive_telephone).editText
        initFilterEditText(etReceiveTelephone, false)

        val etReceiveAddress = findViewById<CustomerEditText>(R.id.receive_address1).editText
        initFilterEditText(etReceiveAddress, false)
        //供应商采购品类
        val etReceiveBusinessArea = findViewById<EditText>(R.id.receive_business_area)
        initFilterEditText(etReceiveBusinessArea, false)
        //输入框右侧图标，根据isEdit判断是否显示
        val visibility = if (isEdit) View.VISIBLE else View.INVISIBLE
        // INVISIBLE, unlike GONE, keeps the icon's space, so the fields do not shift when the mode
        // changes.
        findViewById<CustomerEditText>(R.id.sub_customer_contact_name).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.sub_customer_mobile_phone).imageView.visibility = visibility
    }

    /**
     * 设置输入框右侧图标的显示状态
     */
    private fun initFilterIv(isShow: Boolean) {
        // Its one caller, customeSubDetailSuccess, passes false, which hides the right-hand icons
        // of nine fields without freeing their space.
        val visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        findViewById<CustomerEditText>(R.id.sub_customer_name).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.sub_customer_contact_name).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.sub_customer_mobile_phone).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.sub_customer_telephone).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.sub_customer_address1).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.receiver_name).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.receive_mobile_phone).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.receive_telephone).imageView.visibility = visibility
        findViewById<CustomerEditText>(R.id.receive_address1).imageView.visibility = visibility
    }

    /**
     * 选择图片上传
     */
    //拍照图片的Uri
    private var imageUri: Uri? = null
    /**
     * Offers camera or gallery; the target slot was already chosen by the uploadFlag set in the
     * upload button's listener.
     */
    private fun showPhotoDialog() {
        createCartDialog(this,
            "拍照", "从相册选择照片",
            {
                checkCameraPermission()
            },
            {
                checkPhotoPermission()
            })
    }

    /**
     * 检查相册权限
     */
    fun checkPhotoPermission() {
        // Public because PhotoPermissionClickListener calls it. It asks only for storage, opens
        // the gallery when granted and shows a toast when denied.
        checkPermission(
            this,
            arrayOf(WRITE_EXTERNAL_STORAGE),
            object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    openPhoto(this@SupplierAddActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }

            })
    }

    /**
     *检查相机权限
     */
    fun checkCameraPermission() {
        // Asks for camera and storage together and keeps the Uri returned by openCamera in
        // imageUri for the request code 11 result. It is public because
        // CameraPermissionClickListener calls it.
        checkPermission(
            this,
            arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE),
            object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    imageUri = openCamera(this@SupplierAddActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }
            })
    }

    /**
     * 压缩图片并显示与上传
     */
    private fun showImgAndUpload(imageUri: Uri?) {
        // A null Uri throws here, and onActivityResult catches it.
        if (imageUri == null) throw NullPointerException()
        // The compressed bitmap is used for display and for the size check; the upload itself
        // reads the original Uri.
        showBitmapAndUpload(compressBitmap(imageUri, this), imageUri)
    }

    // 图片不超过100KB时才显示并上传
    private fun showBitmapAndUpload(bitmap: Bitmap?, imageUri: Uri?) {
        // A null or oversized bitmap skips every branch, but uploadFlag is still cleared below.
        if (bitmap != null && checkBitmapSize(bitmap, 102400)) {
            // uploadFlag picks the slot: 1 license, 2 door, 3 store, 4 ID front. Any other value,
            // including 5 or an empty flag, goes to the ID back branch.
            if ("1" == uploadFlag) {
                // Clearing Glide's request on the view stops an earlier network load from
                // replacing the local bitmap set below.
                Glide.with(this).clear(findViewById<ImageView>(R.id.license_img_show))
                findViewById<Group>(R.id.group_license).visibility = View.VISIBLE
                if (imageUri == null) throw NullPointerException()
                // The slot's URL field changes only in onUploadSuccess, so until the upload
                // succeeds it keeps its previous value, which is empty after a delete.
                upLoadOssImage(imageUri, this, "ossCustomerUploadPath", object : ImgUploadCallback {
                    override fun onUploadSuccess(imageUrl: String) {
                        licenseImgUrl = imageUrl
                        uploadSuccess(
                            findViewById<ProgressBar>(R.id.pb_license),
                            findViewById<Group>(R.id.group_license)
                        )
                    }

                    override fun onProgressCallback(progress: Double) {
                        super.onProgressCallback(progress)
                        // Progress is truncated to an Int; for example, 42.9 becomes 42.
                        uploadProgress(findViewById<ProgressBar>(R.id.pb_license), progress.toInt())
                    }
                })
                // These views update right away, before the upload finishes: the delete icon turns
                // on, the placeholder turns off and the preview shows the compressed bitmap.
                findViewById<ImageView>(R.id.photo_delet).visibility = View.VISIBLE
                findViewById<Group>(R.id.license_upload_ll).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.license_show_rl).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.license_img_show).setImageBitmap(bitmap)
            } else if ("2" == uploadFlag) {
                Glide.with(this).clear(findViewById<ImageView>(R.id.door_head_show))
                findViewById<Group>(R.id.group_door).visibility = View.VISIBLE
                if (imageUri == null) throw NullPointerException()
                upLoadOssImage(imageUri, this, "ossCustomerUploadPath", object : ImgUploadCallback {
                    override fun onUploadSuccess(imageUrl: String) {
                        doorHeadImgUrl = imageUrl
                        uploadSuccess(
                            findViewById<ProgressBar>(R.id.pb_door),
                            findViewById<Group>(R.id.group_door)
                        )
                    }

                    override fun onProgressCallback(progress: Double) {
                        super.onProgressCallback(progress)
                        uploadProgress(findViewById<ProgressBar>(R.id.pb_door), progress.toInt())
                    }
                })
                findViewById<ImageView>(R.id.door_head_delet).visibility = View.VISIBLE
                findViewById<Group>(R.id.door_head_upload_ll).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.door_head_show_rl).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.door_head_show).setImageBitmap(bitmap)
            } else if ("3" == uploadFlag) {
                Glide.with(this).clear(findViewById<ImageView>(R.id.store_internal_show))
                findViewById<Group>(R.id.group_store).visibility = View.VISIBLE
                if (imageUri == null) throw NullPointerException()
                upLoadOssImage(imageUri, this, "ossCustomerUploadPath", object : ImgUploadCallback {
                    override fun onUploadSuccess(imageUrl: String) {
                        storeInternalImgUrl = imageUrl
                        uploadSuccess(
                            findViewById<ProgressBar>(R.id.pb_store),
                            findViewById<Group>(R.id.group_store)
                        )
                    }

                    override fun onProgressCallback(progress: Double) {
                        super.onProgressCallback(progress)
                        uploadProgress(findViewById<ProgressBar>(R.id.pb_store), progress.toInt())
                    }
                })
                findViewById<ImageView>(R.id.store_internal_delet).visibility = View.VISIBLE
                findViewById<Group>(R.id.store_internal_upload_ll).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.store_internal_show_rl).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.store_internal_show).setImageBitmap(bitmap)
            } else if ("4" == uploadFlag) {
                Glide.with(this).clear(findViewById<ImageView>(R.id.id_card_upload_portrait))
                findViewById<Group>(R.id.group_id_card_front).visibility = View.VISIBLE
                if (imageUri == null) throw NullPointerException()
                upLoadOssImage(imageUri, this, "ossCustomerUploadPath", object : ImgUploadCallback {
                    override fun onUploadSuccess(imageUrl: String) {
                        idCardFrontImgUrl = imageUrl
                        uploadSuccess(
                            findViewById<ProgressBar>(R.id.pb_id_card_front),
                            findViewById<Group>(R.id.group_id_card_front)
                        )
                    }

                    override fun onProgressCallback(progress: Double) {
                        super.onProgressCallback(progress)
                        uploadProgress(
                            findViewById<ProgressBar>(R.id.pb_id_card_front),
                            progress.toInt()
                        )
                    }
                })
                findViewById<ImageView>(R.id.id_card_upload_portrait).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.id_card_upload_portrait_delet).visibility = View.VISIBLE
                // Disabling the ID upload view blocks a second pick for that side until its delete
                // handler enables it again.
                findViewById<ImageView>(R.id.id_card_upload_portrait).isEnabled = false
                checkIdCardDescription()
            } else {
                Glide.with(this).clear(findViewById<ImageView>(R.id.id_card_upload_national))
                findViewById<Group>(R.id.group_id_card_back).visibility = View.VISIBLE
                if (imageUri == null) throw NullPointerException()
                upLoadOssImage(imageUri, this, "ossCustomerUploadPath", object : ImgUploadCallback {
                    override fun onUploadSuccess(imageUrl: String) {
                        idCardBackGroundImgUrl = imageUrl
                        uploadSuccess(
                            findViewById<ProgressBar>(R.id.pb_id_card_back),
                            findViewById<Group>(R.id.group_id_card_back)
                        )
                    }

                    override fun onProgressCallback(progress: Double) {
                        super.onProgressCallback(progress)
                        uploadProgress(
                            findViewById<ProgressBar>(R.id.pb_id_card_back),
                            progress.toInt()
                        )
                    }
                })
                findViewById<ImageView>(R.id.id_card_upload_national).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.id_card_upload_national_delet).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.id_card_upload_national).isEnabled = false
                checkIdCardDescription()
            }
        }
        // Cleared on every path, so the next result needs a fresh slot tap to set the flag.
        uploadFlag = ""
    }

    /**
     * 显示图片控件
     */
    private fun showUploadVisible() {
        // Only the three store photos switch here; ID card sides draw their image on the upload
        // view itself.
        findViewById<Group>(R.id.license_upload_ll).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.license_show_rl).visibility = View.VISIBLE

        findViewById<Group>(R.id.door_head_upload_ll).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.door_head_show_rl).visibility = View.VISIBLE

        findViewById<Group>(R.id.store_internal_upload_ll).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.store_internal_show_rl).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initData.
        customerPresenter.detachView()
    }
}
