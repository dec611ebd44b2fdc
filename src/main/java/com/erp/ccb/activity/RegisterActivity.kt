/*
 * Collects a new customer's registration: company, first store and receiver contacts, area codes
 * picked in ProvinceCityActivity, a business area, a user mobile and up to five photos. Everything
 * is submitted through CustomerPresenter.customerAdd. Area pickers return through onActivityResult
 * with request codes 0, 1 and 2. Each photo starts with an upload button setting uploadFlag,
 * passes through a chooser and a permission check to the camera (result 11) or the album (result
 * 10), and then showBitmapAndUpload previews it and stores the uploaded URL in the field that
 * uploadFlag selects. customerAddSuccess shows a dialog that leaves the page when dismissed.
 */
package com.erp.ccb.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.activity.mine.customer.ProvinceCityActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkBitmapSize
import com.erp.ccb.util.compressBitmap
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.createHintDialog
import com.erp.ccb.util.editLengthListener
import com.erp.ccb.util.initFilterEditText
import com.erp.ccb.util.openCamera
import com.erp.ccb.util.openPhoto
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.util.uploadProgress
import com.erp.ccb.util.uploadSuccess
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_register.*

const val PFA_REQUEST_CUSTOMER_ADDRESS = 0

/**
 * Request codes for the customer and store area pickers. The listeners and onActivityResult use
 * the literals 0 and 1 (and 2 for the receiver region), so these values must stay equal to them.
 */
const val PFA_REQUEST_SUB_CUSTOMER_ADDRESS = 1

@Deprecated(message = "注册页面改变", replaceWith = ReplaceWith("Register2Activity"))
class RegisterActivity : BaseActivity(), CustomerView, View.OnClickListener {
    /**
     * Set by openCamera when the camera is launched and read back when result 11 arrives; the
     * album result supplies its own Uri in data instead.
     */
    private var imageUri: Uri? = null
    /**
     * Area codes from ProvinceCityActivity, sent with customerAdd. The store copy button also
     * copies customerAreaId into subCustomerAreaId, but receiveRegionId always needs its own pick
     * from the region tree.
     */
    private var subCustomerAreaId: String = ""
    private var customerAreaId: String = ""
    private var receiveRegionId: String = ""

    /**
     * Records which photo the next result belongs to: "1" licence, "2" door head, "3" store
     * interior, "4" ID front, "5" ID back. showBitmapAndUpload resets it to "" after every result.
     */
    private var uploadFlag: String = ""
    /**
     * Uploaded image URLs, set only in the upload success callbacks and cleared by the delete
     * buttons. An empty one is still sent to customerAdd as it is.
     */
    private var licenseImgUrl: String = ""
    private var doorHeadImgUrl: String = ""
    private var storeInternalImgUrl: String = ""
    private var idCardFrontImgUrl: String = ""
    private var idCardBackGroundImgUrl: String = ""

    /**
     * Sample photos shown in initData; onClick opens them full size through the same preview path
     * as uploaded photos.
     */
    private var licenseExampleUrl: String =
            "https://files.shop.example/attachment/app/%E8%90%A5%E4%B8%9A%E6%89%A7%E7%85%A7.jpg"
    private var doorHeadExampleUrl: String =
            "https://files.shop.example/attachment/app/%E9%97%A8%E5%A4%B4%E7%85%A7.png"
    private var lstoreInternalExampleUrl: String =
            "https://files.shop.example/attachment/app/%E5%BA%97%E5%86%85%E7%85%A7.png"

    private val customerPresenter = CustomerPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        toolbarStyle(0, title = "蓝鲸注册", isShowBack = true)
        initViews()
        initData()
        initListeners()
    }

    private fun initViews() {
        customerPresenter.attachView(this)
        // Enables input filters on all form fields; onClick applies them again on every click.
        initFilterEt(true)
    }

    private fun initData() {
        PUBLIC_IMAGE_LOADER.showImage(this, license_img_example, licenseExampleUrl, -1, -1)
        PUBLIC_IMAGE_LOADER.showImage(this, door_head_example, doorHeadExampleUrl, -1, -1)
        PUBLIC_IMAGE_LOADER.showImage(this, store_internal_example, lstoreInternalExampleUrl, -1, -1)
    }

    private fun initListeners() {
        customer_commit.setOnClickListener {

            // Submission needs the protocol checkbox. Without it, a hint explains the steps and no
            // request is sent.
            if (!aqis_agree_protocol.isIsCheck) {
                createHintDialog(
                    this,
                    msg = "请先阅读《蓝鲸平台服务协议》，并在同意协议文件内容之后，勾选“我已阅读并同意《蓝鲸平台服务协议》”，再点击“提交”按钮提交信息进行注册！"
                )
                return@setOnClickListener
            }
            // Arguments go in blocks. First come the customer's name, contact, mobile, phone,
            // address and area code, then the same six for the store. Next are the literal "0" and
            // the receiver's four values plus region code, then the user's mobile and the business
            // area, and finally the five image URLs. No field other than the checkbox is checked
            // here before sending.
            customerPresenter.customerAdd(
                "https://api.shop.example/customerManager/add/",
                customer_name.editText.text.toString(),
                customer_contact_name.editText.text.toString(),
                customer_mobile_phone.editText.text.toString(),
                customer_telephone.editText.text.toString(),
                customer_address1.editText.text.toString(),
                customerAreaId,

                sub_customer_name.editText.text.toString(),
                sub_customer_contact_name.editText.text.toString(),
                sub_customer_mobile_phone.editText.text.toString(),
                sub_customer_telephone.editText.text.toString(),
                sub_customer_address1.editText.text.toString(),
                subCustomerAreaId,

                "0",
                receiver_name.editText.text.toString(),
                receive_mobile_phone.editText.text.toString(),
                receive_telephone.editText.text.toString(),
                receive_address1.editText.text.toString(),
                receiveRegionId,

                customer_user_mobile_phone.editText.text.toString(),
                receive_business_area.text.toString(),

                licenseImgUrl,
                doorHeadImgUrl,
                storeInternalImgUrl,
                idCardFrontImgUrl,
                idCardBackGroundImgUrl
            )
        }

        // Copies the customer block into the store block, including the picked area text, and
        // moves the cursor to the end of the copied address.
        sub_customer_info.setOnClickListener {
            sub_customer_name.editText.requestFocus()
            sub_customer_name.editText.setText(customer_name.editText.text.toString())
            sub_customer_contact_name.editText.requestFocus()
            sub_customer_contact_name.editText.setText(
                customer_contact_name.editText.text.toString())
            sub_customer_mobile_phone.editText.requestFocus()
            sub_customer_mobile_phone.editText.setText(
                customer_mobile_phone.editText.text.toString())
            sub_customer_telephone.editText.requestFocus()
            sub_customer_telephone.editText.setText(customer_telephone.editText.text.toString())
            sub_customer_address1.editText.requestFocus()
            sub_customer_address1.editText.setText(customer_address1.editText.text.toString())
            sub_customer_address.text = customer_address.text.toString()
            //移动光标到最后一位
            sub_customer_address1.editText.setSelection(sub_customer_address1.editText.text.length)
            // Copies the area code too, so customerAdd gets the customer's area for the store
            // until the store area is picked again.
            subCustomerAreaId = customerAreaId

        }

        // Copies the store's contact, phones and address into the receiver fields. The region
        // label and receiveRegionId are not copied, because they come from a different tree
        // (/tree/region/ instead of /tree/area/).
        receiver_info_name.setOnClickListener {
            receiver_name.editText.requestFocus()
            receiver_name.editText.setText(sub_customer_contact_name.editText.text.toString())
            receive_mobile_phone.editText.requestFocus()
            receive_mobile_phone.editText.setText(
                sub_customer_mobile_phone.editText.text.toString())
            receive_telephone.editText.requestFocus()
            receive_telephone.editText.setText(sub_customer_telephone.editText.text.toString())
            receive_address1.editText.requestFocus()
            receive_address1.editText.setText(sub_customer_address1.editText.text.toString())
            receive_address1.editText.setSelection(sub_customer_address1.editText.text.length)

        }

        // Request code 0 matches the customer-area branch of onActivityResult; the store and
        // receiver pickers below use 1 and 2.
        customer_address.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("provinceCityUrl", "https://api.shop.example/tree/area/")
            jumpNewPageForResult(this, ProvinceCityActivity::class.java, bundle, 0)
        }

        sub_customer_address.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("provinceCityUrl", "https://api.shop.example/tree/area/")
            jumpNewPageForResult(this, ProvinceCityActivity::class.java, bundle, 1)
        }

        receive_address.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("provinceCityUrl", "https://api.shop.example/tree/region/")
            jumpNewPageForResult(this, ProvinceCityActivity::class.java, bundle, 2)
        }

        // Each upload button records its target before the chooser opens, and the result handler
        // reads uploadFlag to route the picture.
        license_img_upload.setOnClickListener {
            uploadFlag = "1"
            showPhotoDialog()
        }

        door_head_upload.setOnClickListener {
            uploadFlag = "2"
            showPhotoDialog()
        }

        store_internal_upload.setOnClickListener {
            uploadFlag = "3"
            showPhotoDialog()
        }

        id_card_upload_portrait.setOnClickListener {
            uploadFlag = "4"
            showPhotoDialog()
        }

        id_card_upload_national.setOnClickListener {
            uploadFlag = "5"
            showPhotoDialog()
        }

        // Deleting clears the URL so it is not submitted, hides the progress group and brings back
        // the upload prompt.
        photo_delet.setOnClickListener {
            licenseImgUrl = ""
            group_license.visibility = View.GONE
            license_upload_ll.visibility = View.VISIBLE
            license_show_rl.visibility = View.GONE
        }

        door_head_delet.setOnClickListener {
            doorHeadImgUrl = ""
            group_door.visibility = View.GONE
            door_head_upload_ll.visibility = View.VISIBLE
            door_head_show_rl.visibility = View.GONE

        }

        store_internal_delet.setOnClickListener {
            storeInternalImgUrl = ""
            group_store.visibility = View.GONE
            store_internal_upload_ll.visibility = View.VISIBLE
            store_internal_show_rl.visibility = View.GONE

        }

        // The ID card sides put their placeholder image back instead of switching layouts, then
        // checkIdCardDescription updates the shared hint.
        id_card_upload_portrait_delet.setOnClickListener {
            idCardFrontImgUrl = ""
            group_id_card_front.visibility = View.GONE
            id_card_upload_portrait.setImageResource(R.mipmap.id_card_upload_portrait)
            id_card_upload_portrait_delet.visibility = View.GONE
            checkIdCardDescription()
        }

        id_card_upload_national_delet.setOnClickListener {
            idCardBackGroundImgUrl = ""
            group_id_card_back.visibility = View.GONE
            id_card_upload_national.setImageResource(R.mipmap.id_card_upload_national)
            id_card_upload_national_delet.visibility = View.GONE
            checkIdCardDescription()
        }

        //商圈面积限制长度
        editLengthListener(receive_business_area, "999999")

        customer_info_help.setOnClickListener(this)
        customer_supplier_help.setOnClickListener(this)
        customer_user_help.setOnClickListener(this)
        license_img_show.setOnClickListener(this)
        door_head_show.setOnClickListener(this)
        store_internal_show.setOnClickListener(this)
        license_img_example.setOnClickListener(this)
        door_head_example.setOnClickListener(this)
        store_internal_example.setOnClickListener(this)

        tv_protocol.setOnClickListener {
            // Opens the protocol URL stored in shared preferences under registrationProtocol; if
            // nothing is stored, an empty string is passed.
            gotoWebviewActivity(this, getSharedPreString("registrationProtocol",""))
        }
    }

    /**
     * Handles the help buttons, photo previews and sample images. Help buttons show their hint and
     * return. Image views pick a URL, and an empty one, such as a photo not yet uploaded, opens
     * nothing.
     */
    override fun onClick(v: View?) {
        // 重新设置输入过滤
        initFilterEt(false)
        initFilterEt(true)

        // The null check comes after the filter reset, so the reset runs even for a null view.
        if (v == null) {
            return
        }

        // Stays empty for ids that open no image; the else branch returns before it is used.
        var imageUrl = ""
        when (v.id) {
            R.id.customer_info_help -> {
                createHintDialog(
                    this,
                    msg = "“客户信息”是指您公司的信息，如果有多个分店，这里应填写总部的公司信息。如果只有一个店，可以填写本店信息。"
                )
                return
            }

            R.id.customer_supplier_help -> {
                createHintDialog(
                    this,
                    msg = "“门店”是指您公司的分店信息，在注册时可以同时增加一个门店信息。如果您的公司只有一个分店，也必须填写“门店”信息（可以“复制”客户信息）。如果有多个分店，可以在注册后登录蓝鲸APP，增加更多分店信息。"
                )
                return
            }

            R.id.customer_user_help -> {
                createHintDialog(
                    this,
                    msg = "“用户”是指要使用蓝鲸APP或PC端的人，需要录入其手机号，审核通过后，会给这个手机发送登录密码。此后可以用手机号和密码登录蓝鲸APP或PC端。"
                )
                return
            }

            R.id.license_img_show -> {
                imageUrl = licenseImgUrl
            }
            R.id.door_head_show -> {
                imageUrl = doorHeadImgUrl
            }

            R.id.store_internal_show -> {
                imageUrl = storeInternalImgUrl
            }

            R.id.license_img_example -> {
                imageUrl = licenseExampleUrl
            }
            R.id.door_head_example -> {
                imageUrl = doorHeadExampleUrl
            }

            R.id.store_internal_example -> {
                imageUrl = lstoreInternalExampleUrl
            }

            else -> return
        }

        if (imageUrl.isNotEmpty()) {
            val bundle = Bundle()
            // Adds an OSS image-processing query that asks for a copy scaled to fit within a width
            // of 820 px.
            bundle.putString("imageUrl", "${imageUrl}?x-oss-process=image/resize,m_lfit,w_820")
            jumpNewPage(this, WebviewStretchActivity::class.java, bundle)
        }

    }

    /**
     * A two-option chooser: the first button leads to the camera path, the second to the album
     * path.
     */
    private fun showPhotoDialog() {
        createCartDialog(
            this,
            "拍照",
            "从相册选择照片",
            View.OnClickListener {
                checkCameraPermission()
            },
            View.OnClickListener {
                checkPhotoPermission()
            }
        )
    }

    /**
     * The album needs storage write permission. On denial a toast is shown and uploadFlag stays as
     * set.
     */
    private fun checkPhotoPermission() {
        checkPermission(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object :
                PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    openPhoto(this@RegisterActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }
            })
    }

    /**
     * The camera needs camera and storage permissions. The Uri that openCamera returns is kept in
     * imageUri for result 11.
     */
    private fun checkCameraPermission() {
        checkPermission(
            this,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object :
                PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    imageUri = openCamera(this@RegisterActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }
            })
    }

    /**
     * Area results need data. Each one stores the code and name and clears the detail address,
     * which belonged to the old area. Exceptions thrown along the photo path below, such as the
     * one for a null Uri, are printed and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                0 -> {
                    val customerAreaName = data.getStringExtra("provinceCityName")
                    // A result without provinceCityCode throws NullPointerException here, outside
                    // the try below.
                    customerAreaId = data.getStringExtra("provinceCityCode") ?: throw NullPointerException()

                    customer_address.text = customerAreaName
                    customer_address1.editText.setText("")
                }

                1 -> {
                    val subCustomerAreaName = data.getStringExtra("provinceCityName")
                    subCustomerAreaId =
                        data.getStringExtra("provinceCityCode") ?: throw NullPointerException()
                    sub_customer_address.text = subCustomerAreaName
                    sub_customer_address1.editText.setText("")

                }
                2 -> {
                    val receiveAreaName = data.getStringExtra("provinceCityName")
                    receiveRegionId =
                        data.getStringExtra("provinceCityCode") ?: throw NullPointerException()
                    receive_address.text = receiveAreaName
                    receive_address1.editText.setText("")

                }
            }
        }

        // 11: camera result, 10: album result
        try {
            // Camera result 11 uses the Uri saved in checkCameraPermission, while album result 10
            // takes its Uri from data.
            if (requestCode == 11) {
                showImgAndUpload(imageUri)
            } else if (requestCode == 10 && data != null) {
                showImgAndUpload(data.data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null Uri throws here, and onActivityResult catches it.
     */
    private fun showImgAndUpload(imageUri: Uri?) {
        val bitmap = compressBitmap(imageUri ?: throw NullPointerException(), this)
        showBitmapAndUpload(bitmap, imageUri)
    }

    /**
     * The shared ID hint shows only while neither side has a photo, that is, while both delete
     * buttons are hidden.
     */
    private fun checkIdCardDescription() {
        if (id_card_upload_portrait_delet.visibility == View.VISIBLE || id_card_upload_national_delet.visibility == View.VISIBLE) {
            id_card_description.visibility = View.GONE
        } else {
            id_card_description.visibility = View.VISIBLE
        }
    }

    /**
     * A null bitmap, or one that fails checkBitmapSize against 1024 * 100 = 102400, uploads
     * nothing. Otherwise the branch for uploadFlag shows its progress group, starts the OSS upload
     * and shows the local bitmap at once. The URL field is set only when the upload reports
     * success, so a submit before then sends an empty URL for that photo.
     */
    private fun showBitmapAndUpload(bitmap: Bitmap?, imageUri: Uri?) {
        bitmap?.let {
            if (!checkBitmapSize(
                    bitmap,
                    1024 * 100
                )
            ) {
                uploadFlag = ""
                return
            }

            // "5", and any value other than "1" to "4" including "", falls into the final ID-back
            // branch.
            if ("1" == uploadFlag) {
                group_license.visibility = View.VISIBLE
                // The upload reads the picture from the Uri, not from the compressed bitmap, and
                // uses the ossCustomerUploadPath key.
                upLoadOssImage(
                    imageUri ?: throw NullPointerException(),
                    this,
                    "ossCustomerUploadPath",
                    object : ImgUploadCallback {
                        override fun onUploadSuccess(imageUrl: String) {
                            licenseImgUrl = imageUrl
                            uploadSuccess(pb_license, group_license)
                        }

                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            // Progress arrives as a Double and is truncated to Int for the bar, so
                            // 45.9 shows as 45.
                            uploadProgress(pb_license, progress.toInt())
                        }
                    })
                photo_delet.visibility = View.VISIBLE
                license_upload_ll.visibility = View.GONE
                license_show_rl.visibility = View.VISIBLE
                license_img_show.setImageBitmap(bitmap)

            } else if ("2" == uploadFlag) {
                group_door.visibility = View.VISIBLE
                upLoadOssImage(
                    imageUri ?: throw NullPointerException(),
                    this,
                    "ossCustomerUploadPath",
                    object : ImgUploadCallback {
                        override fun onUploadSuccess(imageUrl: String) {
                            doorHeadImgUrl = imageUrl
                            uploadSuccess(pb_door, group_door)
                        }

                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            uploadProgress(pb_door, progress.toInt())
                        }
                    })
                door_head_delet.visibility = View.VISIBLE
                door_head_upload_ll.visibility = View.GONE
                door_head_show_rl.visibility = View.VISIBLE
                door_head_show.setImageBitmap(bitmap)

            } else if (uploadFlag == "3") {
                group_store.visibility = View.VISIBLE
                upLoadOssImage(
                    imageUri ?: throw NullPointerException(),
                    this,
                    "ossCustomerUploadPath",
                    object : ImgUploadCallback {
                        override fun onUploadSuccess(imageUrl: String) {
                            storeInternalImgUrl = imageUrl
                            uploadSuccess(pb_store, group_store)
                        }

                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            uploadProgress(pb_store, progress.toInt())
                        }
                    })
                store_internal_delet.visibility = View.VISIBLE
                store_internal_upload_ll.visibility = View.GONE
                store_internal_show_rl.visibility = View.VISIBLE
                store_internal_show.setImageBitmap(bitmap)

            } else if (uploadFlag == "4") {
                group_id_card_front.visibility = View.VISIBLE
                upLoadOssImage(
                    imageUri ?: throw NullPointerException(),
                    this,
                    "ossCustomerUploadPath",
                    object : ImgUploadCallback {
                        override fun onUploadSuccess(imageUrl: String) {
                            idCardFrontImgUrl = imageUrl
                            uploadSuccess(pb_id_card_front, group_id_card_front)
                        }

                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            uploadProgress(pb_id_card_front, progress.toInt())

                        }
                    })
                id_card_upload_portrait.setImageBitmap(bitmap)
                id_card_upload_portrait_delet.visibility = View.VISIBLE
                checkIdCardDescription()
            } else {
                group_id_card_back.visibility = View.VISIBLE
                upLoadOssImage(
                    imageUri ?: throw NullPointerException(),
                    this,
                    "ossCustomerUploadPath",
                    object : ImgUploadCallback {
                        override fun onUploadSuccess(imageUrl: String) {
                            idCardBackGroundImgUrl = imageUrl
                            uploadSuccess(pb_id_card_back, group_id_card_back)
                        }

                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            uploadProgress(pb_id_card_back, progress.toInt())

                        }
                    })
                id_card_upload_national.setImageBitmap(bitmap)
                id_card_upload_national_delet.visibility = View.VISIBLE
                checkIdCardDescription()
            }
        }

        // Cleared after every result, whether or not an upload started.
        uploadFlag = ""

    }

    /**
     * However the success dialog is dismissed, the page is left through clickBack.
     */
    override fun customerAddSuccess() {
        createHintDialog(
            this,
            "提交成功！",
            "待审核通过后，会以短信形式把密码发送到您的手机上。可能会有蓝鲸工作人员电话联系您，请注意接听。",
            DialogInterface.OnDismissListener {
                clickBack()
            }
        )
    }

    /**
     * Calls initFilterEditText on all sixteen text inputs with the same isEdit value: five
     * customer fields, five store fields, four receiver fields, the business area and the user
     * mobile.
     */
    private fun initFilterEt(isEdit: Boolean) {
        initFilterEditText(customer_name.editText, isEdit)
        initFilterEditText(customer_contact_name.editText, isEdit)
        initFilterEditText(customer_mobile_phone.editText, isEdit)
        initFilterEditText(customer_telephone.editText, isEdit)
        initFilterEditText(customer_address1.editText, isEdit)


        initFilterEditText(sub_customer_name.editText, isEdit)
        initFilterEditText(sub_customer_contact_name.editText, isEdit)
        initFilterEditText(sub_customer_mobile_phone.editText, isEdit)
        initFilterEditText(sub_customer_telephone.editText, isEdit)
        initFilterEditText(sub_customer_address1.editText, isEdit)

        initFilterEditText(receiver_name.editText, isEdit)
        initFilterEditText(receive_mobile_phone.editText, isEdit)
        initFilterEditText(receive_telephone.editText, isEdit)
        initFilterEditText(receive_address1.editText, isEdit)
        initFilterEditText(receive_business_area, isEdit)

        initFilterEditText(customer_user_mobile_phone.editText, isEdit)
    }

}
