/*
 * Runs a merchant registration form that collects a phone number, an SMS code, the store name, a
 * contact, a region, an address and three store photos, then submits them through
 * customerPresenter.customerRegister. The SMS path is getImageCode: it fetches a base64 PNG
 * captcha and shows it in a dialog, and a successful send starts a 60-step countdown on
 * mMsgHandler that re-enables the code button when it ends. Photo picking sets uploadFlag before
 * the camera or gallery opens, so that onActivityResult, through showImgAndUpload and
 * showBitmapAndUpload, knows which of the three slots to fill. Each upload's success callback
 * stores the returned URL in the matching field. The submit handler checks fields in a fixed
 * order, reports only the first problem, and treats a visible progress group as an upload still
 * running.
 */
package com.erp.ccb.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.erp.ccb.CustomerPresenter
import com.velvevo.erp.ccb.CustomerView
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.closeKeyboard
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.activity.mine.customer.ProvinceCityActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkBitmapSize
import com.erp.ccb.util.checkPermissionDialog
import com.erp.ccb.util.compressBitmap
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.createHintDialog
import com.erp.ccb.util.createMessageCaptachaDialog
import com.erp.ccb.util.openCamera
import com.erp.ccb.util.openPhoto
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.util.uploadProgress
import com.erp.ccb.util.uploadSuccess
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_register2.*

import java.util.Base64

class Register2Activity : BaseActivity(), CustomerView {

    /**
     * Attached to this view in onCreate and used for the captcha request, sending the SMS code and
     * the final registration.
     */
    val customerPresenter = CustomerPresenter()

    /**
     * Region code taken from the request-code-2 result in onActivityResult; while it is empty,
     * submit stops at the region check.
     */
    var receiveRegionId = ""

    /**
     * Edit fields whose focus clearFocus drops; initGravity fills it, and customer_address is
     * added after the shared gravity loop so it can get its own gravity.
     */
    private var mList = arrayListOf<VelveVoEditText>()

    private lateinit var mMsgHandler: Handler
    /**
     * Seconds shown on the code button; the handler decrements it on each tick and resets it to 60
     * when it reaches 0.
     */
    private var mMsgCountDown = 60
    /**
     * Gate for the countdown: the handler ignores messages while this is false, and onDestroy
     * clears it.
     */
    var mHandlerWork = false

    /**
     * "1", "2" or "3" selects the licence, door-head or store-interior slot in
     * showBitmapAndUpload; it is reset to empty after every call there.
     */
    private var uploadFlag = ""
    /**
     * Each URL stays empty until that slot's upload succeeds and is emptied again by its delete
     * button; submit requires all three to be non-empty.
     */
    var licenseImgUrl = ""
    var doorHeadImgUrl = ""
    var storeInternalImgUrl = ""
    /**
     * Sample images shown in the example thumbnails, which open enlarged when tapped.
     */
    private var licenseExampleUrl =
        "https://oss.shop.example/attachment/xyapp/%E8%90%A5%E4%B8%9A%E6%89%A7%E7%85%A7.jpg"
    private var doorHeadExampleUrl =
        "https://oss.shop.example/attachment/xyapp/%E9%97%A8%E5%A4%B4%E7%85%A7.png"
    private var lstoreInternalExampleUrl =
        "https://oss.shop.example/attachment/xyapp/%E5%BA%97%E5%86%85%E7%85%A7.png"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register2)
        toolbarStyle(0, "小红马注册", null, null, null, true)
        initGravity()
        initData()
        initListener()
        customerPresenter.attachView(this)

        setIS_AUTO_HIDE_SOFT_INPUT(false)
        // Each message, while mHandlerWork is true, shows the remaining seconds and posts the next
        // tick 1000 ms later. For example, the first message arrives immediately and shows 60s,
        // then 59s a second later, and so on down to 1s. The tick after that finds 0, restores the
        // button and resets the counter, about 60 seconds after the send.
        mMsgHandler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Delayed ticks can still be queued when the activity is gone, so they must not
                // touch its views.
                if (isDestroyed) {
                    return
                }
                if (mHandlerWork) {
                    if (mMsgCountDown == 0) {
                        tv_customer_mobile_code.isEnabled = true
                        tv_customer_mobile_code.text = "重新获取"
                        mMsgCountDown = 60
                        mHandlerWork = false
                    } else {
                        tv_customer_mobile_code.text = "${mMsgCountDown}s后重新获取"
                        mMsgCountDown--
                        sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }
        }
    }

    /**
     * Aligns the text of the five single-line fields to the end edge and centres it vertically.
     */
    private fun initGravity() {
        mList.add(customer_mobile_phone)
        mList.add(customer_mobile_code)
        mList.add(customer_name)
        mList.add(customer_contact_name)
        mList.add(rl_service_manager_name)
        mList.forEach {
            it.editText.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        mList.add(customer_address)
        // The address field also gets TOP here; afterTextChanged replaces this gravity whenever
        // its text changes.
        customer_address.editText.gravity = Gravity.END or Gravity.CENTER_VERTICAL or Gravity.TOP
    }

    /**
     * Loads the three sample images into their example views when the page opens.
     */
    private fun initData() {
        PUBLIC_IMAGE_LOADER.showImage(
            this@Register2Activity,
            license_img_example,
            licenseExampleUrl,
            -1,
            -1
        )
        PUBLIC_IMAGE_LOADER.showImage(
            this@Register2Activity,
            door_head_example,
            doorHeadExampleUrl,
            -1,
            -1
        )
        PUBLIC_IMAGE_LOADER.showImage(
            this@Register2Activity,
            store_internal_example,
            lstoreInternalExampleUrl,
            -1,
            -1
        )
    }

    /**
     * Requests a captcha that returns a PNG data string and an sn token. The image is decoded and
     * shown with createMessageCaptachaDialog, and the code the user enters is sent with the phone
     * and sn to request the SMS code.
     */
    fun getImageCode(phone: String) {
        customerPresenter.getMsgImageCode("https://appapi.shop.example/user/getCaptcha") { png, sn ->
            val pre = "data:image/png;base64,"
            // Removes the data-URL prefix so that only the base64 payload reaches the decoder; a
            // string without the prefix is decoded unchanged.
            val tmpPng = png.replace(pre, "")
            val bitmapArray = Base64.getDecoder().decode(tmpPng)
            val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
            createMessageCaptachaDialog(this@Register2Activity,
                bitmap, sn, customerPresenter) { code, sn, captachaDialog ->
                customerPresenter.customerRegisterCode1("https://appapi.shop.example/customerManager/sendRegisterCode/",
                    phone, sn, code,

                    {
                        // success
                        captachaDialog.dismiss()
                        // The button stays disabled until the countdown reaches 0;
                        // sendEmptyMessage delivers the first tick without delay.
                        tv_customer_mobile_code.isEnabled = false
                        mHandlerWork = true
                        mMsgHandler.sendEmptyMessage(0)
                    },

                    { errorMsg ->
                        createMsgDialog(this, "温馨提示", errorMsg, false, null, View.OnClickListener {
                            captachaDialog.dismiss()
                            // Once the error dialog is closed, a fresh captcha is requested for
                            // every error except an already-registered phone, which ends the retry
                            // loop.
                            if (!errorMsg.contains("当前手机号已被注册")) {
                                getImageCode(phone)
                            }
                        })
                    }
                )
            }
        }
    }

    private fun initListener() {
        // 获取短信验证码的Button
        tv_customer_mobile_code.setOnClickListener {
            val phone = customer_mobile_phone.editText.text.toString().trim()
            // With no phone number, only a hint is shown and no captcha is requested.
            if (phone.isEmpty()) {
                createHintDialog(this, "提示", "请先输入手机号码！")
            } else {
                getImageCode(phone)
            }
        }

        cl_customer_area.setOnClickListener {
            // 所在地区
            closeKeyboard(this)
            // 数据需要往下一级传，定义如下Bundle
            val bundle = Bundle()
            bundle.putString(
                "provinceCityUrl",
                "https://appapi.shop.example/tree/region/"
            )
            // Request code 2 matches the branch in onActivityResult that reads provinceCityName
            // and provinceCityCode.
            jumpNewPageForResult(
                this@Register2Activity,
                ProvinceCityActivity::class.java,
                bundle,
                2
            )
        }

        license_img_example.setOnClickListener {
            // 营业执照 示例
            gotoWebviewStretchActivity(licenseExampleUrl)
        }

        door_head_example.setOnClickListener {
            // 门头照 示例
            gotoWebviewStretchActivity(doorHeadExampleUrl)
        }

        store_internal_example.setOnClickListener {
            // 店内照 示例
            gotoWebviewStretchActivity(lstoreInternalExampleUrl)
        }

        // uploadFlag must be set before the dialog opens because the picked image arrives later in
        // onActivityResult, which uses the flag to choose the slot.
        license_img_upload.setOnClickListener {
            // 营业执照 上传照片
            uploadFlag = "1"
            clearFocus()
            showPhotoDialog()
        }

        door_head_upload.setOnClickListener {
            // 门头照 上传照片
            uploadFlag = "2"
            clearFocus()
            showPhotoDialog()
        }

        store_internal_upload.setOnClickListener {
            // 店内照 上传照片
            uploadFlag = "3"
            clearFocus()
            showPhotoDialog()
        }

        // gotoWebviewStretchActivity returns early on an empty URL, so tapping a preview before
        // its upload succeeds does nothing.
        license_img_show.setOnClickListener {
            // 营业执照 预览照片
            gotoWebviewStretchActivity(licenseImgUrl)
        }

        door_head_show.setOnClickListener {
            // 门头照 预览照片
            gotoWebviewStretchActivity(doorHeadImgUrl)
        }

        store_internal_show.setOnClickListener {
            // 店内照 预览照片
            gotoWebviewStretchActivity(storeInternalImgUrl)
        }

        // Hiding the progress group as well as clearing the URL means submit asks for a new upload
        // instead of reporting one as in progress.
        photo_delet.setOnClickListener {
            // 营业执照 删除照片
            licenseImgUrl = ""
            clearFocus()
            group_license.visibility = View.GONE
            license_upload_ll.visibility = View.VISIBLE
            license_show_rl.visibility = View.GONE
        }

        door_head_delet.setOnClickListener {
            // 门头照 删除照片
            doorHeadImgUrl = ""
            clearFocus()
            group_door.visibility = View.GONE
            door_head_upload_ll.visibility = View.VISIBLE
            door_head_show_rl.visibility = View.GONE
        }

        store_internal_delet.setOnClickListener {
            // 店内照 删除照片
            storeInternalImgUrl = ""
            clearFocus()
            group_store.visibility = View.GONE
            store_internal_upload_ll.visibility = View.VISIBLE
            store_internal_show_rl.visibility = View.GONE
        }

        tv_protocol.setOnClickListener {
            // 《小红马注册协议》
            gotoWebviewActivity(this@Register2Activity, getSharedPreString("registrationProtocol", ""))
        }

        tv_policy.setOnClickListener {
            // 《小红马隐私权相关政策》
            gotoWebviewActivity(
                this@Register2Activity,
                "https://mall.shop.example/privacy/privacy.html"
            )
        }

        // 提交
        customer_commit.setOnClickListener {
            closeKeyboard(this)
            val phone = customer_mobile_phone.editText.text.toString().trim()
            val code = customer_mobile_code.editText.text.toString().trim()
            val shopName = customer_name.editText.text.toString().trim()
            val contactName = customer_contact_name.editText.text.toString().trim()
            val address = customer_address.editText.text.toString().trim()
            val serviceManagerName = rl_service_manager_name.editText.text.toString().trim()

            // The first check that fails decides the message, and an empty message means every
            // check passed. For example, with a phone number entered but no SMS code, the code
            // message is shown whatever the other fields hold.
            var promptMessage = "请输入联系人姓名！"
            if (phone.isEmpty()) {
                promptMessage = "请输入手机号码！"
            } else if (code.isEmpty()) {
                promptMessage = "请输入手机验证码！"
            } else if (shopName.isEmpty()) {
                promptMessage = "请输入门店名称！"
            } else if (contactName.isEmpty() || shopName.isEmpty()) {
                promptMessage = "请输入联系人姓名！"
            } else if (receiveRegionId.isEmpty()) {
                promptMessage = "请选择门店地址！"
            } else if (address.isEmpty()) {
                promptMessage = "请输入详细地址！"
            } else if (group_license.visibility == View.VISIBLE) {
                promptMessage = "营业执照图片正在上传中，请稍后！"
            } else if (group_door.visibility == View.VISIBLE) {
                promptMessage = "门头照图片正在上传中，请稍后！"
            } else if (group_store.visibility == View.VISIBLE) {
                promptMessage = "店内照图片正在上传中，请稍后！"
            } else if (licenseImgUrl.isEmpty()) {
                promptMessage = "请上传营业执照图片！"
            } else if (doorHeadImgUrl.isEmpty()) {
                promptMessage = "请上传门头照图片！"
            } else if (storeInternalImgUrl.isEmpty()) {
                promptMessage = "请上传店内照图片！"
            } else if (!aqis_agree_protocol.isIsCheck) {
                promptMessage =
                    "请先阅读《小红马平台服务协议》《小红马隐私权相关政策》，并在同意协议文件内容之后，勾选“我已阅读并同意”，再点击“提交”按钮提交信息进行注册！"
            } else {
                promptMessage = ""
            }

            if (promptMessage.isNotEmpty()) {
                createHintDialog(this@Register2Activity, msg = promptMessage)
            } else {
                // An empty reply from the callback goes straight back with clickBack; a non-empty
                // reply is shown in a dialog, and clickBack runs when that dialog is dismissed.
                customerPresenter.customerRegister(
                    "https://appapi.shop.example/customerManager/register/",
                    false,
                    phone,
                    code,
                    shopName,
                    contactName,
                    address,
                    receiveRegionId,
                    licenseImgUrl,
                    doorHeadImgUrl,
                    storeInternalImgUrl,
                    serviceManagerName
                ) { registerPromptMessage ->
                    if (registerPromptMessage.isEmpty()) {
                        clickBack()
                    } else {
                        createHintDialog(
                            this@Register2Activity,
                            "提交成功！",
                            registerPromptMessage,
                            DialogInterface.OnDismissListener {
                                // 提交成功后返回
                                clickBack()
                            })
                    }
                }
            }
        }

        // 软键盘按键监控
        customer_address.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Returns true only for a KeyEvent with KEYCODE_ENTER, consuming it; an editor action
            // with a null event gives false and is not consumed.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 键盘ENTER按钮监控
                return event?.keyCode == KeyEvent.KEYCODE_ENTER
            }
        })

        customer_address.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Shows the field's imageView only when there is text. Multi-line text is centred
            // vertically, and a single line is right-aligned.
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(customer_address.editText.text.toString())) {
                    customer_address.imageView.visibility = View.INVISIBLE
                } else {
                    customer_address.imageView.visibility = View.VISIBLE
                }

                if (customer_address.editText.lineCount > 1) {
                    customer_address.editText.gravity = Gravity.CENTER_VERTICAL
                } else {
                    customer_address.editText.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                }
            }
        })
    }

    /**
     * Opens an image full-screen. The x-oss-process query asks the image service for a copy scaled
     * to fit a width of 820.
     */
    private fun gotoWebviewStretchActivity(imageUrl: String) {
        if (imageUrl.isEmpty()) {
            return
        }
        // WebviewStretchActivity 显示图片
        // 数据需要往下一级传，定义如下Bundle
        val bundle = Bundle()
        bundle.putString("imageUrl", "$imageUrl?x-oss-process=image/resize,m_lfit,w_820")
        jumpNewPage(
            this@Register2Activity,
            WebviewStretchActivity::class.java,
            bundle
        )
    }

    /**
     * Both choices first go through checkPermissionDialog with their permission and message, and
     * only then call checkCameraPermission or checkPhotoPermission.
     */
    private fun showPhotoDialog() {
        createCartDialog(
            this@Register2Activity,
            "拍照",
            "从相册选择照片",
            View.OnClickListener {
                checkPermissionDialog(
                    this@Register2Activity,
                    Manifest.permission.CAMERA,
                    "拍照上传照片，需要开启您的相机权限和存储权限。"
                ) { checkCameraPermission() }
            },
            View.OnClickListener {
                checkPermissionDialog(
                    this@Register2Activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "从相册选择照片，需要开启您的存储权限。"
                ) { checkPhotoPermission() }
            })
    }

    /**
     * Asks for storage permission, then opens the gallery; onActivityResult treats request code 10
     * as the gallery result, and a denial only shows a toast.
     */
    fun checkPhotoPermission() {
        // 检测权限，并申请获取权限
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        checkPermission(this@Register2Activity, permissions, object : PermissionCallback() {
            override fun onGranted() {
                super.onGranted()
                openPhoto(this@Register2Activity)
            }

            override fun onDenied(result: Int) {
                super.onDenied(result)
                showToast("未授予图片权限")
            }
        })
    }

    /**
     * Set by openCamera so that the request-code-11 result can find the photo, because that branch
     * reads this field and not the returned Intent.
     */
    private var imageUri: Uri? = null

    /**
     * The camera path needs both camera and storage permission before openCamera runs.
     */
    fun checkCameraPermission() {
        // 检测权限，并申请获取权限
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        checkPermission(this@Register2Activity, permissions, object : PermissionCallback() {
            override fun onGranted() {
                super.onGranted()
                imageUri = openCamera(this@Register2Activity)
            }

            override fun onDenied(result: Int) {
                super.onDenied(result)
                showToast("未授予图片权限")
            }
        })
    }

    /**
     * Region results need a non-null Intent, whereas the request-11 camera branch runs even when
     * data is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 如果onActivityResult的返回值带回了数据
        if (data != null) {
            // 得到从上一个页面传回的数据
            if (requestCode == 2) {
                val provinceCityName =
                    data.getStringExtra("provinceCityName")
                val provinceCityCode =
                    data.getStringExtra("provinceCityCode")
                // 所选地区的编码
                receiveRegionId = provinceCityCode!!
                // 所在地址
                tv_customer_area.text = provinceCityName

                // The detailed address is cleared so that text typed for the previous region is
                // not submitted with the new one.
                customer_address.editText.setText("")
            }
        }

        when (requestCode) {
            // 相册选择
            10 -> try {
                if (data != null) {
                    val uri = data.data!!
                    showImgAndUpload(uri)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // 拍照
            11 -> try {
                // imageUri is the value openCamera returned; if it is null, the !! in
                // showImgAndUpload throws and is caught here.
                showImgAndUpload(imageUri)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            else -> {}
        }
    }

    /**
     * The compressed bitmap is used for the size check and the preview, while the upload is given
     * the original URI.
     */
    private fun showImgAndUpload(imageUri: Uri?) {
        showBitmapAndUpload(compressBitmap(imageUri!!, this@Register2Activity), imageUri)
    }

    private fun showBitmapAndUpload(bitmap: Bitmap?, imageUri: Uri) {
        // Nothing is shown or uploaded unless the bitmap is non-null and passes checkBitmapSize;
        // in that case the slot keeps its previous state.
        if (bitmap != null && checkBitmapSize(bitmap, 102400)) {
            // Setting group_license visible before the upload starts makes submit report an upload
            // in progress; the success callback stores the URL and passes the group and progress
            // bar to uploadSuccess.
            when(uploadFlag) {
                "1" -> {
                    // 营业执照 上传照片
                    group_license.visibility = View.VISIBLE
                    upLoadOssImage(imageUri, this@Register2Activity, "ossCustomerUploadPath", object : ImgUploadCallback{
                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            // The progress value is truncated to an Int before it reaches the
                            // progress bar.
                            uploadProgress(pb_license, progress.toInt())
                        }

                        override fun onUploadSuccess(imageUrl: String) {
                            licenseImgUrl = imageUrl
                            uploadSuccess(pb_license, group_license)
                        }
                    })
                    photo_delet.visibility = View.VISIBLE
                    license_upload_ll.visibility = View.GONE
                    license_show_rl.visibility = View.VISIBLE
                    license_img_show.setImageBitmap(bitmap)
                }
                "2" -> {
                    // 门头照 上传照片
                    group_door.visibility = View.VISIBLE
                    // The door-head slot follows the same steps as the licence slot, with its own
                    // progress bar, group and URL field.
                    upLoadOssImage(imageUri, this@Register2Activity, "ossCustomerUploadPath", object : ImgUploadCallback{
                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            uploadProgress(pb_door, progress.toInt())
                        }

                        override fun onUploadSuccess(imageUrl: String) {
                            doorHeadImgUrl = imageUrl
                            uploadSuccess(pb_door, group_door)
                        }
                    })
                    door_head_delet.visibility = View.VISIBLE
                    door_head_upload_ll.visibility = View.GONE
                    door_head_show_rl.visibility = View.VISIBLE
                    door_head_show.setImageBitmap(bitmap)
                }
                "3" -> {
                    // 店内照 上传照片
                    group_store.visibility = View.VISIBLE
                    // The store-interior slot follows the same steps, filling storeInternalImgUrl
                    // on success.
                    upLoadOssImage(imageUri, this@Register2Activity, "ossCustomerUploadPath", object : ImgUploadCallback{
                        override fun onProgressCallback(progress: Double) {
                            super.onProgressCallback(progress)
                            uploadProgress(pb_store, progress.toInt())
                        }

                        override fun onUploadSuccess(imageUrl: String) {
                            storeInternalImgUrl = imageUrl
                            uploadSuccess(pb_store, group_store)
                        }
                    })
                    store_internal_delet.visibility = View.VISIBLE
                    store_internal_upload_ll.visibility = View.GONE
                    store_internal_show_rl.visibility = View.VISIBLE
                    store_internal_show.setImageBitmap(bitmap)
                }
            }
        }
        // Cleared so that a later result arriving without a new upload tap fills no slot.
        uploadFlag = ""
    }

    /**
     * Stops the countdown and drops pending ticks so that none run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandlerWork = false
        mMsgHandler.removeMessages(0)
    }

    /**
     * Drops focus from every field in mList; it runs before the photo dialog opens and whenever a
     * photo is deleted.
     */
    private fun clearFocus() {
        mList.forEach {
            it.editText.clearFocus()
        }
    }
}
