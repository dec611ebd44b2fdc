/*
 * Form for creating or editing an after-sales request. A non-empty return_select_pro_list extra
 * means a new request whose product selection is parsed; an empty one loads the existing request
 * by returnId. The user picks a type and a reason, the reason loads voucher photo modules, and
 * each module shows an optional example image plus upload slots. Slots are keyed
 * "voucherId,index": photoMap maps each key to its view and each module's imgUrlArrayMap maps it
 * to the uploaded URL, while uploadFlag names the slot being filled and isUploadLing allows one
 * upload at a time. A tap on an empty slot goes through the picker dialog, the permission
 * listeners, onActivityResult (codes 10 and 11), compression and upload, then stores the URL and
 * may add a new empty slot. InputReasonConfirmListener validates and submits.
 */
package com.erp.ccb.activity.mine.returns

import android.Manifest.permission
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
import com.erp.ccb.util.upLoadOssImage
import com.erp.ccb.util.uploadProgress
import com.erp.ccb.util.uploadSuccess
import com.erp.ccb.view.VelveVoGridLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_return_reason_input.*
import java.util.UUID

//  isShadeEditButton：true 表示隐藏编辑按钮
const val BUNDLE_ORDER_RETURN_PRO_LIST = "return_select_pro_list"
/**
 * initData reads this key with false as the default.
 */
const val BUNDLE_IS_SHADE_EDIT_BUTTON = "isShadeEditButton"
/**
 * Written into the intent as orderId.isNotEmpty() just before the product list screen opens.
 */
const val BUNDLE_IS_MODIFY = "isModify"

/**
 * 订单列表入口 填完退单信息
 */
class DirReturnInputReasonActivity : BaseActivity(), ReturnView {
    /**
     * Read from the "id" extra and sent with the submit.
     */
    lateinit var orderId: String

    private var selectProList = ""

    /**
     * Type "1" is the compensation type, with free amount entry, no products kept across a switch
     * and a three-step indicator; other values follow the refund path.
     */
    @JvmField
    var returnType = ""

    /**
     * Type that was loaded in edit mode; getProductList compares it with the current returnType.
     */
    private var realReturnType = ""

    @JvmField  //原因id
    var reasonId = ""

    private var voucherArray = ""  //voucher

    /**
     * Only built when a type list arrives; showTypeDialog reads it only when returnTypeList is
     * non-empty, which happens after the assignment.
     */
    private lateinit var typeArray: Array<String>  //售后类型
    /**
     * Built together with returnTypeReasonList, and read only when that list is non-empty.
     */
    private lateinit var typeReasonArray: Array<String> //售后原因

    @JvmField
    var list = ArrayList<ProductDetail>()
    private var returnTypeList = ArrayList<ReturnType>()

    /**
     * Emptied by clearReasonPhoto, so the next reason dialog fetches the reasons again for the
     * current type.
     */
    private var returnTypeReasonList = ArrayList<ReturnType>()
    private lateinit var adapter: CommonAdapter<ProductDetail>

    /**
     * When true, the product edit button is hidden.
     */
    private var isShadeEditButton = false

    @JvmField
    var ReasonUploadPhotoList = ArrayList<ReasonPhoto>()   //已生成的每个空间所拥有的图片数据

    /**
     * Not private because InputReasonConfirmListener submits through it.
     */
    val mReturnPresenter = ReturnPresenter()

    /**
     * True from the start of an upload until it succeeds or fails. While set, empty-slot taps show
     * a toast and getUploadView returns null.
     */
    private var isUploadLing = false

    /**
     * Key of the slot being filled, "voucherId,index", set from an empty slot's tap; the URL is
     * saved under this key and the upload views are looked up by it.
     */
    private var uploadFlag = ""

    /**
     * Product string from the latest parse or load; getProductList sends it back to the product
     * screen for new requests.
     */
    private var productList = ""

    /**
     * Product string as loaded in edit mode; kept so it can be offered again while the type has
     * not switched into or out of "1".
     */
    private var realProductList = ""

    /**
     * Per voucher id, an ordered map from slot key to slot view; its size, including the example
     * view, decides whether another empty slot is added.
     */
    private val photoMap = ArrayMap<String, LinkedHashMap<String, View>>()

    /**
     * Set by openCamera before the camera opens, then read when result code 11 arrives.
     */
    private var imageUri: Uri? = null

    /**
     * Empty for a new request; decides the submit endpoint and the product list getProductList
     * returns.
     */
    @JvmField
    var returnId = ""

    /**
     * Upper limit for a compensation amount, and the amount shown for other types.
     */
    private var showAmount = ""

    /**
     * Per voucher id, the PhotoView whose grid receives added slots.
     */
    private val gridViewMap = ArrayMap<String, PhotoView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_return_reason_input)
        toolbarStyle(0, title = "填写售后信息", isShowBack = true)
        initData()
        initListener()
    }

    /**
     * Each getStringExtra is forced non-null, so callers must pass id, returnId, returnType and
     * return_select_pro_list, even as empty strings; the check screen passes all four.
     */
    private fun initData() {
        mReturnPresenter.attachView(this)

        orderId = intent.getStringExtra("id")!!

        returnId = intent.getStringExtra("returnId")!!

        returnType = intent.getStringExtra("returnType")!!

        selectProList = intent.getStringExtra("return_select_pro_list")!!

        isShadeEditButton = intent.getBooleanExtra("isShadeEditButton", false)

        if (isShadeEditButton) {
            order_return_select_edit.visibility = View.GONE
        }
        order_return_select_edit.text = "添加和编辑"
        adapter = object :
                CommonAdapter<ProductDetail>(this, R.layout.recycler_item_order_return_select_pro, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, item: ProductDetail?, position: Int) {
                // Cells are reused, so the gift badge is set visible or hidden every time; only
                // giftType 1 shows it.
                holder?.initImageData(R.id.image, item!!.productImgUrl)
                holder?.setText(R.id.order_return_pro_info, "" + formatMoney(this@DirReturnInputReasonActivity, item!!.orderPrice) + "x" + item.orderQty)
                val giftType = item!!.giftType
                if (giftType == 1) {
                    holder?.setVisible(R.id.return_promotion_gift, true)
                } else {
                    holder?.setVisible(R.id.return_promotion_gift, false)
                }
            }
        }
        recyclerview.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerview.layoutManager = LinearLayoutManager(this@DirReturnInputReasonActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerview.adapter = adapter
        // The selection string passed in decides between the new-request and edit branches.
        parseAndUpdate(selectProList)
    }

    private fun parseAndUpdate(selectProList: String = "") {
        //申请售后
        if (selectProList.isNotEmpty()) {
            // New-request branch: the selection string is parsed through the presenter, and
            // productList keeps the returned string.
            mReturnPresenter.parseOrderRetrunProList(selectProList, { data, returnProductList ->

                productList = returnProductList

                // orderStatus below 9 hides the return-back step; toInt throws if the status is
                // not numeric.
                if (!data.orderStatus.isNullOrEmpty() && data.orderStatus.toInt() < 9) {
                    return_status_retrun_back.visibility = View.GONE
                    return_status_retrun_back_name.visibility = View.GONE
                    return_status_retrun_back_line.visibility = View.GONE
                }

                if (data.returnTypeList != null) {
                    returnTypeList.clear()
                    returnTypeList.addAll(data.returnTypeList)
                    typeArray = Array(returnTypeList.size) { "" }
                    for (index in 0 until returnTypeList.size) {
                        typeArray[index] = returnTypeList[index].returnTypeName
                    }

                    // A single type is preset and locked. With several types, the picker stays
                    // enabled, and the label is filled only when a type came in the intent and
                    // matches one of them.
                    if (data.returnTypeList.size == 1) {
                        order_return_type.text = data.returnTypeList[0].returnTypeName
                        returnType = data.returnTypeList[0].returnType
                        order_return_type_tv_arrow.visibility = View.GONE
                        order_return_type.isEnabled = false
                    } else if (data.returnTypeList.size > 1) {
                        order_return_type_tv_arrow.visibility = View.VISIBLE
                        order_return_type.isEnabled = true
                        if (returnType.isNotEmpty()) {
                            for ((i, type) in data.returnTypeList.withIndex()) {
                                if (type.returnType == returnType) {
                                    order_return_type.text = data.returnTypeList[i].returnTypeName
                                }
                            }
                        }

                    }
                }

                //产品列表
                if (data.productList != null && data.productList.size > 0) {
                    list.clear()
                    list.addAll(data.productList)
                    adapter.notifyDataSetChanged()
                }

                order_return_qty.text = data.totalOrderQty

                if (!data.tips.isNullOrEmpty()) {
                    return_rick.visibility = View.VISIBLE
                    return_rick.text = data.tips
                }

                if (!data.orderStatus.isNullOrEmpty() && data.orderStatus.toInt() < 9) {
                    return_status_retrun_back.visibility = View.GONE
                    return_status_retrun_back_name.visibility = View.GONE
                    return_status_retrun_back_line.visibility = View.GONE
                    return_status_retrun_ok.text = "3"
                }

                // For types other than "1", the amount and a refund note with shipping cost are
                // filled; a missing deliveryAmount shows 0.00.
                if (returnType != "1") {
                    order_return_amount.setText(data.totalSendAmount)
                    val delivery = if (data.deliveryAmount.isNullOrEmpty()) "0.00" else data.deliveryAmount
                    order_return_delivery_amount.text = "退款¥" + data.totalSendAmount + "，含发货运费¥" + delivery + "。"
                }

                showAmount = data.totalSendAmount

                // updateAmount runs with isClearAmount false, so for type "1" it empties the
                // field, and for other types it writes showAmount again.
                updateAmount()

                upDateDescription()

            }
            )

        } else {
            //编辑
            mReturnPresenter.returnApproveDetail("https://api.shop.example/salesReturn/returnApproveDetail/", returnId, { data, returnProductList ->

                if (!data.orderStatus.isNullOrEmpty() && data.orderStatus.toInt() < 9) {
                    return_status_retrun_back.visibility = View.GONE
                    return_status_retrun_back_name.visibility = View.GONE
                    return_status_retrun_back_line.visibility = View.GONE
                }
                // The check step is drawn as current; apply is drawn as done.
                return_status_apply.setTextColor(resources.getColor(R.color.colorRed))
                return_status_apply.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_apply_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check.setTextColor(resources.getColor(R.color.white))
                return_status_check.setBackgroundResource(R.drawable.shape_corner11_solid_red)
                return_status_check_name.setTextColor(resources.getColor(R.color.colorRed))

                returnTypeList.addAll(data.returnTypeList)
                typeArray = Array(returnTypeList.size) { "" }
                for (index in 0 until returnTypeList.size) {
                    typeArray[index] = returnTypeList[index].returnTypeName
                }
                if (data.returnTypeList.size == 1) {
                    order_return_type_tv_arrow.visibility = View.GONE
                    order_return_type.isEnabled = false
                } else if (data.returnTypeList.size > 1) {
                    order_return_type_tv_arrow.visibility = View.VISIBLE
                    order_return_type.isEnabled = true
                }
                // The loaded type is stored twice: returnType changes with the picker,
                // realReturnType stays for getProductList.
                returnType = data.returnType
                realReturnType = data.returnType
                reasonId = data.reasonId
                order_return_type.text = data.returnTypeName
                order_return_reason.text = data.reasonName

                //产品列表
                if (data.productList != null && data.productList.size > 0) {
                    productList = returnProductList
                    realProductList = returnProductList
                    list.clear()
                    list.addAll(data.productList)
                    adapter.notifyDataSetChanged()
                }

                val tips = data.tips
                if (!tips.isNullOrEmpty()) {
                    return_rick.visibility = View.VISIBLE
                    return_rick.text = data.tips
                }

                if (!data.orderStatus.isNullOrEmpty() && data.orderStatus.toInt() < 9) {
                    return_status_retrun_back.visibility = View.GONE
                    return_status_retrun_back_name.visibility = View.GONE
                    return_status_retrun_back_line.visibility = View.GONE
                    return_status_retrun_ok.text = "3"
                }

                order_return_qty.text = data.totalReturnNum

                return_input_msg.setText(data.reasonContent)

                showAmount = data.totalReturnAmount

                //补偿
                if (returnType == "1") {
                    initFilterEditText(order_return_amount, true, false)
                    order_return_delivery_amount.text = "请与客服协商一致后填入金额，否则可能被拒绝。"
                } else {  //退货
                    initFilterEditText(order_return_amount, false, false)
                    val delivery = if (data.deliveryAmount.isNullOrEmpty()) "0.00" else data.deliveryAmount
                    order_return_delivery_amount.text = "退款¥" + data.totalReturnAmount + "，含发货运费¥" + delivery + "。"
                }

                order_return_amount.setText(data.totalReturnAmount)
                //图片
                if (data.vocherList != null && data.vocherList.size > 0) {
                    // Any earlier voucher views are replaced by the loaded modules, each with its
                    // already uploaded images.
                    container.removeAllViews()
                    ReasonUploadPhotoList.clear()
                    ReasonUploadPhotoList.addAll(data.vocherList)
                    var isShowDelete = true
                    //图片描述
                    container.addView(PhotoDescriptionView(this@DirReturnInputReasonActivity))

                    //判断是否只有一个图片模块
                    if (data.vocherList.size == 1) {
                        //如果只有一个图片模块，并判断限制的最小数量为0，则说明不需要上传图片
                        if (data.vocherList[0].minNum == "0") {
                            container.removeAllViews()
                        }
                        // A single module hides the position label; PhotoView shows its maximum
                        // count instead.
                        isShowDelete = false
                    }

                    for ((index, item) in ReasonUploadPhotoList.withIndex()) {

                        //处理储存已上传图片url的集合的信息
                        if (item.imgUrlArrayMap == null) {
                            // The example URL sits under key "id,0" and each slot under "id,uuid",
                            // so an example key never collides with a slot key.
                            val imgUrlArrayMap = LinkedHashMap<String, String>()
                            //保存默认展示的图片 不需要处理 不需要添加 不需要删除
                            if (!item.example.isNullOrEmpty()) {
                                imgUrlArrayMap[item.id + "," + 0] = item.example
                            }
                            item.imgUrlArrayMap = imgUrlArrayMap
                        }
                        //保存已上传照片的相关信息

                        item.position = (index + 1).toString()

                        val newMap = LinkedHashMap<String, View>()
                        val grid = PhotoView(this@DirReturnInputReasonActivity, item, isShowDelete)

                        //展示默认图片
                        if (!item.example.isNullOrEmpty()) {
                            newMap[item.id + "," + 0] =
                                    addPhotoView(grid.grid, item, "" + 0, 1)
                        }
                        if (item.imgURL != null) {
                            var exampleView: View
                            //循环已上传的图片 放入gridLayout中
                            for (url in item.imgURL) {
                                if (url.isNotEmpty()) {
                                    // Every loaded URL gets its own slot view and the same key in
                                    // both maps, so deleting it later removes the right entry.
                                    val randomUUID = UUID.randomUUID()
                                    //图片状态的布局
                                    exampleView = addPhotoView(grid.grid, item, "" + randomUUID, 2, url)

                                    //加入UUID 能保证 withIndex() 后 index的唯一性
                                    newMap[item.id + "," + randomUUID] = exampleView
                                    //存入容器中
                                    item.imgUrlArrayMap[item.id + "," + randomUUID] = url
                                }
                            }
                            //添加可继续添加的空的图片框 最大图片数量减去默认集合（包含占位图 未上传图片）
                            if (item.maxNum.toInt() > newMap.size - if (item.example.isNullOrEmpty()) 0 else 1) {
                                // The comparison above leaves out the example entry, the same rule
                                // as after an upload and after a delete.
                                try {
                                    val randomUUID = UUID.randomUUID()
                                    newMap[item.id + "," + randomUUID] =
                                            addPhotoView(grid.grid, item, "" + randomUUID, 2)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        container.addView(grid)
                        photoMap[item.id] = newMap
                        gridViewMap[item.id] = grid
                    }
                }
            }, ParseAndUpdateCallback(this)
            )
        }
        // These run at once with the returnType from the intent, before either request answers;
        // the callbacks adjust labels and steps again when data arrives.
        updateStatus()
        upDateDescription()
    }

    private fun initListener() {

        order_return_select_edit.setOnClickListener {
            // Before opening the product list, the current type, isModify and the product list
            // from getProductList are written into this activity's own intent. That intent's
            // extras go out under request code 1, and the returned intent replaces it in
            // onActivityResult.
            setResult(Activity.RESULT_OK, Intent())
            intent.putExtra("returnType", returnType)
            // Works out to orderId.isNotEmpty(): an empty orderId gives false.
            intent.putExtra("isModify", if (orderId.isEmpty()) false else orderId.isNotEmpty())
            intent.putExtra("return_select_pro_list", getProductList())
            jumpNewPageForResult(this@DirReturnInputReasonActivity, DirReturnApplyProListActivity::class.java, intent.extras!!, 1)
        }

        order_return_type.setOnClickListener {
            showTypeDialog()
        }

        order_return_reason.setOnClickListener {
            showTypeReasonDialog()
        }
        // Validation and submission live in InputReasonConfirmListener.
        return_commit.setOnClickListener(InputReasonConfirmListener(this))

        order_return_amount.addTextChangedListener(object : TextWatcher {
            // Only type "1" is checked here. setText calls inside this method run it again for the
            // new text.
            override fun afterTextChanged(s: Editable?) {
                if (returnType == "1") {
                    val trim = order_return_amount.text.toString().trim()
                    if (trim.isEmpty()) {
                        order_return_amount.hint = "请输入金额"
                    } else {
                        //防止小数点类型出错 补偿很可能出现小数点
                        if (trim == ".") {
                            // A lone "." becomes "0." with the cursor after it.
                            order_return_amount.setText("0.")
                            order_return_amount.setSelection(2)
                            return
                        }
                        //设置大于的对应值 （能进行补偿的最大数值）
                        var max: String = if (showAmount.isEmpty()) "0" else showAmount
                        //判断输入框是否有小数点
                        if (trim.contains(".")) {
                            //返回小数点后面内容
                            val substring = trim.substring(trim.indexOf("."))
                            // More than two decimals are cut: "12.345" gives the tail ".345" of
                            // length 4, so the text becomes "12.34".
                            if (substring.length > 3) {
                                val substring1 = trim.substring(0, trim.indexOf(".") + 3)
                                order_return_amount.setText(substring1)
                                order_return_amount.setSelection(substring1.length)
                            }
                        }

                        //判断 输入的数值 是否超出该订单中的商品总金额
                        if ((trim.toDoubleOrNull() ?: 0.0) > max.toDouble()) {
                            order_return_amount.setText(showAmount)
                            order_return_amount.setSelection(showAmount.length)

                            showToast("补偿金额不得超过商品总金额！")
                        }

                    }
                }

                //如果输入小数点，则对之后输入的数进行限制，保留两位小数
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


    }

    /**
     * Preselects the wheel on the entry matching the current label, index 0 otherwise, and does
     * nothing while no types are loaded.
     */
    private fun showTypeDialog() {
        var position = 0
        if (returnTypeList.size > 0) {
            val trim = order_return_type.text.toString().trim()
            if (trim.isNotEmpty()) {
                for ((index, s) in typeArray.withIndex()) {
                    if (trim == s) {
                        position = index
                        break
                    }
                }
            }
            createWheelDialog(this, typeArray, OnWheelClickedListener { view, position ->
                val s = typeArray[position]
                val oldReturnType = returnType
                // Picking the same type changes nothing. A new type clears the reason, the reason
                // list and the photo modules, then redraws the steps and the amount.
                if (returnType != returnTypeList[position].returnType) {
                    returnType = returnTypeList[position].returnType
                    order_return_type.text = s
                    reasonId = ""
                    order_return_reason.text = ""
                    clearReasonPhoto()
                    updateStatus()
                    // Products and amount are cleared only when switching into or out of "1": "2"
                    // to "1" clears them, "2" to "3" keeps them.
                    updateAmount(oldReturnType == "1" || returnType == "1")
                }
            }, position)
        }
    }

    /**
     * isClearAmount 是否清空已选商品及金额（切换到或切换出补偿类型时为true）
     */
    private fun updateAmount(isClearAmount: Boolean = false) {

        // Type "1" always empties the amount for manual entry. Other types show showAmount, which
        // is reset to 0.00 when the products were cleared.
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
     * A new request returns the current selection. In edit mode, the loaded selection is returned
     * unless the type moved into or out of "1". Example: loaded type "2" now set to "1" gives an
     * empty string.
     */
    private fun getProductList(): String {
        return if (returnId.isNullOrEmpty()) {
            productList
        } else if (realReturnType == returnType) {
            realProductList
        } else if (realReturnType == "1" || returnType == "1") {
            ""
        } else {
            realProductList
        }
    }

    /**
     * Types 3 and 1 use three steps with the return-back step hidden; other types use four.
     * Nothing changes while no type is set.
     */
    private fun updateStatus() {
        upDateDescription()
        if (returnType.isNotEmpty()) {
            if (returnType == "3" || returnType == "1") {
                return_status_retrun_back.visibility = View.GONE
                return_status_retrun_back_name.visibility = View.GONE
                return_status_retrun_back_line.visibility = View.GONE
                return_status_retrun_ok.text = "3"
            } else {
                return_status_retrun_back.visibility = View.VISIBLE
                return_status_retrun_back_name.visibility = View.VISIBLE
                return_status_retrun_back_line.visibility = View.VISIBLE
                return_status_retrun_ok.text = "4"
            }
        }
    }

    /**
     * Type "1" labels the text box as a compensation note; other types label it as a refund note.
     */
    private fun upDateDescription() {
        if (returnType.isNotEmpty()) {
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
     * 清空退单原因数据
     */
    private fun clearReasonPhoto() {
        // Emptying the reason list forces showTypeReasonDialog to fetch reasons again, and
        // removing the views drops all photo modules from the screen.
        returnTypeReasonList.clear()
        container.removeAllViews()
    }

    /**
     * Runs in two passes: with no reasons cached it fetches them, builds typeReasonArray and calls
     * itself again to show the wheel. An empty response shows nothing.
     */
    private fun showTypeReasonDialog() {
        var position = 0
        if (returnType.isEmpty()) {
            showToast("请先选择售后类型！")
            return
        }
        if (returnTypeReasonList.size > 0) {
            val trim = order_return_reason.text.toString().trim()
            if (trim.isNotEmpty()) {
                for ((index, s) in typeReasonArray.withIndex()) {
                    if (trim == s) {
                        position = index
                        break
                    }
                }
            }
            createReturnWheelDialog(this, typeReasonArray, OnWheelClickedListener { view, position ->
                val s = typeReasonArray[position]
                order_return_reason.text = s
                // Only a different reason reloads the photo modules; picking the same one keeps
                // the slots and uploads.
                if (reasonId != returnTypeReasonList[position].reasonId) {
                    reasonId = returnTypeReasonList[position].reasonId
                    order_return_reason.text = s
                    //刷新数据
                    clearReasonPhoto()
                    loadReasonData(reasonId)
                }

            }, position, "售后原因", 6, false)
        } else {
            mReturnPresenter.getReturnTypeReason("https://api.shop.example/salesReturn/returnReason/", returnType, {
                if (it.size > 0) {
                    returnTypeReasonList.clear()
                    returnTypeReasonList.addAll(it)
                    typeReasonArray = Array(returnTypeReasonList.size) { "" }
                    for (index in 0 until returnTypeReasonList.size) {
                        typeReasonArray[index] = returnTypeReasonList[index].content
                    }
                    showTypeReasonDialog()
                }
            })
        }
    }

    /**
     * 加载Reason对应的图片信息
     */
    private fun loadReasonData(reasonId: String) {
        // Replaces every voucher module for the reason. Each module gets its example view if any,
        // and exactly one empty slot; a single module with minNum "0" also drops the description
        // header.
        mReturnPresenter.loadReasonData("https://api.shop.example/salesReturn/voucherList/", reasonId) {
            if (it.size > 0) {
                container.removeAllViews()
                ReasonUploadPhotoList.clear()
                ReasonUploadPhotoList.addAll(it)
                var isShowDelete = true
                container.addView(PhotoDescriptionView(this))
                if (it.size == 1) {
                    if (it[0].minNum == "0") {
                        container.removeAllViews()
                    }
                    isShowDelete = false
                }
                for ((index, item) in ReasonUploadPhotoList.withIndex()) {
                    if (item.imgUrlArrayMap == null) {
                        val imgUrlArrayMap = LinkedHashMap<String, String>()
                        if (!item.example.isNullOrEmpty()) {
                            imgUrlArrayMap[item.id + "," + 0] = item.example
                        }
                        item.imgUrlArrayMap = imgUrlArrayMap
                    }
                    item.position = (index + 1).toString()
                    val newMap = LinkedHashMap<String, View>()
                    val grid = PhotoView(this, item, isShowDelete)
                    if (!item.example.isNullOrEmpty()) {
                        newMap[item.id + "," + 0] =
                                addPhotoView(grid.grid, item, "" + 0, 1)
                    }
                    val randomUUID = UUID.randomUUID()
                    val exampleView = addPhotoView(grid.grid, item, "" + randomUUID, 2)
                    newMap[item.id + "," + randomUUID] = exampleView
                    container.addView(grid)
                    photoMap[item.id] = newMap
                    gridViewMap[item.id] = grid
                }
            }
        }
    }

    // status 1：示例图片  status 2：已上传或待上传的图片
    private fun addPhotoView(grid: VelveVoGridLayout?, bean: ReasonPhoto, index: String, status: Int, imageUrl: String = ""): View {

        // Status 1 builds an example view that only previews. Status 2 builds a slot: with
        // imageUrl it previews and shows delete, without it a tap starts a pick. The view is added
        // to the grid and returned so the caller can store it in photoMap.
        val inflate = LayoutInflater.from(this).inflate(R.layout.layout_return_order_upload_photo_item, null)
        val imgView = inflate.findViewById<ImageView>(R.id.upload_photo)
        val delete = inflate.findViewById<ImageView>(R.id.upload_photo_delete)
        when (status) {
            1 -> {
                PUBLIC_IMAGE_LOADER.showImage(this, imgView, bean.example)
                //预览默认图片
                imgView.setOnClickListener {
                    gotoWebviewStretchActivity(bean.example)
                }
            }
            2 -> {
                if (imageUrl.isNotEmpty()) {
                    //展示传参的图片
                    PUBLIC_IMAGE_LOADER.showImage(this, imgView, imageUrl)
                    delete.visibility = View.VISIBLE
                }
                imgView.setOnClickListener {
                    if (imageUrl.isNotEmpty()) {
                        //预览图片
                        gotoWebviewStretchActivity(imageUrl)
                    } else if (!isUploadLing) {
                        // Records which slot the next picked image belongs to; index is the same
                        // value the key was built from, so save and delete use matching keys.
                        uploadFlag = bean.id + "," + index
                        showPhotoDialog()
                    } else {
                        showToast("图片上传中，请稍等！")
                    }
                }
                delete.setOnClickListener {

                    // Computed before the removal: true when the module was full. Example: maxNum
                    // 3 with an example and 3 URLs gives 4 - 1 = 3, so after the delete an empty
                    // slot is added again.
                    val isShowAdd = Integer.parseInt(bean.maxNum) ==
                            if (bean.example.isNullOrEmpty()) bean.imgUrlArrayMap.size else bean.imgUrlArrayMap.size - 1

                    try {
                        removeGridView(grid, inflate)
                        bean.imgUrlArrayMap.remove(bean.id + "," + index)
                        if (photoMap[bean.id] != null) {
                            if (photoMap[bean.id]!![bean.id + "," + index] != null) {
                                photoMap[bean.id]!!.remove(bean.id + "," + index)
                            }
                        }
                        if (isShowAdd) {
                            showAddImg(bean)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // grid must not be null; the width is the screen width less 26 dp.
        grid!!.addCommonView(inflate, retScreenWidthPx() - dip2px(26f), 1f)
        return inflate
    }

    //新增添加图片按钮
    private fun showAddImg(bean: ReasonPhoto) {
        // Appends one empty slot to the module's grid and registers it in photoMap; the module's
        // PhotoView must be in gridViewMap.
        if (photoMap[bean.id] != null) {
            val map = photoMap[bean.id]
            try {
                val randomUUID = UUID.randomUUID()
                map?.set(bean.id + "," + randomUUID, addPhotoView(grid = gridViewMap[bean.id]!!.grid, bean = bean, index = "" + randomUUID, status = 2))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 判断是否展示添加图片的按钮
     * @return true为不展示
     */
    private fun checkIsShowAddImg(bean: ReasonPhoto): Boolean {
        val map: LinkedHashMap<String, View> =
                photoMap[bean.id]!!
        return Integer.parseInt(bean.maxNum) == map.size - 1
    }

    private fun removeGridView(grid: VelveVoGridLayout?, view: View) {
        grid!!.removeChileView(view)
    }

    /**
     * An empty URL does nothing. Otherwise an image-processing query is appended before the URL is
     * passed as imageUrl.
     */
    private fun gotoWebviewStretchActivity(imageUrl: String) {
        if (imageUrl.isEmpty()) {
            return
        }
        val bundle = Bundle()
        val imgUrl = imageUrl + "?x-oss-process=image/resize,m_lfit,w_820"
        bundle.putString("imageUrl", imgUrl)
        jumpNewPage(this@DirReturnInputReasonActivity, WebviewStretchActivity::class.java, bundle)
    }

    private fun showPhotoDialog() {
        // The camera and album buttons each go through a permission explanation listener before
        // the activity checks permissions.
        createCartDialog(this, "拍照", "从相册选择照片",
                CameraPermissionListener(this), StoragePermissionListener(this))
    }


    /**
     * Internal so StoragePermissionListener can call it; onActivityResult treats request code 10
     * as the album result.
     */
    internal fun checkPhotoPermission() {
        checkPermission(this,
                arrayOf(permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionCallback() {
                    override fun onGranted() {
                        super.onGranted()
                        openPhoto(this@DirReturnInputReasonActivity)
                    }

                    override fun onDenied(from: Int) {
                        super.onDenied(from)
                        showToast("未授予图片权限")
                    }
                })
    }

    internal fun checkCameraPermission() {
        checkPermission(this,
                arrayOf(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionCallback() {
                    override fun onGranted() {
                        super.onGranted()
                        // The camera result under code 11 is read from this stored URI, not from
                        // the returned intent.
                        imageUri = openCamera(this@DirReturnInputReasonActivity)
                    }

                    override fun onDenied(from: Int) {
                        super.onDenied(from)
                        showToast("未授予图片权限")
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Code 1 is the product list screen's result. Replacing the intent makes later reads of
        // intent.extras see the returned values, and the selection is parsed again.
        if (requestCode == 1 && data != null) {

            setIntent(data)
            selectProList = data.getStringExtra("return_select_pro_list")!!
            parseAndUpdate(selectProList)
        }

        // A null imageUri or a compression error throws inside this block and is caught here, so
        // no upload starts.
        try {
            when (requestCode) {
                //相册
                10 -> {
                    if (data != null) {
                        showImgAndUpload(data.data)
                    }
                }
                //拍照
                11 -> {
                    showImgAndUpload(imageUri)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 压缩并展示图片
     */
    private fun showImgAndUpload(imageUri: Uri?) {
        // Nothing happens when compressBitmap returns null.
        compressBitmap(imageUri!!, this)?.let { showBitmapAndUpload(it, imageUri) }
    }

    /**
     * 展示图片并上传
     */
    private fun showBitmapAndUpload(bitmap: Bitmap, imageUri: Uri) {
        // Only continues when checkBitmapSize accepts the bitmap; otherwise the pick is dropped
        // without a message.
        if (checkBitmapSize(bitmap, 102400)) {

            if (!isUploadLing) {
                var imgUrl = ""
                // These lookups must come before isUploadLing is set, because getUploadView
                // returns null once it is true and the casts would then throw.
                val ivPhoto: ImageView = getUploadView(1) as ImageView
                val groupPhoto: Group = getUploadView(2) as Group
                val progressBar: ProgressBar = getUploadView(3) as ProgressBar
                val ivDelete: ImageView = getUploadView(4) as ImageView

                groupPhoto.visibility = View.VISIBLE
                ivPhoto.isEnabled = false


                // Blocks other slots from starting an upload until onUploadSuccess or
                // onUploadFailure clears it.
                isUploadLing = true
                // The slot key is captured so a retry after a failure targets this same slot even
                // if uploadFlag changed in the meantime.
                val slot = uploadFlag
                upLoadOssImage(imageUri, this, "return", object : ImgUploadCallback {
                    override fun onUploadSuccess(imageUrl: String) {
                        imgUrl = imageUrl
                        uploadSuccess(progressBar, groupPhoto)
                        isUploadLing = false
                        ivPhoto.isEnabled = true
                        ivDelete.visibility = View.VISIBLE

                        // The URL is stored under uploadFlag, which cannot change during the
                        // upload because empty-slot taps are blocked.
                        saveUploadUrl(imgUrl)

                        checkIsAddGridChildView()

                    }

                    override fun onProgressCallback(progress: Double) {
                        super.onProgressCallback(progress)
                        isUploadLing = true
                        uploadProgress(progressBar, progress.toInt())
                    }

                    override fun onUploadFailure() {
                        // The slot is freed and offers the pick again, as an empty slot does.
                        uploadSuccess(progressBar, groupPhoto)
                        isUploadLing = false
                        ivPhoto.isEnabled = true
                        ivPhoto.setOnClickListener {
                            if (!isUploadLing) {
                                uploadFlag = slot
                                showPhotoDialog()
                            } else {
                                showToast("图片上传中，请稍等！")
                            }
                        }
                    }
                })
                ivPhoto.setImageBitmap(bitmap)
                // imgUrl stays empty until the upload finishes, and gotoWebviewStretchActivity
                // ignores an empty URL, so taps before then do nothing (until a failure replaces
                // this listener).
                ivPhoto.setOnClickListener {
                    gotoWebviewStretchActivity(imgUrl)
                }
            }
        }

    }

    /**
     * After an upload, adds an empty slot while the module is below maxNum, not counting the
     * example view. Example: maxNum 3 with an example and 1 filled slot gives 2 - 1 = 1 < 3, so a
     * slot is added; after the third upload, 4 - 1 = 3 and none is added.
     */
    private fun checkIsAddGridChildView() {

        val uploaBean = getUploaBean()

        if (uploaBean == null) {
            return
        } else {
            val get = photoMap[uploaBean.id]
            if (Integer.parseInt(uploaBean.maxNum) > get!!.size - if (uploaBean.example.isNullOrEmpty()) 0 else 1) {
                if (gridViewMap[uploaBean.id] != null) {
                    if (gridViewMap[uploaBean.id]!!.grid != null) {
                        try {
                            val randomUUID = UUID.randomUUID()
                            get.set(uploaBean.id + "," + randomUUID, addPhotoView(gridViewMap[uploaBean.id]!!.grid, uploaBean, "" + randomUUID, 2))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds the URL to the module named by uploadFlag; the LinkedHashMap keeps insertion order,
     * which is the order the submit sends.
     */
    private fun saveUploadUrl(imgUrl: String) {
        if (ReasonUploadPhotoList.isNotEmpty()) {
            ReasonUploadPhotoList.forEach {
                if (it.id == getUploadId()) {
                    it.imgUrlArrayMap[uploadFlag] = imgUrl
                }
            }
        }
    }

    /**
     * Linear search for the module whose id is the uploadFlag prefix; null when none matches.
     */
    private fun getUploaBean(): ReasonPhoto? {
        if (ReasonUploadPhotoList.isNotEmpty()) {
            for (item in ReasonUploadPhotoList) {
                if (item.id == getUploadId()) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * state 1 to 4 select the image, the overlay group, the progress bar and the delete icon of
     * the current slot. It returns null when no slot is set, when an upload is running, or when
     * the slot view is missing.
     */
    private fun getUploadView(state: Int): View? {
        val id = getUploadId()
        if (id.isNotEmpty() && !isUploadLing) {
            val get = photoMap[getUploadId()]
            if (get != null) {
                val photoView = get[uploadFlag]
                if (photoView != null) {
                    when (state) {
                        //Photo默认
                        1 -> return photoView.findViewById(R.id.upload_photo)

                        //Group默认
                        2 -> return photoView.findViewById(R.id.group_photo)

                        //进度条
                        3 -> return photoView.findViewById(R.id.progressBar)

                        //删除按钮
                        4 -> return photoView.findViewById(R.id.upload_photo_delete)

                    }
                }
            }

        }

        return null
    }

    /**
     * Returns the part before the first comma: "12,abc" gives "12". An empty flag gives an empty
     * string.
     */
    private fun getUploadId(): String {
        var urlId = ""
        if (uploadFlag.isNotEmpty()) {
            val split = uploadFlag.split(",")
            urlId = split[0]
        }
        return urlId
    }

}
