/*
 * Shows one bank-transfer recharge record and lets the user submit a new one or edit an existing
 * one, with the voucher photo uploaded to OSS. The "from" extra picks the mode:
 * "RechargeSelectActivity" starts a new submission, and "RechargeHistoryActivity" shows a saved
 * record as read-only until the toolbar's edit toggle is used. RechargePresenter loads the detail
 * into rechargeDetailSuccess and reports a commit through rechargeCommitSuccess. Photo and
 * bank-card pages return through onActivityResult, which fills imageUrl, bankId and the three
 * transfer fields that the commit button then sends.
 */
package com.erp.ccb.activity.mine.recharge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.bumptech.glide.Glide
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.activity.mine.bank.BankEditAddActivity
import com.erp.ccb.activity.mine.bank.BankListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkPermissionDialog
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.compressBitmap
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.openCamera
import com.erp.ccb.util.openPhoto
import com.erp.ccb.util.setHeight
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.view.BankCardTextWatcher
import com.belteno.ccb.R

import java.io.File

/**
 * Implements RechargeView, so the presenter attached in doTimeTask calls back into
 * rechargeDetailSuccess and rechargeCommitSuccess on this instance.
 */
class RechargeApplyActivity:BaseActivity(),RechargeView {
    private val rechargePresenter = RechargePresenter()
    private var rechargeMoney = ""
    /**
     * Used only as the toolbar title in onCreate.
     */
    private var rechargeTitle = "线下转账"
    private var from = "" //从哪个页面过来
    private var isEdit = false //是否存编辑状态
    /**
     * Remote voucher URL. It is set by a finished upload or by the loaded record, sent on commit,
     * and opened full-size when the preview is tapped. It stays empty while an upload is still
     * running.
     */
    private var imageUrl = "" //图片路径
    /**
     * Holds the Uri returned by openCamera so branch 11 of onActivityResult can read the capture,
     * because that branch ignores the result Intent.
     */
    private var imageUri: Uri? = null
    private var rechargeId = "" //转账记录码
    private var tempFile: File? = null
    /**
     * Read only by branch 13 of onActivityResult, which turns it into a Uri for display and
     * upload.
     */
    var showFile: File? = null //相机拍照的文件
    /**
     * Empty when the record has no linked card. The edit toggle uses this to decide whether the
     * fields are typed in or the card is changed through the bank list.
     */
    var bankId:String = "" //银行卡id
    /**
     * Passed to BankListActivity and refreshed from its result, so the default-card badge follows
     * the last chosen card.
     */
    private var isShowDefault = false //是否默认用卡

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_apply)
        // The "编辑" toolbar text is the edit toggle wired in initListeners. checkStatus then shows
        // or hides it according to the mode.
        toolbarStyle(1, rechargeTitle, "编辑", null, null,true)
        setHeight(this@RechargeApplyActivity,1,2,findViewById(R.id.recharge_photo_show))
        initData()
        initListeners()
    }

    private fun initData() {
        // The launching Intent must carry "from". A missing extra makes the !! throw before any
        // view is set up.
        from = intent.getStringExtra("from")!!
        checkStatus()
    }

    /**
     * 判断界面显示情况
     * RechargeSelectActivity:从选择充值进入查看
     * RechargeHistoryActivity:从转账记录查看
     */
    private fun checkStatus() {
        // Any other "from" value matches no branch, so the views keep their layout defaults.
        when (from){
            "RechargeSelectActivity" -> {
                // A new submission starts with the picker slot visible and the delete mark shown.
                photoCamera()
                // The amount comes from the previous page and is required here. Commit sends it as
                // given, and formatMoney only affects what is displayed.
                rechargeMoney = intent.getStringExtra("recharge_money")!!
                findViewById<TextView>(R.id.recharge_money).text = formatMoney(this,rechargeMoney)
                findViewById<ImageView>(R.id.recharge_photo_delet).visibility = View.VISIBLE //显示图片删除标志
                findViewById<TextView>(R.id.toolbar_text).visibility = View.GONE //去除旁边编辑功能
                findViewById<Button>(R.id.recharge_commit).visibility = View.VISIBLE //显示提交按钮
            }
            "RechargeHistoryActivity" -> {
                // History mode starts on the preview slot, and the voucher image is filled in
                // later by rechargeDetailSuccess.
                photoShow()
                rechargeId = intent.getStringExtra("RECHARGE_ID")!!
                val isShowEdit = intent.getBooleanExtra("IS_SHOW_EDIT",false)
                // Saved records open read-only. bankSetVisible re-enables these fields only in
                // edit mode, and only when no card is linked.
                findViewById<EditText>(R.id.recharge_transfer_name).isEnabled = false
                findViewById<EditText>(R.id.recharge_transfer_bank).isEnabled = false
                findViewById<EditText>(R.id.recharge_transfer_phone).isEnabled = false
                findViewById<ImageView>(R.id.recharge_photo_delet).visibility = View.GONE //隐藏图片删除标志
                if (isShowEdit){
                    findViewById<TextView>(R.id.toolbar_text).visibility = View.VISIBLE //显示旁边编辑功能
                }else{
                    findViewById<TextView>(R.id.toolbar_text).visibility = View.GONE //去除旁边编辑功能
                }
                findViewById<Button>(R.id.recharge_commit).visibility = View.GONE //隐藏提交按钮
            }
        }
    }

    /**
     * Attaches the view before requesting detail so rechargeDetailSuccess has a target. rechargeId
     * is set only in history mode.
     */
    override fun doTimeTask() {
        rechargePresenter.attachView(this)
        rechargePresenter.rechargeDetail("https://api.example/transfer/detail/",rechargeId)
    }
    private fun initListeners() {
        findViewById<ImageView>(R.id.recharge_photo_show).setOnClickListener {
            // Before an upload finishes or a record loads, imageUrl is empty and tapping the
            // preview does nothing.
            if (imageUrl.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("imageUrl", imageUrl)
                jumpNewPage(this@RechargeApplyActivity, WebviewStretchActivity::class.java, bundle)
            }
        }
        findViewById<Button>(R.id.recharge_commit).setOnClickListener {
            // Both branches strip spaces from the card number, so "6222 0000 1111" is sent as
            // "622200001111". History mode calls the update endpoint with rechargeId.
            when (from){
                "RechargeSelectActivity" -> rechargePresenter.rechargeCommit("https://api.example/transfer/bank/",rechargeMoney,findViewById<EditText>(R.id.recharge_transfer_name).text.toString(),findViewById<EditText>(R.id.recharge_transfer_bank).text.toString().replace(" ",""),findViewById<EditText>(R.id.recharge_transfer_phone).text.toString(),imageUrl)
                "RechargeHistoryActivity" -> rechargePresenter.rechargeUpdate("https://api.example/transfer/updateBank/",rechargeId,rechargeMoney,findViewById<EditText>(R.id.recharge_transfer_name).text.toString(),findViewById<EditText>(R.id.recharge_transfer_bank).text.toString().replace(" ",""),findViewById<EditText>(R.id.recharge_transfer_phone).text.toString(),imageUrl)
            }
        }
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            // The button label becomes "修改" on every toggle, including cancel, so it reads that
            // way from the first edit onward.
            findViewById<Button>(R.id.recharge_commit).text = "修改"
            // Toggles between two states. Cancel hides delete, commit and change-card and locks
            // the fields, but it keeps any text already typed.
            if (isEdit){
                isEdit = false
                findViewById<TextView>(R.id.toolbar_text).text = "编辑"
                findViewById<ImageView>(R.id.recharge_photo_delet).visibility = View.GONE
                bankSetVisible(false)
                findViewById<Button>(R.id.recharge_commit).visibility = View.GONE
                findViewById<TextView>(R.id.change_bank).visibility = View.GONE
            }else{
                isEdit = true
                findViewById<TextView>(R.id.toolbar_text).text = "取消"
                findViewById<ImageView>(R.id.recharge_photo_delet).visibility = View.VISIBLE
                findViewById<Button>(R.id.recharge_commit).visibility = View.VISIBLE //显示提交按钮
                // With a linked card the fields stay locked and change_bank is shown, so the card
                // is switched through BankListActivity. Without one the user types the details
                // directly.
                if (bankId.isNullOrEmpty()){
                    findViewById<TextView>(R.id.change_bank).visibility = View.GONE
                    bankSetVisible(true)
                }else{
                    findViewById<TextView>(R.id.change_bank).visibility = View.VISIBLE
                    bankSetVisible(false)
                }
            }

        }
        findViewById<ImageView>(R.id.recharge_photo_delet).setOnClickListener {
            // Clearing the URL means a commit made before a new upload succeeds sends an empty
            // voucher.
            imageUrl = ""
            photoCamera()
        }
        findViewById<ImageView>(R.id.recharge_upload).setOnClickListener {
            createCartDialog(
                this@RechargeApplyActivity,"拍照","从相册选择照片",
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Each option first shows the explanatory permission dialog, and the real
                        // runtime check runs only in its continuation.
                        checkPermissionDialog(this@RechargeApplyActivity,Manifest.permission.CAMERA,"拍照上传照片，需要开启您的相机权限和存储权限。"){
                            checkCameraPermission()
                        }
                    }
                },
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        checkPermissionDialog(this@RechargeApplyActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE,"从相册选择照片，需要开启您的存储权限。"){
                            checkPhotoPermission()
                        }
                    }
                }
            )
        }
        findViewById<TextView>(R.id.recharge_example).setOnClickListener {
            jumpNewPage(this@RechargeApplyActivity,RechargeExampleActivity::class.java)
        }

        //限制银行卡只能输入24个字
        BankCardTextWatcher.bind(findViewById(R.id.recharge_transfer_bank), 24)

        findViewById<TextView>(R.id.recharge_copy).setOnClickListener {
            val orderNumber = findViewById<TextView>(R.id.recharge_bank_order).text.toString()
            // Trimmed so surrounding whitespace from the layout text is not copied.
            clipboardUtil(orderNumber.trim())
        }
        findViewById<TextView>(R.id.bank_copy).setOnClickListener {
            val bankName = findViewById<TextView>(R.id.recharge_bank_name).text.toString()
            clipboardUtil(bankName.trim())
        }
        findViewById<TextView>(R.id.recharge_bank_place_copy).setOnClickListener {
            val showPlace = findViewById<TextView>(R.id.recharge_bank_place).text.toString()
            clipboardUtil(showPlace.trim())
        }
        /**
         * 添加银行卡
         */
        findViewById<ConstraintLayout>(R.id.bank_add).setOnClickListener {
            val bundle = Bundle()
            // An empty id opens BankEditAddActivity to add a card. Its result comes back under
            // code 12, just like a card picked from the list.
            bundle.putString("BUNDLE_BANK_ID", "") //银行卡id
            bundle.putBoolean("isShowDefault", false) //是否默认用卡
            jumpNewPageForResult(this@RechargeApplyActivity,BankEditAddActivity::class.java,bundle,12)
        }

    }

    /**
     * 设置姓名，银行卡，手机号是否只读
     * @param onOff Boolean
     */
    private fun bankSetVisible(onOff:Boolean){
        // Despite the name, this toggles whether the three fields can be edited, not whether they
        // are shown.
        findViewById<EditText>(R.id.recharge_transfer_name).isEnabled = onOff
        findViewById<EditText>(R.id.recharge_transfer_bank).isEnabled = onOff
        findViewById<EditText>(R.id.recharge_transfer_phone).isEnabled = onOff
    }
    /**
     * 展示图片并压缩后上传至oss
     */
    private fun showImgAndUpload(imageUri: Uri?) {
        // Cancelling any pending Glide load on this view stops a remote voucher load from
        // overwriting the local preview set below.
        Glide.with(this@RechargeApplyActivity).clear(findViewById<ImageView>(R.id.recharge_photo_show))
        val bitmap =
            compressBitmap(
                imageUri!!,
                this@RechargeApplyActivity,1
            )
        findViewById<ImageView>(R.id.recharge_photo_show)
            .setImageBitmap(bitmap)
        // The preview is switched in right away, before the upload finishes.
        photoShow()
        upLoadOssImage(imageUri, this@RechargeApplyActivity, "ossUploadPath",
            object : ImgUploadCallback {
                override fun onProgressCallback(progress: Double) {
                    super.onProgressCallback(progress)
                }

                // imageUrl is filled only when the upload succeeds. If it fails, imageUrl keeps
                // its previous value, which may be empty or the old voucher.
                override fun onUploadSuccess(imgUrl: String) {
                    this@RechargeApplyActivity.imageUrl  = imgUrl
                }
            }
        )
        findViewById<ImageView>(R.id.recharge_photo_delet).visibility = View.VISIBLE
    }

    /**
     * 选择照片
     */
    private fun photoCamera(){
        // photoCamera and photoShow are exclusive, so exactly one of the picker slot and the
        // preview slot is visible.
        findViewById<RelativeLayout>(R.id.recharge_photo_rl).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.recharge_photo_show_rl).visibility = View.GONE
    }

    /**
     * 显示图片
     */
    private fun photoShow(){
        findViewById<RelativeLayout>(R.id.recharge_photo_rl).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.recharge_photo_show_rl).visibility = View.VISIBLE
    }

    /**
     * 获取数据
     * @param rechargeBean RechargeBean
     */
    override fun rechargeDetailSuccess(rechargeBean: RechargeBean) {
        findViewById<TextView>(R.id.recharge_bank_place).text = rechargeBean.toTransferName
        findViewById<TextView>(R.id.recharge_bank_name).text = rechargeBean.toBankName
        findViewById<TextView>(R.id.recharge_bank_order).text = rechargeBean.toBankNo
        // Normalises a null or empty id to "", so the isNullOrEmpty checks elsewhere see a single
        // form.
        bankId = if (rechargeBean.bankId.isNullOrEmpty()) "" else rechargeBean.bankId
        // Without a source card number the record shows the add-card block instead of the transfer
        // fields, and the fields are not filled.
        if (rechargeBean.fromBankNo.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.bank_add).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.bank_detail_ll).visibility =
                View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.bank_add).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.bank_detail_ll).visibility =
                View.VISIBLE
            findViewById<EditText>(R.id.recharge_transfer_name).setText(rechargeBean.fromTransferName)
            findViewById<EditText>(R.id.recharge_transfer_bank).setText(rechargeBean.fromBankNo)
            findViewById<EditText>(R.id.recharge_transfer_phone).setText(rechargeBean.mobilePhone)
        }
        //更换银行卡
        findViewById<TextView>(R.id.change_bank).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("BUNDLE_BANK_ID", bankId) //银行卡id
            bundle.putString("BUNDLE_BANK_NAME",findViewById<EditText>(R.id.recharge_transfer_name).text.toString()) //户名
            bundle.putString("BUNDLE_BANK_PHONE",findViewById<EditText>(R.id.recharge_transfer_phone).text.toString()) //手机号
            bundle.putBoolean("isShowDefault", isShowDefault) //是否默认用卡
            // Sends the card number without spaces so the list can match the card in use.
            bundle.putString("bankNo",findViewById<EditText>(R.id.recharge_transfer_bank).text.toString().replace(" ","")) //当前使用卡号
            jumpNewPageForResult(this@RechargeApplyActivity,
                BankListActivity::class.java,bundle,12)
        }
        // New submissions show the default badge and the change-card link. History mode restores
        // amount and voucher so an unchanged edit resubmits them.
        when (from){
            "RechargeSelectActivity" -> {
                findViewById<ImageView>(R.id.bank_default_img).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.change_bank).visibility = View.VISIBLE //显示更换银行卡提示
            }
            "RechargeHistoryActivity" -> {
                // Keeps the loaded amount so rechargeUpdate resends it, because the amount cannot
                // be edited on this page.
                rechargeMoney = rechargeBean.transferAmount.toString()
                findViewById<TextView>(R.id.recharge_money).text = formatMoney(this,rechargeBean.transferAmount.toString())
                // Appends an OSS image-processing query that scales the voucher to fit a width of
                // 820 for display. Only this copy is resized.
                val showImgUrl = "${rechargeBean.transferVoucher}?x-oss-process=image/resize,m_lfit,w_820"
                PUBLIC_IMAGE_LOADER.showImage(
                    this@RechargeApplyActivity,
                    findViewById(R.id.recharge_photo_show),
                    showImgUrl
                )
                // Stores the plain voucher URL without the resize suffix, so preview and
                // resubmission use the full image.
                imageUrl = rechargeBean.transferVoucher.toString()

            }
        }
    }

    /**
     * 提交成功
     */
    override fun rechargeCommitSuccess() {
        when (from){
            "RechargeSelectActivity" -> {
                // For a new submission, returns RESULT_OK to the caller and then moves on to the
                // history list, finishing this page.
                setResult(Activity.RESULT_OK, Intent())
                jumpNewPageAndFinish(this@RechargeApplyActivity,RechargeHistoryActivity::class.java)
            }
            "RechargeHistoryActivity" -> {
                // For an edit, goes back and marks the result as RESULT_OK with an empty Intent.
                clickBack()
                setResult(Activity.RESULT_OK, Intent())
            }
        }
    }

    /**
     * 检查是否有选择图片的权限
     */
    internal fun checkPhotoPermission() {
        // Only storage permission is requested for the gallery path. On grant, openPhoto starts
        // the picker, whose result is handled by branch 10.
        checkPermission(
            this@RechargeApplyActivity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    openPhoto(this@RechargeApplyActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }
            }
        )
    }
    /**
     * 检查是否有选择相机的权限
     */
    internal fun checkCameraPermission() {
        // The camera path needs camera and both storage permissions together. Only onGranted
        // stores the capture Uri.
        checkPermission(
            this@RechargeApplyActivity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    // Stores the returned Uri in the field, because the capture result is read
                    // from imageUri and not from the Intent.
                    imageUri = openCamera(this@RechargeApplyActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch runs inside this try, so a missing extra, a null Uri or a failed decode is
        // printed and ignored instead of closing the page.
        try {
            when (requestCode) {
                // The gallery branch depends only on data being present, not on resultCode. A
                // cancelled pick normally returns no data.
                10 -> {
                    //相册
                    if (data != null) {
                        val uriFromPhotoAlbum = data.data
                        showImgAndUpload(uriFromPhotoAlbum)
                    }
                }
                11 -> { //相机
                    // The camera branch depends only on RESULT_OK, because the image sits at the
                    // stored imageUri.
                    if (resultCode == Activity.RESULT_OK) showImgAndUpload(imageUri)
                }
                12 -> { //更换银行卡
                    // A bank page may return without data, for example on back. In that case the
                    // current card and fields stay as they are.
                    if (data != null){
                        findViewById<ConstraintLayout>(R.id.bank_add).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.bank_detail_ll).visibility =
                            View.VISIBLE
                        findViewById<EditText>(R.id.recharge_transfer_name).setText(data.getStringExtra("BUNDLE_BANK_NAME"))
                        findViewById<EditText>(R.id.recharge_transfer_bank).setText(data.getStringExtra("bankNo"))
                        findViewById<EditText>(R.id.recharge_transfer_phone).setText(data.getStringExtra("BUNDLE_BANK_PHONE"))
                        // A result without BUNDLE_BANK_ID throws here, after the three fields are
                        // already updated, so bankId and the badge keep their old values.
                        bankId = data.getStringExtra("BUNDLE_BANK_ID")!!
                        isShowDefault = data.getBooleanExtra("isShowDefault", false)
                        if (isShowDefault){
                            findViewById<ImageView>(R.id.bank_default_img).visibility =
                                View.VISIBLE
                        }else{
                            findViewById<ImageView>(R.id.bank_default_img).visibility =
                                View.GONE
                        }
                    }
                }
                // Prefers a Uri built from showFile over the Intent's own data, and falls back to
                // data.data only if that build gives null.
                13 -> {
                    Log.d("onActivityResult", "==data:$data")
                    if (data != null) {
                        var imageUri1: Uri? = data.data
                        Log.d("onActivityResult", "==showFile:$showFile")
                        if (showFile != null) {
                            // On API 24 and later, a content Uri is made through the FileProvider
                            // whose authority is the package name plus ".FileProvider". It must
                            // match the provider declared in the manifest.
                            if (Build.VERSION.SDK_INT >= 24) {
                                 imageUri1 = FileProvider.getUriForFile(
                                    this,
                                    "$packageName.FileProvider",
                                    showFile!!
                                )
                            } else {
                                imageUri1 = Uri.fromFile(showFile!!)
                            }
                            Log.d("onActivityResult", "==imageUri1:$imageUri1")
                            if (imageUri1 == null) {
                                imageUri1 = data.data
                            }
                        }
                        showImgAndUpload(imageUri1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors attachView in doTimeTask.
     */
    override fun onDestroy() {
        super.onDestroy()
        rechargePresenter.detachView()
    }
}

/**
 * These values match the literal request codes handled in onActivityResult and passed to
 * jumpNewPageForResult, and the two keys match the extras read in checkStatus.
 */
const val IMAGE_REQUEST_CODE = 10
const val CAMERA_REQUEST_CODE = 11
const val BANK_REQUEST_CODE = 12
const val OUTPUT_IMAGE_REQUEST_CODE = 13
const val IS_SHOW_EDIT = "IS_SHOW_EDIT"
const val RECHARGE_ID = "RECHARGE_ID"
