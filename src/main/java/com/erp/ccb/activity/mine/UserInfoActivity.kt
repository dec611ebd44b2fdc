/*
 * Shows the current store's sub-customer record read-only and lets the contact name and mobile
 * phone be edited and submitted. onCreate lays out the page, then initData attaches this activity
 * to the presenter, requests the detail for the store id kept in shared preferences and loads
 * three example images. The presenter answers through customeSubDetailSuccess, which fills the
 * fields, keeps the returned ids and image URLs, and locks the form. The toolbar toggle flips
 * isEdit and calls upDateToolBar, which goes through initFilterEt and initEditText to decide which
 * inputs accept text and which required-field marks and icons show. Submitting sends only the two
 * editable values, and customerAddSuccess then broadcasts a notification and closes the page.
 */
package com.erp.ccb.activity.mine

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.velvevo.erp.ccb.CustomerBean
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R

//展示客户信息

class UserInfoActivity : BaseActivity(), CustomerView, View.OnClickListener {
    /**
     * Sent unchanged as the last argument of the detail request, and nothing in this class changes
     * it.
     */
    private var status = "1"

    private var imageUri: Uri? = null

    //控制页面编辑
    private var isEdit = false
    private var uploadFlag = ""
    /**
     * These image URLs and businessArea are filled from the detail response; the image views show
     * the same URLs with a resize query appended.
     */
    private var licenseImgUrl = ""
    private var doorHeadImgUrl = ""
    private var storeInternalImgUrl = ""
    private var idCardFrontImgUrl = ""
    private var idCardBackGroundImgUrl = ""
    private var businessArea = ""
    /**
     * Example picture URL, shown in its example view at load and opened in WebviewStretchActivity
     * when tapped.
     */
    private var licenseExampleUrl =
        "https://img.example/attachment/xyapp/%E8%90%A5%E4%B8%9A%E6%89%A7%E7%85%A7.jpg"
    private var doorHeadExampleUrl =
        "https://img.example/attachment/xyapp/%E9%97%A8%E5%A4%B4%E7%85%A7.png"
    private var lstoreInternalExampleUrl =
        "https://img.example/attachment/xyapp/%E5%BA%97%E5%86%85%E7%85%A7.png"
    private var useStatus = ""
    private var isUseStatus = true

    /**
     * Attached to this activity in initData before its first request, so its results arrive
     * through the CustomerView callbacks below.
     */
    private val customerPresenter = CustomerPresenter()

    /**
     * Text inputs get their values directly, while the area name and provider user go into plain
     * TextViews. The ids stored here replace the "1" and "" defaults. It ends with
     * initFilterEt(false), so the form is locked in view mode after each detail arrives.
     */
    override fun customeSubDetailSuccess(customerBean: CustomerBean) {
        // 请求子客户信息成功
        customerId = customerBean.customerId

        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_name).editText.setText(customerBean.subCustomerName)
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_contact_name).editText.setText(customerBean.subCustomerContactName)
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_mobile_phone).editText.setText(customerBean.subCustomerMobilePhone)
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_telephone).editText.setText(customerBean.subCustomerTelephone)
        findViewById<TextView>(R.id.sub_customer_address).setText(customerBean.subCustomerAreaName)
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_address1).editText.setText(customerBean.subCustomerAddress) //详细地址
        subCustomerAreaId = customerBean.subCustomerAreaId
        findViewById<TextView>(R.id.sub_customer_provider_user).setText(customerBean.subCustomerProviderUserName)
        providerUser = customerBean.subCustomerProviderUserId
        receiveRegionId = customerBean.receiveRegionId
        useStatus = customerBean.useStatus
        // Example: useStatus "0" gives true; any other value, including "", gives false.
        isUseStatus = "0" == useStatus
        licenseImgUrl = customerBean.licenseImgUrl
        doorHeadImgUrl = customerBean.doorHeadImgUrl
        storeInternalImgUrl = customerBean.storeInternalImgUrl
        idCardFrontImgUrl = customerBean.idCardFrontImgUrl
        idCardBackGroundImgUrl = customerBean.idCardBackGroundImgUrl
        businessArea = customerBean.businessArea

        // The appended query asks the image server for a proportional resize limited to width 820.
        PUBLIC_IMAGE_LOADER.showImage(
            this,
            findViewById(R.id.license_img_show),
            customerBean.licenseImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        PUBLIC_IMAGE_LOADER.showImage(
            this,
            findViewById(R.id.door_head_show),
            customerBean.doorHeadImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )
        PUBLIC_IMAGE_LOADER.showImage(
            this,
            findViewById(R.id.store_internal_show),
            customerBean.storeInternalImgUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        )

        initFilterEt(false)
    }

    /**
     * Broadcasts NOTIFY_CUSTOMER_SUPPLIER_ADD first so registered receivers can refresh, then
     * leaves through clickBack.
     */
    override fun customerAddSuccess() {
        notifyReceivers("NOTIFY_CUSTOMER_SUPPLIER_ADD")
        clickBack()
    }

    /**
     * The area and provider user stay disabled with their arrows hidden in both modes, so they
     * cannot be changed here. Only the required-field marks follow isEdit, and they use GONE so
     * they take no space in view mode.
     */
    private fun initFilterEt(isEdit: Boolean) {
        initEditText(isEdit)
        val visibility = if (isEdit) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.sub_customer_address_arrow).visibility = View.GONE
        findViewById<TextView>(R.id.sub_customer_address).isEnabled = false
        findViewById<ImageView>(R.id.sub_customer_provider_user_arrow).visibility = View.GONE
        findViewById<TextView>(R.id.sub_customer_provider_user).isEnabled = false
        findViewById<TextView>(R.id.sub_customer_name_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_contact_name_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_mobile_phone_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_address_flag).visibility = visibility
        findViewById<TextView>(R.id.sub_customer_provider_user_flag).visibility = visibility
        findViewById<TextView>(R.id.license_flag).visibility = visibility
        findViewById<TextView>(R.id.door_head_flag).visibility = visibility
        findViewById<TextView>(R.id.store_internal_flag).visibility = visibility
        findViewById<TextView>(R.id.id_card_flag).visibility = visibility
    }

    /**
     * Only contact name and mobile phone follow isEdit; name, telephone and detailed address
     * always get false. Their trailing icons use INVISIBLE instead of GONE, so the rows keep their
     * width when the mode switches.
     */
    private fun initEditText(isEdit: Boolean) {
        initFilterEditText(
            findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_name).editText,
            false
        )
        initFilterEditText(
            findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_contact_name).editText,
            isEdit
        )
        initFilterEditText(
            findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_mobile_phone).editText,
            isEdit
        )
        initFilterEditText(
            findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_telephone).editText,
            false
        )
        initFilterEditText(
            findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_address1).editText,
            false
        )

        val visibility = if (isEdit) View.VISIBLE else View.INVISIBLE

        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_contact_name).imageView.visibility =
            visibility
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_mobile_phone).imageView.visibility =
            visibility
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_name).imageView.visibility =
            View.INVISIBLE
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_telephone).imageView.visibility =
            View.INVISIBLE
        findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_address1).imageView.visibility =
            View.INVISIBLE

    }

    private var customerAreaId = ""
    /**
     * setContentView must run first because initData and initListeners look up views in this
     * layout; the toolbar starts with the view-mode title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        toolbarStyle(1, "本店信息查看", "编辑", null, null, false)
        initData()
        initListeners()
        // Runs after initListeners, so the toggle keeps its listener but its view is hidden, and a
        // hidden view receives no taps.
        findViewById<TextView>(R.id.toolbar_text).visibility = View.GONE
    }

    private var providerUser = ""
    private var subCustomerAreaId = ""
    /**
     * receiveRegionId and customerId keep "1" until a detail response overwrites them.
     */
    private var receiveRegionId = "1"
    private var customerId = "1"
    /**
     * Requests the detail, then switches the picture areas to display mode and loads the example
     * images without waiting for the response.
     */
    private fun initData() {
        customerPresenter.attachView(this)
        //请求子客户详情
        customerPresenter.customerSubDetail(
            "http://api.example/customerManager/subDetail/",
            getSharedPreString("sp_store_id", ""),
            status
        )
        showUploadVisible()

        //示例图片
        PUBLIC_IMAGE_LOADER.showImage(
            this,
            findViewById(R.id.license_img_example),
            licenseExampleUrl,
            -1,
            -1
        )
        PUBLIC_IMAGE_LOADER.showImage(
            this,
            findViewById(R.id.door_head_example),
            doorHeadExampleUrl,
            -1,
            -1
        )
        PUBLIC_IMAGE_LOADER.showImage(
            this,
            findViewById(R.id.store_internal_example),
            lstoreInternalExampleUrl,
            -1,
            -1
        )
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.license_img_example).setOnClickListener(this)
        findViewById<ImageView>(R.id.door_head_example).setOnClickListener(this)
        findViewById<ImageView>(R.id.store_internal_example).setOnClickListener(this)

        // Each tap flips the mode, for example false to true to false, then redraws the toolbar
        // and form for it.
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            isEdit = if (isEdit) {
                false
            } else {
                true
            }
            upDateToolBar()
        }
        //编辑-供应商  提交按钮事件
        findViewById<Button>(R.id.customer_commit).setOnClickListener {

            // Sends the store id with only the contact name and mobile phone, the two fields that
            // edit mode unlocks. Text is read at tap time, so blank inputs go out as empty
            // strings.
            customerPresenter.supplierUpdate(
                "http://api.example/customerManager/updateSub/",
                getSharedPreString("sp_store_id", ""),
                findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_contact_name).editText.text.toString(),
                findViewById<com.erp.ccb.view.CustomerEditText>(R.id.sub_customer_mobile_phone).editText.text.toString()
            )
        }

    }

    /**
     * Keeps the action text, title, submit button and form locks in step with isEdit, and hides
     * the submit button when leaving edit mode.
     */
    private fun upDateToolBar() {
        if (isEdit) {
            findViewById<TextView>(R.id.toolbar_text).text = "取消" //操作控制
            findViewById<TextView>(R.id.toolbar_title).text = "本店信息编辑" //标题
            findViewById<Button>(R.id.customer_commit).visibility = View.VISIBLE //提交按钮可见
            initFilterEt(true)
        } else {
            findViewById<TextView>(R.id.toolbar_text).text = "编辑"
            findViewById<TextView>(R.id.toolbar_title).text = "本店信息查看"
            findViewById<Button>(R.id.customer_commit).visibility = View.GONE
            initFilterEt(false)
        }
    }

    /**
     * Every click first reapplies the edit state of the current mode to the text inputs, whichever
     * view was tapped.
     */
    override fun onClick(v: View?) {
        // Contact name and mobile phone keep the state of the current mode, so their edit icons
        // are visible only while isEdit holds.
        initEditText(isEdit)
        // Stays empty for any other view or a null v, so nothing opens in that case.
        var url = ""
        when (v?.id) {
            R.id.license_img_example -> {
                url = licenseExampleUrl
            }
            R.id.door_head_example -> {
                url = doorHeadExampleUrl
            }
            R.id.store_internal_example -> {
                url = lstoreInternalExampleUrl
            }
        }
        if (url.isNotEmpty()) {
            val bundle = Bundle()
            // The viewer gets the example URL with the same resize query used elsewhere, under the
            // key "imageUrl".
            bundle.putString("imageUrl", url + "?x-oss-process=image/resize,m_lfit,w_820")
            jumpNewPage(this, WebviewStretchActivity::class.java, bundle)
        }
    }

    /**
     * Hides the three upload groups and shows the three display containers, so the license, door
     * head and store interior pictures appear as images rather than upload entry points.
     */
    private fun showUploadVisible() {
        //隐藏上传入口，显示图片
        findViewById<Group>(R.id.license_upload_ll).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.license_show_rl).visibility = View.VISIBLE
        findViewById<Group>(R.id.door_head_upload_ll).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.door_head_show_rl).visibility = View.VISIBLE
        findViewById<Group>(R.id.store_internal_upload_ll).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.store_internal_show_rl).visibility = View.VISIBLE
    }
}
