/*
 * Collects the return shipment details (carrier name, sender phone, one or more tracking codes,
 * photos and a message) and submits them through ReturnPresenter. In edit mode it first loads the
 * saved details and rebuilds the tracking rows and photo tiles from them. Extra tracking rows live
 * in both transportViewMap and container. Photo tiles live in both photoViewMap and the grid, and
 * each uploaded URL is kept in imgUrlArrayMap under its tile's random key. A photo goes from a
 * tile tap through permission dialogs, onActivityResult, compression and upload, with uploadFlag
 * naming the target tile and isUploadLing refusing a second pick meanwhile.
 */
package com.erp.ccb.activity.mine.returns

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group

import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnTransportBean
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.retScreenWidthPx
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkBitmapSize
import com.erp.ccb.util.checkPermissionDialog
import com.erp.ccb.util.compressBitmap
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.openCamera
import com.erp.ccb.util.openPhoto
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.util.uploadProgress
import com.erp.ccb.util.uploadSuccess
import com.erp.ccb.view.VelveVoGridLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_return_transport_info.*

import java.util.UUID

class ReturnTransportInfoActivity : BaseActivity(), ReturnView {

    /**
     * Read from the "isCanEdit" extra; when true, initData loads the saved shipment instead of
     * starting empty.
     */
    private var isEdit = false
    private lateinit var returnId: String

    private var uploadFlag = ""  // 当前上传图片对应的 key
    /**
     * Key of the extra tracking row whose scan button started the scan; an empty value sends the
     * scan result to the main code field.
     */
    private var indexFlag = ""
    /**
     * Set only by checkCameraPermission and read only under request code 11, so a camera result
     * depends on this surviving until the result arrives.
     */
    private var imageUri: Uri? = null

    /**
     * Maps tile key to uploaded URL in insertion order; its size gates submit and the whole map is
     * sent with it.
     */
    var imgUrlArrayMap = linkedMapOf<String, String>()
    /**
     * Holds every photo tile, including the trailing empty one that offers a new pick.
     */
    val photoViewMap = linkedMapOf<String, View>()
    /**
     * Holds only the added tracking rows; the first code always sits in return_transport_code_et.
     */
    val transportViewMap = linkedMapOf<String, View>()
    /**
     * Rebuilt from the fields by addTransportCode on each submit, so it never carries stale codes.
     */
    var transportCodeList = arrayListOf<String>()

    val mReturnPresenter = ReturnPresenter()
    /**
     * Selects both the endpoints used and whether the image list is read from voucherList or
     * vocherList.
     */
    private var isDeliveryOrder = false
    /**
     * True from the start of an upload until onUploadSuccess or onUploadFailure; progress
     * callbacks set it again.
     */
    private var isUploadLing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData and initListener, because both reach views
        // through the synthetic properties.
        setContentView(R.layout.activity_order_return_transport_info)
        toolbarStyle(0, "\u586b\u5199\u9000\u8d27\u7269\u6d41\u4fe1\u606f")
        initData()
        initListener()
    }

    override fun orderDetailListSuccess(list: List<ProductBean>, returnNum: String) {
        super.orderDetailListSuccess(list, returnNum)
    }

    private fun initData() {
        mReturnPresenter.attachView(this)
        // The "returnId" extra is required; a missing value throws here and stops the screen.
        returnId = intent.getStringExtra("returnId")!!
        isEdit = intent.getBooleanExtra("isCanEdit", false)
        isDeliveryOrder = intent.getBooleanExtra("isDeliveryOrder", false)
        imgUrlArrayMap.clear()
        photoViewMap.clear()
        // 首先添加一个  上传按钮的 view
        if (isEdit == false) {
            // A new entry starts with just one empty tile that the user taps to pick a photo.
            val index = UUID.randomUUID().toString()
            val addView = addPhotoView(index)
            photoViewMap[index] = addView
        } else {
            // 如果是编辑 进行下面操作！
            val url = if (isDeliveryOrder) {
                "http://appapi.example/salesReturn/oc/dc/delivery/detail"
            } else {
                "http://appapi.example/salesReturn/returnDeliveryDetail/"
            }
            // The view is rebuilt only inside the callback, once the presenter returns the saved
            // details.
            mReturnPresenter.returnTransportDetail(url, returnId) {
                upDateView(it)
            }
        }
    }

    private fun upDateView(bean: ReturnTransportBean) {
        // Fills the fields from a loaded ReturnTransportBean and rebuilds the dynamic rows and
        // tiles.
        return_transport_name.editText.setText(bean.logisticsName)
        return_transport_tel.editText.setText(bean.senderPhone)
        return_input_msg.setText(bean.sendBackContent)

        // 动态生成物流单号
        bean.trackNo?.let { list ->
            if (list.size > 0) {
                // The first code fills the main field and each later one gets its own row; for
                // ["A","B","C"], "A" goes in the field and two rows hold "B" and "C".
                list.forEachIndexed { index, code ->
                    if (index == 0) {
                        return_transport_code_et.setText(code)
                    } else {
                        val trackIndex = UUID.randomUUID().toString()
                        val addressView = AddTransportAddressView(trackIndex, code)
                        transportViewMap[trackIndex] = addressView
                        container.addView(addressView)
                    }
                }
            }
        }

        // 动态增加 上传图片

        val imgList = if (isDeliveryOrder) {bean.voucherList } else {bean.vocherList}
        // Each saved URL gets a shown tile followed by one empty tile; with no URLs only the empty
        // tile is added.
        if (imgList != null && imgList.size > 0) {
            imgList.forEach { url ->
                val index = UUID.randomUUID().toString()
                val addView = addPhotoView(index, url)
                photoViewMap[index] = addView
                // Storing saved URLs under the tile key lets them count toward submit and be
                // removed by that tile's delete button.
                imgUrlArrayMap[index] = url
            }
            val index = UUID.randomUUID().toString()
            val addView = addPhotoView(index)
            photoViewMap[index] = addView
        } else {
            val id = UUID.randomUUID().toString()
            val addView = addPhotoView(id)
            photoViewMap[id] = addView
        }

        // Puts the cursor after the loaded carrier name.
        return_transport_name.editText.setSelection(return_transport_name.editText.text.toString().length)
    }


    private fun initListener() {
        address_scan.setOnClickListener {
            // Clearing indexFlag makes the scan result land in the main code field.
            indexFlag = ""
            addressScan()
        }

        address_add.setOnClickListener {
            val index = UUID.randomUUID().toString()
            // Each row is keyed by a fresh UUID, so its remove and scan buttons can find it in
            // transportViewMap.
            val addressView = AddTransportAddressView(index)
            transportViewMap[index] = addressView
            container.addView(addressView)
        }

        transport_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in this order, each failure showing a toast and stopping: carrier
                // name, phone, at least one tracking code, at least one uploaded image.
                val transportName = return_transport_name.editText.text.toString().trim()
                val transportTel = return_transport_tel.editText.text.toString().trim()
                when {
                    transportName.isEmpty() -> showToast("\u8bf7\u8f93\u5165\u7269\u6d41\u516c\u53f8\uff01")
                    transportTel.isEmpty() -> showToast("\u8bf7\u8f93\u5165\u8054\u7cfb\u7535\u8bdd\uff01")
                    else -> {
                        // Must run before the size check below, since it refills transportCodeList
                        // from the current fields.
                        addTransportCode()
                        when {
                            transportCodeList.size == 0 -> showToast("\u8bf7\u8f93\u5165\u7269\u6d41\u5355\u53f7\uff01")
                            imgUrlArrayMap.size == 0 -> showToast("\u8bf7\u4e0a\u4f20\u9000\u8d27\u7269\u6d41\u9762\u5355\u7167\uff01")
                            else -> {
                                val url : String = if (isDeliveryOrder) {
                                    "http://appapi.example/salesReturn/oc/dc/save/delivery"
                                } else {
                                    "http://appapi.example/salesReturn/returnDelivery/"
                                }

                                mReturnPresenter.returnTransportInfo(
                                    url,
                                    returnId,
                                    transportName,
                                    transportTel,
                                    transportCodeList,
                                    imgUrlArrayMap,
                                    return_input_msg.text.toString()) {
                                    // After a successful save, listeners are told to refresh via
                                    // two broadcasts and the screen closes.
                                    notifyReceivers("NOTIFY_RETURN_TRANSPORT_ADD")
                                    notifyReceivers("NOTIFY_CHANGE_RETURN_SALSES_LIST")
                                    clickBack()
                                }
                            }
                        }
                    }
                }
            }
        })
    }


    /**
     * Gathers the trimmed main code first, then each row in insertion order, skipping blanks; main
     * "" with rows "X" and " " gives ["X"].
     */
    fun addTransportCode() {
        transportCodeList.clear()
        val code = return_transport_code_et.text.toString().trim()
        if (code.isNotEmpty()) {
            val c = return_transport_code_et.text.toString().trim()
            transportCodeList.add(c)
        }
        transportViewMap.values.forEach {
            val view = it.findViewById<EditText>(R.id.return_transport_code_et)
            val createCode = view.text.toString().trim()
            if (createCode.isNotEmpty()) {
                transportCodeList.add(createCode)
            }
        }
    }

    // 扫描二维码
    private fun addressScan() {
        // Shows an explanatory dialog first, then requests the runtime camera permission; request
        // code 1 is what onActivityResult matches for scan results.
        checkPermissionDialog(
            this, Manifest.permission.CAMERA, "\u6253\u5f00\u201d\u626b\u4e00\u626b\u201c\u529f\u80fd\uff0c\u9700\u8981\u5f00\u542f\u60a8\u7684\u76f8\u673a\u6743\u9650\u3002") {
                checkPermission(this, arrayOf(Manifest.permission.CAMERA), object : PermissionCallback() {
                        override fun onGranted() {
                            super.onGranted()
                            val bundle = Bundle()
                            bundle.putBoolean("is_direct_back", true);
                            jumpNewPageForResult(
                                this@ReturnTransportInfoActivity,
                                ReturnScanActivity::class.java,
                                bundle,
                                1
                            )
                        }

                        override fun onDenied(result: Int) {
                            super.onDenied(result)
                            showToast("\u672a\u6388\u4e88\u76f8\u673a\u6743\u9650")
                        }
                    })
                }
    }

    /**
     * Builds one extra tracking row, prefilled with codeStr, whose scan button routes its result
     * back through indexFlag.
     */
    private fun AddTransportAddressView(
        index: String,
        codeStr: String = ""
    ) : View {
        // Inflated without a parent; the caller adds it to container and records it in
        // transportViewMap.
        val mOderView =
            LayoutInflater.from(this).inflate(R.layout.layout_order_return_transport, null)
        val sub = mOderView.findViewById<ImageView>(R.id.address_sub)
        val scanImage = mOderView.findViewById<ImageView>(R.id.address_scan_3)
        val code = mOderView.findViewById<EditText>(R.id.return_transport_code_et)
        code.setText(codeStr)
        sub.setOnClickListener {
            // Removing a row empties container, drops the key, then re-adds the remaining rows in
            // map order, so container always mirrors transportViewMap.
            container.removeAllViews()
            transportViewMap.remove(index)
            // 1 首先从容器中移除
            // 2 移除后，再添加
            transportViewMap.values.forEach {
                // Detaching from any current parent avoids adding a view that already has one,
                // which ViewGroup.addView rejects.
                if (it.parent != null) {
                    val parent = it.parent
                    (parent as ViewGroup).removeView(it)
                }
                container.addView(it)
            }
        }
        scanImage.setOnClickListener {
            // Remembers this row so updateScanView can fill it when the scan returns.
            indexFlag = index
            addressScan()
        }
        return mOderView
    }

    /**
     * Builds a photo tile and adds it to the grid at once; a non-empty uploadUrl makes it a
     * finished tile with its image and delete button shown.
     */
    private fun addPhotoView(index: String, uploadUrl: String = ""): View {
        val mOderView = LayoutInflater.from(this)
            .inflate(R.layout.layout_return_order_upload_photo_item, null)
        val uploadImg = mOderView.findViewById<ImageView>(R.id.upload_photo)
        val delet = mOderView.findViewById<ImageView>(R.id.delet)
        if (uploadUrl.isNotEmpty()) {
            PUBLIC_IMAGE_LOADER.showImage(this, uploadImg, uploadUrl)
            delet.visibility = View.VISIBLE
        }
        uploadImg.setOnClickListener {
            // Finished tiles open the enlarged view; empty tiles start a pick only when no upload
            // is running, otherwise a toast is shown.
            if (uploadUrl.isNotEmpty()) {
                gotoWebviewStretchActivity(uploadUrl)
            } else if (!isUploadLing) {
                uploadFlag = index
                // 跳转对话框选择  拍照/从相册选择照片
                showPhotoDialog()
            } else showToast("\u56fe\u7247\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u7b49\uff01")
        }
        delet.setOnClickListener {
            try {
                // The tile always leaves the grid, but its map entries are dropped only when it
                // has a stored URL.
                removeGridView(grid, mOderView)
                if (imgUrlArrayMap[index] != null) {
                    photoViewMap.remove(index)
                    imgUrlArrayMap.remove(index)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Width is the screen width less 30dp.
        grid!!.addCommonView(mOderView, retScreenWidthPx() - dip2px(30.0f), 1.0f)
        return mOderView
    }

    private fun removeGridView(grid: VelveVoGridLayout?, view: View) {
        grid!!.removeChileView(view)
    }

    // 更新扫一扫数据
    private fun updateScanView(value: String?) {
        // If the row was removed while scanning, the lookup gives null and the result is dropped;
        // empty results never overwrite a code.
        val view = transportViewMap[indexFlag]
        view?.let {
            if (!value.isNullOrEmpty()) {
                val scan = view.findViewById<EditText>(R.id.return_transport_code_et)
                scan.setText(value)
            }
        }
    }

    // 显示动态对话框
    private fun showPhotoDialog() {
        // Two choices, camera or gallery, each guarded by an explanatory dialog before the runtime
        // request.
        createCartDialog(this, "\u62cd\u7167", "\u4ece\u76f8\u518c\u9009\u62e9\u7167\u7247",
            View.OnClickListener {
                checkPermissionDialog(
                    this,
                    Manifest.permission.CAMERA,
                    "\u62cd\u7167\u4e0a\u4f20\u7167\u7247\uff0c\u9700\u8981\u5f00\u542f\u60a8\u7684\u76f8\u673a\u6743\u9650\u548c\u5b58\u50a8\u6743\u9650\u3002"
                ) {
                    checkCameraPermission()
                }
            },
            View.OnClickListener {
                checkPermissionDialog(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "\u4ece\u76f8\u518c\u9009\u62e9\u7167\u7247\uff0c\u9700\u8981\u5f00\u542f\u60a8\u7684\u5b58\u50a8\u6743\u9650\u3002"
                ) {
                    checkPhotoPermission()
                }
            })
    }

    /**
     * On grant the gallery opens; its result comes back to onActivityResult.
     */
    fun checkPhotoPermission() {
        checkPermission(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    openPhoto(this@ReturnTransportInfoActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("\u672a\u6388\u4e88\u56fe\u7247\u6743\u9650")
                }
            })
    }

    fun checkCameraPermission() {
        // The camera path asks for both camera and storage; the returned Uri is kept so the
        // request-code-11 result can find the photo.
        checkPermission(
            this,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    imageUri = openCamera(this@ReturnTransportInfoActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("\u672a\u6388\u4e88\u56fe\u7247\u6743\u9650")
                }
            })
    }

    // 获取 Uri bitmap 显示并且上传
    private fun showImgAndUpload(imageUri: Uri?) {
        // Throws on a missing Uri; both callers in onActivityResult catch and print it.
        if (imageUri == null) throw NullPointerException()
        // 获取图片
        compressBitmap(imageUri, this).let {
            showBitmapAndUpload(it, imageUri)
        }
    }

    private fun showBitmapAndUpload(bitmap: Bitmap?, imageUri: Uri?) {
        // Uploads only when compression gave a bitmap, it passes checkBitmapSize with the 102400
        // limit, and no other upload is running; otherwise nothing happens.
        if (bitmap != null && checkBitmapSize(bitmap, 102400) && !isUploadLing) {
            var uploadUrl = ""
            // Requires uploadFlag to name a tile in photoViewMap, since a missing view fails these
            // casts.
            val uploadPhoto = getUploadView(1) as ImageView
            val groupPhoto = getUploadView(2) as Group
            val progressBar = getUploadView(3) as ProgressBar
            val delet = getUploadView(4) as ImageView
            // Shows the progress group and disables the tile so it cannot be tapped during the
            // upload.
            groupPhoto.visibility = View.VISIBLE
            uploadPhoto.isEnabled = false
            // Set before the upload call so a second pick is refused by the tap handler in
            // addPhotoView until onUploadSuccess or onUploadFailure clears it.
            isUploadLing = true
            if (imageUri == null) throw java.lang.NullPointerException()
            upLoadOssImage(imageUri, this, "return", object : ImgUploadCallback {
                override fun onUploadSuccess(imageUrl: String) {
                    uploadUrl = imageUrl
                    uploadSuccess(progressBar, groupPhoto)
                    isUploadLing = false
                    uploadPhoto.isEnabled = true
                    delet.visibility = View.VISIBLE
                    // Success stores the URL under uploadFlag and appends a new empty tile, so the
                    // grid always ends with one pick slot.
                    saveUploadUrlAndAddView(uploadUrl)
                }

                override fun onProgressCallback(progress: Double) {
                    super.onProgressCallback(progress)
                    isUploadLing = true
                    // Progress arrives as a Double and is cut to an Int for the bar.
                    uploadProgress(progressBar,  progress.toInt())
                }

                override fun onUploadFailure() {
                    // The tile is freed and offers the pick again, as it did before this upload.
                    uploadSuccess(progressBar, groupPhoto)
                    isUploadLing = false
                    uploadPhoto.isEnabled = true
                    uploadPhoto.setOnClickListener { showPhotoDialog() }
                }
            })
            // The local bitmap is shown at once, before the upload finishes.
            uploadPhoto.setImageBitmap(bitmap)
            // uploadUrl is captured by reference and stays empty until success. A tap before then
            // reaches gotoWebviewStretchActivity with "" and returns early, until a failure
            // replaces this listener.
            uploadPhoto.setOnClickListener {
                gotoWebviewStretchActivity(uploadUrl)
            }
        }
    }

    private fun gotoWebviewStretchActivity(imageUrl: String) {
        // An empty URL opens nothing.
        if (imageUrl.isEmpty()) return
        val bundle = Bundle()
        // Appends a resize query limiting the preview width to 820 before opening the stretch
        // view.
        bundle.putString("imageUrl", "$imageUrl?x-oss-process=image/resize,m_lfit,w_820")
        jumpNewPage(this, WebviewStretchActivity::class.java, bundle)
    }


    // 保存返回图片的地址
    private fun saveUploadUrlAndAddView(uploadUrl: String) {
        // uploadFlag still names the tapped tile here, because isUploadLing kept other empty tiles
        // from changing it.
        imgUrlArrayMap[uploadFlag] = uploadUrl
        val index = UUID.randomUUID().toString()
        try {
            val addView = addPhotoView(index)
            photoViewMap[index] = addView
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 获取上传布局View
    private fun getUploadView(status: Int) = photoViewMap[uploadFlag]?.let {
        // Status picks a child view of the current tile: 1 image, 2 progress group, 3 progress
        // bar, 4 delete button; any other value, or no tile for uploadFlag, gives null.
        if (status == 1) {
            it.findViewById<View>(R.id.upload_photo)
        } else if (status == 2) {
            it.findViewById<View>(R.id.group_photo)
        } else if (status == 3) {
            it.findViewById<View>(com.velvevo.oss.R.id.progressBar)
        } else if (status == 4) {
            it.findViewById<View>(R.id.delet)
        } else {
            null
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the scan result; its code arrives in the "oc_value" extra.
        if (data != null && requestCode == 1) {
            val scanCode = data.getStringExtra("oc_value")
            if (indexFlag.isEmpty()) {
                // The main field is rewritten only when the scanned code differs from its current
                // text.
                if (return_transport_code_et.text.toString() != scanCode) {
                    return_transport_code_et.setText(scanCode)
                }
            } else {
                updateScanView(scanCode)
            }
        }
        if (requestCode == 10) {
            try {
                if (data != null) {
                    // For request code 10 the picked image's Uri comes from the returned intent's
                    // data; a null intent is ignored.
                    showImgAndUpload(data.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 11) {
            try {
                // For request code 11 the Uri kept in imageUri is used, since this path does not
                // read one from the intent.
                showImgAndUpload(imageUri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

/**
 * 填写退货物流信息
 */
const val IS_DIRECT_BACK = "is_direct_back"
/**
 * 填写退货物流信息-通知-刷新退货明细
 */
const val NOTIFY_RETURN_TRANSPORT_ADD = "NOTIFY_RETURN_TRANSPORT_ADD"
