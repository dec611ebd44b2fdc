/*
 * Collects the details of an after-sales return for an order: the return type, a reason, an
 * amount, a description and photo vouchers. Launch extras give the order id, the return id, the
 * return type and an optional serialized product selection. With a selection, initData passes it
 * to the presenter; without one, the existing return is fetched by id. Both callbacks fill the
 * shared list, type arrays, showAmount and the photo maps. Photo slots are keyed "photoId,tag" in
 * photoMap, in each ReasonPhoto's imgUrlArrayMap and in uploadFlag. A pick flows from the slot tap
 * through the dialog, permission check and onActivityResult into showBitmapAndUpload, which grows
 * the grid up to maxNum.
 */
package com.erp.ccb.activity.mine.returns.del

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.ReasonPhoto
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnProduct
import com.velvevo.erp.ccb.ReturnType
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.retScreenWidthPx
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.WebviewStretchActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkBitmapSize
import com.erp.ccb.util.compressBitmap
import com.erp.ccb.util.createCartDialog
import com.erp.ccb.util.createReturnWheelDialog
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initFilterEditText
import com.erp.ccb.util.openCamera
import com.erp.ccb.util.openPhoto
import com.erp.ccb.util.uploadProgress
import com.erp.ccb.util.uploadSuccess
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.view.VelveVoGridLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_return_reason_input_del.*
import java.util.UUID

class DelReturnInputReasonActivity : BaseActivity(), ReturnView {
    /**
     * 订单ID
     */
    lateinit var orderId: String
    /**
     * When true, the add-and-edit button is hidden, so the product selection cannot be changed
     * from here.
     */
    private var isShadeEditButton = false
    /**
     * Return types offered for this order; typeArray holds their names at the same indexes, so a
     * wheel index picks from both.
     */
    private var returnTypeList = arrayListOf<ReturnType>()
    private lateinit var typeArray: Array<String>
    /**
     * Return type code currently chosen. "1" switches the amount field to free entry and the
     * status bar to three steps; "3" also uses three steps.
     */
    var returnType = ""
    /**
     * Cleared whenever the return type changes, so a reason never outlives the type it was chosen
     * for.
     */
    var reasonId = ""
    /**
     * Serialized product selection from the launch intent or from the product page; an empty value
     * means the existing return is loaded by returnId instead.
     */
    private var selectProList = ""
    var list = arrayListOf<ProductDetail>()
    private lateinit var adapter: CommonAdapter<ProductDetail>

    /**
     * Reason labels parallel to returnTypeReasonList, filled on the first reason fetch.
     */
    private lateinit var typeReasonArray: Array<String>
    private var returnTypeReasonList = arrayListOf<ReturnType>()
    /**
     * Voucher definitions for the chosen reason; each entry owns one grid of upload slots and its
     * own map of uploaded URLs.
     */
    var ReasonUploadPhotoList = arrayListOf<ReasonPhoto>()
    private var voucherArray = ""

    val mReturnPresenter = ReturnPresenter()
    /**
     * Output URI returned by openCamera, kept so the camera result (code 11) can find the captured
     * image.
     */
    private var imageUri: Uri? = null
    /**
     * Key of the slot the user tapped, as "photoId,tag"; getUploadId takes the part before the
     * comma.
     */
    private var uploadFlag = ""
    /**
     * True from the start of an upload until success or failure, which blocks a second pick and
     * makes getUploadView return null.
     */
    private var isUploadLing = false
    private var productList = ""
    /**
     * Product selection and type as loaded from the server for an existing return; getProductList
     * compares against them.
     */
    private var realProductList = ""
    private var realReturnType = ""
    /**
     * Per voucher id, its slot views in insertion order, keyed like uploadFlag; the sample image
     * uses tag "0".
     */
    private val photoMap = ArrayMap<String, LinkedHashMap<String, View>>()
    var returnId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_return_reason_input_del)
        // The presenter must be attached and the views filled by initData before initListener
        // wires clicks that read that state.
        toolbarStyle(0, "填写售后信息", isShowBack = true)
        initData()
        initListener()
    }

    private fun initData() {
        mReturnPresenter?.attachView(this)
        // Each of these four extras is unwrapped with !!, so launching without any of them throws
        // NullPointerException here.
        orderId = intent.getStringExtra("id")!!
        returnId = intent.getStringExtra("returnId")!!
        returnType = intent.getStringExtra("returnType")!!
        selectProList = intent.getStringExtra("return_select_pro_list")!!
        isShadeEditButton = intent.getBooleanExtra("isShadeEditButton", false)
        if (isShadeEditButton) {
            order_return_select_edit.visibility = View.GONE
        }
        order_return_select_edit.text = "添加和编辑"
        // Each cell shows the product image and "price x qty". Selection data carries
        // productImgUrl; server detail carries productUrl. taxPrice falls back to productPrice and
        // orderQty to returnProductQty.
        adapter = object : CommonAdapter<ProductDetail>(this@DelReturnInputReasonActivity, R.layout.recycler_item_order_return_select_pro, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: ProductDetail?, position: Int) {
                holder?.initImageData(
                        com.velvevo.oss.R.id.image,
                        if (!selectProList.isNullOrEmpty()) t!!.productImgUrl else t!!.productUrl
                )
                holder?.setText(R.id.order_return_pro_info, formatMoney(this@DelReturnInputReasonActivity, t!!.taxPrice
                        ?: t.productPrice) + "x" + (t.orderQty
                        ?: t.returnProductQty))
            }
        }
        recyclerview.overScrollMode = View.OVER_SCROLL_NEVER
        // Horizontal list, so the chosen products show as one scrolling row of thumbnails.
        recyclerview.layoutManager = LinearLayoutManager(this@DelReturnInputReasonActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerview.adapter = adapter

        parseAndUpdate(selectProList)

    }

    /**
     * 获取售后信息
     */
    private fun parseAndUpdate(selectProList: String = "") {
        if (!selectProList.isNullOrEmpty()) {
            // Selection branch: the presenter turns the string into a ReturnProduct plus a product
            // list string, which is stored for the next trip to the product page.
            mReturnPresenter.parseOrderRetrunProList(selectProList, { it: ReturnProduct, productList: String ->
                this@DelReturnInputReasonActivity.productList = productList
                // Orders with a numeric status below 9 lose the return-goods step of the status
                // bar.
                if (!it.orderStatus.isNullOrEmpty() && it.orderStatus.toInt() < 9) {
                    return_status_retrun_back.visibility = View.GONE
                    return_status_retrun_back_name.visibility = View.GONE
                    return_status_retrun_back_line.visibility = View.GONE
                }
                if (it.returnTypeList != null) {
                    returnTypeList.clear()
                    returnTypeList.addAll(it.returnTypeList)
                    // typeArray is rebuilt at the size of the new list so wheel indexes stay
                    // aligned with returnTypeList.
                    typeArray = Array(returnTypeList.size) { "" }
                    for (i in 0 until returnTypeList.size) {
                        typeArray[i] = returnTypeList[i].returnTypeName
                    }
                    // A single type is forced: its name and code are taken and the picker is
                    // disabled. With several, only the label of the already chosen code is shown.
                    if (it.returnTypeList.size == 1) {
                        order_return_type.text = it.returnTypeList[0].returnTypeName
                        returnType = it.returnTypeList[0].returnType
                        order_return_type_tv_arrow.visibility = View.GONE
                        order_return_type.isEnabled = false
                    } else if (it.returnTypeList.size > 1) {
                        order_return_type_tv_arrow.visibility = View.VISIBLE
                        order_return_type.isEnabled = true
                        if (!returnType.isNullOrEmpty()) {
                            it.returnTypeList.forEachIndexed { index, _ ->
                                if (it.returnTypeList[index].returnType == returnType) {
                                    order_return_type.text = it.returnTypeList[index].returnTypeName
                                }
                            }
                        }
                    }
                }
                // The adapter list is replaced only when products came back; an empty result keeps
                // the previous row.
                if (it.productList != null && it.productList.size > 0) {
                    list.clear()
                    list.addAll(it.productList)
                    adapter.notifyDataSetChanged()
                }

                order_return_qty.setText(it.totalOrderQty)
                if (!it.tips.isNullOrEmpty()) {
                    return_rick.visibility = View.VISIBLE
                    return_rick.text = it.tips
                }
                // Only non-compensation types prefill the total and the refund-plus-shipping note;
                // a missing shipping amount shows as 0.00.
                if (returnType != "1") {
                    order_return_amount.setText(it.totalSendAmount)
                    order_return_delivery_amount.text = "退款¥${it.totalSendAmount}，含发货运费¥${if (!it.deliveryAmount.isNullOrEmpty()) it.deliveryAmount else "0.00"}。"
                }
                showAmount = it.totalSendAmount
                // updateAmount without clearing: for type "1" it empties the field for manual
                // entry, otherwise it writes showAmount into it.
                updateAmount()
                updateStatus()
                upDateDescription()
            })
        } else {
            // Detail branch: loads the saved return by returnId and restores type, reason,
            // products, amount, description and uploaded vouchers.
            mReturnPresenter?.returnApproveDetail("http://api.shop.example/salesReturn/oc/dc/detail", returnId, { it: ReturnProduct, productList: String ->
                if (!it.orderStatus.isNullOrEmpty() && it.orderStatus.toInt() < 9) {
                    return_status_retrun_back.visibility = View.GONE
                    return_status_retrun_back_name.visibility = View.GONE
                    return_status_retrun_back_line.visibility = View.GONE
                }
                // Colours the apply and review steps red, marking the return as already submitted.
                return_status_apply.setTextColor(resources.getColor(R.color.colorRed))
                return_status_apply.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_apply_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check.setTextColor(resources.getColor(R.color.white))
                return_status_check.setBackgroundResource(R.drawable.shape_corner11_solid_red)
                return_status_check_name.setTextColor(resources.getColor(R.color.colorRed))

                // Unlike the selection branch, returnTypeList is not cleared before the types are
                // appended.
                returnTypeList.addAll(it.returnTypeList)
                typeArray = Array(returnTypeList.size) { "" }
                for (i in 0 until returnTypeList.size) {
                    typeArray[i] = returnTypeList[i].returnTypeName
                }

                if (it.returnTypeList.size == 1) {
                    order_return_type_tv_arrow.visibility = View.GONE
                    order_return_type.isEnabled = false
                } else if (it.returnTypeList.size > 1) {
                    order_return_type_tv_arrow.visibility = View.VISIBLE
                    order_return_type.isEnabled = true
                }
                returnType = it.returnType
                // realReturnType and realProductList keep the server values; getProductList
                // compares the live type against them.
                realReturnType = it.returnType
                // Uses reasonId when present, else the record id, else empty.
                reasonId = it.reasonId ?: it.id ?: ""
                order_return_type.text = it.returnTypeDesc
                order_return_reason.text = it.reason
                if (it.productList != null && it.productList.size > 0) {
                    this@DelReturnInputReasonActivity.productList = productList
                    realProductList = productList
                    list.clear()
                    list.addAll(it.productList)
                    // The return's sendId is attached to the first product only.
                    list?.get(0)?.sendId = it.sendId
                    adapter.notifyDataSetChanged()
                }

                if (!it.tips.isNullOrEmpty()) {
                    return_rick.visibility = View.VISIBLE
                    return_rick.text = it.tips
                }
                order_return_qty.setText(it.totalReturnNum)
                return_input_msg.setText(it.reasonContent)
                showAmount = it.totalReturnAmount
                // Type "1" is a compensation entered by hand, so the field takes free input and
                // the note asks for agreement with support; other types get a fixed refund amount.
                if (returnType == "1") {
                    initFilterEditText(order_return_amount, true, false)
                    order_return_delivery_amount.text = "请与客服协商一致后填入金额，否则可能被拒绝。"
                } else {
                    initFilterEditText(order_return_amount, false, false)
                    order_return_delivery_amount.text = "退款¥${it.totalReturnAmount}，含发货运费¥${if (!it.deliveryAmount.isNullOrEmpty()) it.deliveryAmount else "0.00"}。"
                }

                order_return_amount.setText(it.totalReturnAmount)
                if (it.voucherList != null && it.voucherList.size > 0) {
                    container.removeAllViews()
                    ReasonUploadPhotoList.clear()
                    ReasonUploadPhotoList.addAll(it.voucherList)
                    container.addView(PhotoDescriptionView(this@DelReturnInputReasonActivity))
                    // isMuch is false only when there is a single voucher; it is passed through to
                    // each PhotoView.
                    var isMuch = true
                    if (it.voucherList.size == 1) {
                        isMuch = false
                        // A single voucher with minNum "0" drops the description header; the loop
                        // below still adds its photo row.
                        if (it.voucherList[0].minNum == "0") {
                            // 不需要上传图片
                            container.removeAllViews()
                        }
                    }

                    ReasonUploadPhotoList.forEachIndexed { index, photo ->
                        //判断要图片展示还是可上传的图
                        if (photo.imgUrlArrayMap == null) {
                            val imgUrlArrayMap = LinkedHashMap<String, String>()
                            if (!photo.example.isNullOrEmpty()) {
                                imgUrlArrayMap[photo.id + "," + 0] = photo.example
                            }
                            photo.imgUrlArrayMap = imgUrlArrayMap
                        }
                        // Position is 1-based: the first voucher gets "1".
                        photo.position = (index + 1).toString()
                        val linkMap = LinkedHashMap<String, View>()
                        //添加布局
                        val photoView = PhotoView(this@DelReturnInputReasonActivity, photo, isMuch)
                        // 展示示例图片
                        if (!photo.example.isNullOrEmpty()) {
                            linkMap[photo.id + "," + 0] = addPhotoView(photoView.grid, photo, "0", 1)
                        }
                        // 上传图片
                        if (photo.imgURL != null) {
                            // Each saved URL becomes a filled slot with a fresh UUID tag, and the
                            // URL is recorded under the same key so a delete can remove both.
                            photo.imgURL.forEachIndexed { _, imageUrl ->
                                if (!imageUrl.isNullOrEmpty()) {
                                    val viewTagItem = UUID.randomUUID().toString()
                                    linkMap[photo.id + "," + viewTagItem] = addPhotoView(photoView.grid, photo, viewTagItem, 2, imageUrl)
                                    photo.imgUrlArrayMap[photo.id + "," + viewTagItem] = imageUrl
                                }
                            }
                            //多次性质添加最后一个
                            if (photo.maxNum.toInt() > (if (!photo.example.isNullOrEmpty()) linkMap.size - 1 else linkMap.size)) {
                                try {
                                    val viewTagItem = UUID.randomUUID().toString()
                                    linkMap[photo.id + "," + viewTagItem] = addPhotoView(photoView.grid, photo, viewTagItem, 2)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        container.addView(photoView)
                        // Registering the row in both maps lets later uploads and deletes find its
                        // slots and its grid by voucher id.
                        photoMap[photo.id] = linkMap
                        gridViewMap[photo.id] = photoView
                    }
                }

                updateStatus()
                upDateDescription()
            }, ParseAndUpdateCallback(this))
        }

    }

    /**
     * Ceiling for a compensation amount and the value written into the field for other types; set
     * from the server totals.
     */
    private var showAmount = ""
    private fun initListener() {
        order_return_select_edit.setOnClickListener {
            // OK is set with an empty intent, then the current extras plus type, modify flag and
            // product list go to the product page with request code 1.
            setResult(Activity.RESULT_OK, Intent())
            intent.putExtra("returnType", returnType)
            intent.putExtra("isModify", orderId.isNotEmpty())
            intent.putExtra("return_select_pro_list", getProductList())
            // A new return uses the apply list page; an existing return uses the edit list page.
            if (returnId.isNullOrEmpty()) {
                jumpNewPageForResult(this, DelReturnApplyProListActivity::class.java, intent.extras!!, 1)
            } else {
                jumpNewPageForResult(this, DelReturnEditProListActivity::class.java, intent.extras!!, 1)
            }
        }
        order_return_type.setOnClickListener { showTypeDialog() }
        order_return_reason.setOnClickListener { showTypeReasonDialog() }
        return_commit.setOnClickListener(ReturnSubmitClickListener(this))
        order_return_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The watcher acts only for type "1". Any setText below re-enters it, so the
                // corrected text is checked once more.
                if (returnType == "1") {
                    val text = order_return_amount.text.trim().toString()
                    if (text.isNullOrEmpty()) {
                        order_return_amount.hint = "请输入金额"
                    } else if (text == ".") {
                        order_return_amount.setText("0.")
                        order_return_amount.setSelection(2)
                    } else {
                        val amount = if (showAmount.isNullOrEmpty()) "0" else showAmount
                        if (text.contains(".")) {
                            // Limits to two decimals: for "12.345" the part from the dot is
                            // ".345", length 4, so the text becomes "12.34".
                            val substring = text.substring(text.indexOf("."))
                            if (substring.length > 3) {
                                val text1 = text.substring(0, text.indexOf(".") + 3)
                                order_return_amount.setText(text1)
                                order_return_amount.setSelection(text1.length)
                            }
                        }
                        // Unparsable text counts as 0; an amount above showAmount (or 0 when that
                        // is empty) is reset to showAmount with a toast. E.g. showAmount "50.00"
                        // and input "60" goes back to "50.00".
                        if ((text.toDoubleOrNull() ?: 0.0) > amount.toDouble()) {
                            order_return_amount.setText(showAmount)
                            order_return_amount.setSelection(showAmount.length)
                            showToast("补偿金额不得超过商品总金额！")
                        }
                    }
                }
            }
        })
    }

    /**
     * Does nothing until types are loaded. The wheel opens on the entry whose name matches the
     * current label, else on index 0.
     */
    private fun showTypeDialog() {
        if (returnTypeList.size > 0) {
            var index = 0
            val text = order_return_type.text.toString().trim()
            if (text.isNotEmpty()) {
                for (i in typeArray.indices) {
                    if (typeArray[i] == text) {
                        index = i
                        break
                    }
                }
            }

            createWheelDialog(this@DelReturnInputReasonActivity, typeArray, OnWheelClickedListener { _, num ->
                val typeName = typeArray[num]
                val temp = returnType
                // Picking the current type again changes nothing; a new type resets reason, photos
                // and status.
                if (returnType != returnTypeList[num].returnType) {
                    returnType = returnTypeList[num].returnType
                    order_return_type.text = typeName
                    reasonId = ""
                    order_return_reason.text = ""
                    clearReasonPhoto()
                    updateStatus()
                    // The product list and amount are cleared only when switching to or from "1",
                    // e.g. "2" to "1" clears but "2" to "3" does not.
                    updateAmount(if (temp == "1" || returnType == "1") true else false)
                }
            }, index)
        }

    }

    /**
     * Resets the amount field for the current type; with isClearAmount it also empties the
     * products and quantity.
     */
    private fun updateAmount(isClearAmount: Boolean = false) {
        if (returnType == "1") {
            initFilterEditText(order_return_amount, true, false)
            if (isClearAmount) {
                list.clear()
                productList = ""
                adapter.notifyDataSetChanged()
                order_return_qty.text = ""
            }
            order_return_amount.setText("")
            order_return_amount.hint = "请输入金额"
            order_return_delivery_amount.visibility = View.VISIBLE
            order_return_delivery_amount.text = "请与客服协商一致后填入金额，否则可能被拒绝。"
        } else {
            initFilterEditText(order_return_amount, false, false)
            if (isClearAmount) {
                // Leaving compensation resets showAmount to 0.00, so the fixed field shows zero
                // until products are chosen again.
                showAmount = "0.00"
                order_return_delivery_amount.text = ""
                order_return_delivery_amount.visibility = View.GONE
                order_return_qty.text = ""
                list.clear()
                productList = ""
                adapter.notifyDataSetChanged()
            }
            order_return_amount.setText(showAmount)
        }

    }

    /**
     * Picks the selection string for the product page and sets isChangeReturnType on this intent
     * as a side effect.
     */
    private fun getProductList(): String {
        return if (returnId.isNullOrEmpty()) {
            productList
        } else {
            // For an existing return the server selection is always passed back; only the flag
            // varies.
            if (realReturnType == returnType) {
                intent.putExtra("isChangeReturnType", false)
                realProductList
            } else {
                // The flag is true only when crossing the "1" boundary: server "2" to live "1"
                // gives true, "2" to "3" gives false.
                if (realReturnType != "1" && returnType != "1") {
                    intent.putExtra("isChangeReturnType", false)
                } else {
                    //从1变到多，或从多变到1
                    intent.putExtra("isChangeReturnType", true)
                }
                realProductList
            }
        }
    }

    /**
     * Types "1" and "3" hide the return-goods step, so the final step is numbered 3; other types
     * show it and number it 4.
     */
    private fun updateStatus() {
        upDateDescription()
        //返回类型用于状态展示
        if (!returnType.isNullOrEmpty()) {
            if (returnType == "3" || returnType == "1") {
                return_status_retrun_back.visibility = View.GONE
                return_status_retrun_back_name.visibility = View.GONE
                return_status_retrun_back_line.visibility = View.GONE
                return_status_retrun_ok.setText("3")
            } else {
                return_status_retrun_back.visibility = View.VISIBLE
                return_status_retrun_back_name.visibility = View.VISIBLE
                return_status_retrun_back_line.visibility = View.VISIBLE
                return_status_retrun_ok.setText("4")
            }
        }
    }

    /**
     * Label and hint switch between compensation wording for "1" and refund wording for others; an
     * empty type leaves them unchanged.
     */
    private fun upDateDescription() {
        //售后说明
        if (!returnType.isNullOrEmpty()) {
            if (returnType == "1") {
                return_msg_tv.text = "补偿说明"
                return_input_msg.hint = "请输入补偿说明"
            } else {
                return_msg_tv.text = "退款说明"
                return_input_msg.hint = "请输入退款说明"
            }
        }
    }

    /**
     * 清除当前类型的明细照片
     */
    private fun clearReasonPhoto() {
        // Clearing the reason list also makes the next reason tap fetch reasons again for the
        // current type.
        returnTypeReasonList.clear()
        container.removeAllViews()
    }


    /**
     * First call with an empty reason list fetches reasons, then calls itself once more to show
     * the wheel; an empty response shows nothing.
     */
    private fun showTypeReasonDialog() {
        if (returnType.isNullOrEmpty()) {
            showToast("请先选择售后类型！")
            return
        }
        var index = 0
        if (returnTypeReasonList.size > 0) {
            val text = order_return_reason.text.toString().trim()
            if (text.isNotEmpty()) {
                for (i in typeReasonArray.indices) {
                    if (typeReasonArray[i] == text) {
                        index = i
                        break
                    }
                }
            }
            createReturnWheelDialog(this@DelReturnInputReasonActivity, typeReasonArray, OnWheelClickedListener { _, num ->
                val reasonName = typeReasonArray[num]
                order_return_reason.text = reasonName
                // Only a different reason reloads vouchers; the same one keeps the uploaded
                // photos.
                if (reasonId != returnTypeReasonList[num].id) {
                    reasonId = returnTypeReasonList[num].id
                    order_return_reason.text = reasonName
                    // This clears returnTypeReasonList too, so the wheel after this one is built
                    // from a new fetch.
                    clearReasonPhoto()
                    loadReasonData(reasonId)
                }
            }, index, "售后原因", 6, false)
        } else {
            //首次加载
            mReturnPresenter?.getReturnTypeReason("http://api.shop.example/salesReturn/oc/dc/reason", returnType, {
                if (it.size > 0) {
                    returnTypeReasonList.clear()
                    returnTypeReasonList.addAll(it)
                    typeReasonArray = Array(returnTypeReasonList.size) { "" }
                    for (i in 0 until returnTypeReasonList.size) {
                        typeReasonArray[i] = returnTypeReasonList[i].content
                    }
                    showTypeReasonDialog()
                }
            })
        }
    }

    /**
     * Fetches voucher rules for the reason and the current products, then rebuilds every photo row
     * with one empty upload slot each.
     */
    private fun loadReasonData(reasonId: String) {
        mReturnPresenter?.loadReasonData("http://api.shop.example/salesReturn/oc/dc/voucher/list", reasonId, list, {
            if (it.size > 0) {
                container.removeAllViews()
                ReasonUploadPhotoList.clear()
                ReasonUploadPhotoList.addAll(it)
                container.addView(PhotoDescriptionView(this@DelReturnInputReasonActivity))

                var isMuch = true
                if (it.size == 1) {
                    isMuch = false
                    if (it[0].minNum == "0") {
                        // 不需要上传图片
                        container.removeAllViews()
                    }

                }
                ReasonUploadPhotoList.forEachIndexed { index, photo ->
                    //判断要图片展示还是可上传的图
                    if (photo.imgUrlArrayMap == null) {
                        val imgUrlArrayMap = LinkedHashMap<String, String>()
                        if (!photo.example.isNullOrEmpty()) {
                            imgUrlArrayMap[photo.id + "," + 0] = photo.example
                        }
                        photo.imgUrlArrayMap = imgUrlArrayMap
                    }
                    photo.position = (index + 1).toString()
                    val linkMap = LinkedHashMap<String, View>()
                    //添加布局
                    val photoView = PhotoView(this@DelReturnInputReasonActivity, photo, isMuch)
                    // 展示示例图片
                    if (!photo.example.isNullOrEmpty()) {
                        linkMap[photo.id + "," + 0] = addPhotoView(photoView.grid, photo, "0", 1)
                    }
                    // Unlike the detail branch, no saved images exist here, so each voucher starts
                    // with exactly one empty slot under a fresh UUID tag.
                    val viewTag = UUID.randomUUID().toString()
                    linkMap[photo.id + "," + viewTag] = addPhotoView(photoView.grid, photo, viewTag)
                    container.addView(photoView)
                    photoMap[photo.id] = linkMap
                    gridViewMap[photo.id] = photoView
                }
            }
        })
    }

    /**
     * @param status 默认上传状态
     */
    private fun addPhotoView(grid: VelveVoGridLayout?, bean: ReasonPhoto, index: String, status: Int = 2, imageUrl: String = ""): View {
        // Builds one slot view. status 1 is the sample image, which only opens in the viewer;
        // status 2 is an upload slot, filled when imageUrl is given.
        val itemView = LayoutInflater.from(this@DelReturnInputReasonActivity).inflate(R.layout.layout_return_order_upload_photo_item, null)
        val uploadImg = itemView.findViewById<ImageView>(R.id.upload_photo)
        val delet = itemView.findViewById<ImageView>(com.velvevo.erp.ccb.R.id.upload_delet)
        if (status == 1) {
            PUBLIC_IMAGE_LOADER.showImage(this@DelReturnInputReasonActivity, uploadImg, bean.example)
            uploadImg.setOnClickListener { gotoWebviewStretchActivity(bean.example) }
        } else if (status == 2) {
            if (!imageUrl.isNullOrEmpty()) {
                PUBLIC_IMAGE_LOADER.showImage(this@DelReturnInputReasonActivity, uploadImg, imageUrl)
                delet.visibility = View.VISIBLE
            }
            uploadImg.setOnClickListener {
                if (!imageUrl.isNullOrEmpty()) {
                    gotoWebviewStretchActivity(imageUrl)
                } else {
                    // An empty slot records its key in uploadFlag before the picker opens; that
                    // key is how the result finds this slot.
                    if (!isUploadLing) {
                        uploadFlag = bean.id + "," + index
                        showPhotoDialog()
                    } else {
                        showToast("图片上传中，请稍等！")
                    }
                }
            }
            delet.setOnClickListener {
                // Computed before the removal: true when the grid was full. E.g. maxNum 2 with
                // sample and two URLs: map size 3, minus 1 is 2, equals maxNum.
                var isShowImg = bean.maxNum.toInt() == (if (!bean.example.isNullOrEmpty()) bean.imgUrlArrayMap.size - 1 else bean.imgUrlArrayMap.size)
                //添加最后一个的情况（删除不是中间）需要刷新界面
                try {
                    // The view, its URL entry and its photoMap entry all go, so counts stay equal
                    // for the next maxNum check.
                    removeGridView(grid, itemView)
                    //移除URl
                    bean.imgUrlArrayMap.remove(bean.id + "," + index)
                    //移除布局
                    if (photoMap[bean.id] != null
                            && photoMap[bean.id]!![bean.id + "," + index] != null) {
                        photoMap[bean.id]!!.remove(bean.id + "," + index)
                    }
                    // A full grid had no empty slot, so one is added back after a delete.
                    if (isShowImg) {
                        showAddImg(bean)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
        // Every slot, sample included, is added to the grid with a width of the screen width minus
        // 26dp.
        grid!!.addCommonView(itemView, retScreenWidthPx() - dip2px(26f), 1f)
        return itemView
    }

    /**
     * Appends an empty upload slot to the voucher's grid; nothing happens if the voucher has no
     * slot map.
     */
    private fun showAddImg(bean: ReasonPhoto) {
        if (photoMap[bean.id] != null) {
            try {
                val viewTagItem = UUID.randomUUID().toString()
                photoMap[bean.id]!![bean.id + "," + viewTagItem] = addPhotoView(gridViewMap[bean.id]!!.grid, bean, viewTagItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkIsShowAddImg(bean: ReasonPhoto): Boolean {
        val linkedHashMap = photoMap[bean.id]
        return bean.maxNum.toInt() == linkedHashMap!!.size - 1
    }

    /**
     * Voucher id to its PhotoView, used to reach the grid when slots are added after a delete or
     * upload.
     */
    private val gridViewMap = ArrayMap<String, PhotoView>()
    /**
     * grid 某一个条目从网格布局中判断删除
     */
    private fun removeGridView(grid: VelveVoGridLayout?, view: View) {
        grid!!.removeChileView(view)
    }

    private fun gotoWebviewStretchActivity(imageUrl: String) {
        if (imageUrl.isEmpty()) {
            return
        }
        val bundle = Bundle()
        // Appends a resize query to the URL so the full-screen viewer gets a scaled image.
        bundle.putString("imageUrl", imageUrl + "?x-oss-process=image/resize,m_lfit,w_820")
        jumpNewPage(this@DelReturnInputReasonActivity, WebviewStretchActivity::class.java, bundle)
    }

    private fun showPhotoDialog() {
        createCartDialog(this, "拍照", "从相册选择照片", Cerema(), Album());
    }

    /**
     * Dialog buttons: the first runs the camera path, the second the album path, each after a
     * permission check.
     */
    private inner class Cerema : View.OnClickListener {
        override fun onClick(v: View?) {
            checkCameraPermission()
        }
    }

    private inner class Album : View.OnClickListener {
        override fun onClick(v: View?) {
            checkPhotoPermission()
        }
    }

    fun checkPhotoPermission() {
        checkPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
            override fun onGranted() {
                super.onGranted()
                openPhoto(this@DelReturnInputReasonActivity)
            }

            override fun onDenied(result: Int) {
                super.onDenied(result)
                showToast("未授予图片权限")
            }
        })
    }

    fun checkCameraPermission() {
        checkPermission(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
            override fun onGranted() {
                super.onGranted()
                // The URI is kept so onActivityResult can read the photo after the camera returns.
                imageUri = openCamera(this@DelReturnInputReasonActivity)
            }

            override fun onDenied(result: Int) {
                super.onDenied(result)
                showToast("未授予图片权限")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 is the product page: its result becomes this activity's intent and the new
        // selection is reparsed.
        if (requestCode == 1 && data != null) {
            intent = data
            selectProList = data!!.getStringExtra("return_select_pro_list")!!
            parseAndUpdate(selectProList)
        }
        when (requestCode) {
            // Results 11 and 10 are the camera and album picks; errors in decoding or upload are
            // caught and printed so the screen stays up.
            11//相机
            -> {
                try {
                    showImgAndUpload(imageUri)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            10//相册
            -> {
                try {
                    if (data != null) {
                        showImgAndUpload(data.data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The image is compressed before the size check and upload; a null camera URI throws and is
     * caught by the caller.
     */
    private fun showImgAndUpload(imageUri: Uri?) {
        showBitmapAndUpload(compressBitmap(imageUri!!, this), imageUri)
    }

    private fun showBitmapAndUpload(bitmap: Bitmap?, imageUri: Uri?) {
        // An upload starts only with a bitmap that passes the size check and no upload in
        // progress.
        if (bitmap != null && checkBitmapSize(bitmap, 102400) && !isUploadLing) {
            var uploadUrl = ""
            //完整URL路径
            val uploadPhoto = getUploadView(1) as ImageView
            val groupPhoto = getUploadView(2) as Group
            val progressBar = getUploadView(3) as ProgressBar
            val delet = getUploadView(4) as ImageView
            groupPhoto.visibility = View.VISIBLE
            uploadPhoto.isEnabled = false
            isUploadLing = true
            // Kept so a retry after failure targets this slot even if uploadFlag has since
            // changed.
            val slot = uploadFlag
            upLoadOssImage(imageUri!!, this, "return", object : ImgUploadCallback {
                override fun onUploadSuccess(imageUrl: String) {
                    uploadUrl = imageUrl
                    uploadSuccess(progressBar, groupPhoto)
                    isUploadLing = false
                    uploadPhoto.isEnabled = true
                    delet.visibility = View.VISIBLE
                    // Stores the URL in the voucher's map, then adds a new empty slot when the
                    // grid is still under maxNum.
                    saveUploadUrl(uploadUrl)
                    checkIsAddGridChildView()
                }

                override fun onProgressCallback(currentSize: Double) {
                    super.onProgressCallback(currentSize)
                    // Re-asserted on every progress tick, so the flag stays set until
                    // onUploadSuccess or onUploadFailure clears it.
                    isUploadLing = true
                    uploadProgress(progressBar, currentSize.toInt())
                }

                override fun onUploadFailure() {
                    // The slot is freed and offers the pick again, as an empty slot does.
                    uploadSuccess(progressBar, groupPhoto)
                    isUploadLing = false
                    uploadPhoto.isEnabled = true
                    uploadPhoto.setOnClickListener {
                        if (!isUploadLing) {
                            uploadFlag = slot
                            showPhotoDialog()
                        } else {
                            showToast("图片上传中，请稍等！")
                        }
                    }
                }
            })
            // The preview shows the local bitmap straight away, before the upload finishes.
            uploadPhoto.setImageBitmap(bitmap)
            // Captures uploadUrl by reference. Until success it is empty, so a tap does nothing
            // (until a failure replaces this listener).
            uploadPhoto.setOnClickListener { gotoWebviewStretchActivity(uploadUrl) }
        }
    }

    /**
     * Adds an empty slot after a successful upload while uploaded slots are below maxNum; a sample
     * slot is not counted.
     */
    private fun checkIsAddGridChildView() {
        val bean = getUploaBean() ?: return
        val linkedHashMap = photoMap[bean.id]
        if (bean.maxNum.toInt() > (if (!bean.example.isNullOrEmpty()) linkedHashMap!!.size - 1 else linkedHashMap!!.size) && gridViewMap[bean.id] != null) {
            if (gridViewMap[bean.id]!!.grid != null) {
                try {
                    val viewTagItem = UUID.randomUUID().toString()
                    linkedHashMap[bean.id + "," + viewTagItem] = addPhotoView(gridViewMap[bean.id]!!.grid, bean, viewTagItem)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Writes the URL under the full uploadFlag key of the voucher whose id matches its prefix.
     */
    private fun saveUploadUrl(uploadUrl: String) {
        if (ReasonUploadPhotoList.isNotEmpty()) {
            ReasonUploadPhotoList.forEachIndexed { _, photo ->
                if (photo.id == getUploadId()) {
                    photo.imgUrlArrayMap[uploadFlag] = uploadUrl
                }
            }
        }
    }

    /**
     * 获取上传的bean
     */
    private fun getUploaBean(): ReasonPhoto? {
        if (ReasonUploadPhotoList.isNotEmpty()) {
            ReasonUploadPhotoList.forEachIndexed { _, photo ->
                if (photo.id == getUploadId()) {
                    return photo
                }
            }
        }
        return null
    }

    /**
     * @param status 获取的View
     */
    private fun getUploadView(status: Int): View? {
        if (getUploadId().isNullOrEmpty() || isUploadLing) {
            return null
        }
        val linkMap = photoMap[getUploadId()] ?: return null
        val viewItem = linkMap[uploadFlag] ?: return null
        return when (status) {
        //Status 1 photo 2 group 3 progress 4 delet
            1 -> viewItem.findViewById<ImageView>(R.id.upload_photo)

            2 -> viewItem.findViewById<Group>(R.id.group_photo)

            3 -> viewItem.findViewById<ProgressBar>(com.velvevo.oss.R.id.progressBar)

            4 -> viewItem.findViewById<ImageView>(com.velvevo.erp.ccb.R.id.upload_delet)

            else -> null
        }
    }

    /**
     * E.g. uploadFlag "42,<uuid>" gives "42"; UUID tags hold no commas, so the split is exact.
     */
    private fun getUploadId(): String {
        return if (!uploadFlag.isNullOrEmpty()) {
            uploadFlag.split(",")[0]
        } else ""
    }
}
