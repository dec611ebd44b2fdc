/*
 * Builds one row of the direct-send cart for a single ProductBean. It inflates the row layout and
 * fills in the image, name, benefit tag, stock, price and quantity, then wires the row's controls.
 * The select toggle puts the bean into proList in normal mode, or into editList in edit mode, and
 * then refreshes the recycler. Quantity changes go through cartPresenter: tapping the number opens
 * an input dialog, while minus and plus step the value or hand off to a dialog for product sets,
 * fragQty other than "1", or minimum-order limits. A long press deletes the cart line after
 * confirmation, and a tap opens the product detail.
 */
package com.erp.ccb.fragment.cart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.checkDecimalQtyAdd
import com.velvevo.erp.ccb.checkDecimalQtySub
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.business.createDirDialog
import com.erp.ccb.business.createSeriesDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.createPromotionDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.selectAllAndshowKeyboard
import com.belteno.ccb.R

/**
 * The constructor arguments are captured by the listeners set up in init, so every click uses the
 * bean, lists, presenter and ids given here.
 */
class ProDSCartView(context: Context?, fragment: DirectSendCartFragment?, proBean: ProductBean, imageLoader: ImageLoader, cartPresenter: CartPresenter, var isEditState: Boolean, proList: ArrayList<ProductBean>, recycler: VelveVoRecyclerView, supplierId:String, service: String, promotionId: String = "") :
        LinearLayout(context) {
    /**
     * Must be assigned before the toggle is used in edit state, because the listener dereferences
     * it with !! in that mode.
     */
    var editList: ArrayList<ProductBean>? = null
    val imageState: VelveVoImageState
    val promotionChange: TextView
    /**
     * Shared selection list that this row adds to and removes from when not in edit state.
     */
    val proList: ArrayList<ProductBean>
    val proBean: ProductBean
    val proNum: TextView
    init {
        this.proBean = proBean
        this.proList = proList
        LayoutInflater.from(context).inflate(R.layout.layout_direct_send_pro, this)
        imageState = findViewById(R.id.pro_select)
        promotionChange = findViewById(R.id.pro_promotion_change)
        // The checkbox starts from the bean's stored selection flag.
        imageState.setCheck(proBean.isSelected)
        imageState.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // The bean flag is updated in both modes, so it always matches the checkbox
                // whichever list receives the bean.
                proBean.isSelected = isChecked
                if (isEditState.not()) {
                    if (isChecked) {
                        proList.add(proBean)
                    } else {
                        proList.remove(proBean)
                    }
                } else {
                    if (isChecked) {
                        editList!!.add(proBean)
                    } else {
                        editList!!.remove(proBean)
                    }
                }

                // Runs after every toggle in either mode.
                recycler.updateData()
            }
        })

        imageLoader.showImage(context!!, findViewById(R.id.pro_image), proBean.productUrl)

        var tvTitle: TextView = findViewById(R.id.pro_name)
        tvTitle.setText(proBean.productName)

        // The benefit tag is removed from layout (GONE) unless isBenefit is true.
        findViewById<TextView>(R.id.pro_promotion_free).visibility = if (proBean.isBenefit) VISIBLE else View.GONE

        // The switch-promotion control appears only when there is more than one promotion to
        // choose from; with a list of size 1 it is INVISIBLE, so it still keeps its space in the
        // row.
        promotionChange.visibility = if (proBean.productPromotionList != null && proBean.productPromotionList.size > 1) VISIBLE else View.INVISIBLE
        //设置库存显示
        changeDcDistQtyTextColor(if (proBean.distQty != null) proBean.distQty else "0", proBean.warnDistQty, getSharedPreBoolean("showDistQty", false)
                , findViewById(R.id.pro_inventory_tv), findViewById(R.id.pro_can_inventory))
        //设置库存
        findViewById<TextView>(R.id.pro_can_inventory).text = proBean.distQty
        //设置售价
        findViewById<TextView>(R.id.pro_price).setText(formatMoney(context,proBean.taxPrice))

        //设置数量
        proNum = findViewById<TextView>(R.id.tv_num)
        // The quantity is shown only when orderQty parses above 0; otherwise the field is blank,
        // which minus treats as nothing to do and plus treats as 0.
        if (proBean.orderQty.toFloat()>0){
            if (!proBean.qtyDecimalPlace.isNullOrEmpty()&&proBean.qtyDecimalPlace.equals("0")){
                // With zero decimal places the fraction is dropped, e.g. an orderQty of 3.0 is
                // shown as 3.
                proNum?.text = proBean.orderQty.toFloat().toInt().toString()
            }else{
                proNum?.text = proBean.orderQty.toString()
            }
        }else{
            proNum.text = ""
        }

        promotionChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // Only rows shown under a promotion can switch. Picking the current promotionId
                // again does nothing; a different one asks the fragment to move this cartId to it.
                if (promotionId.isNotEmpty()) {
                    createPromotionDialog(context, proBean.productPromotionList, promotionId, object : InputClickListener {
                        override fun onClick(mPromotionId: String) {
                            if (mPromotionId != promotionId) {
                                fragment?.changePromotion(proBean.cartId, mPromotionId)
                            }
                        }

                    })
                }

            }
        })
        /**数字文本框点击事件**/
        proNum!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The current text is read before the dialog opens, and later passed to
                // checkCartNumIsReturn as the previous value.
                val s = proNum!!.getText().toString()
                // Product sets (productSetId set and not "0") are always edited through the series
                // dialog, never through the single-quantity paths; minus and plus follow the same
                // rule.
                if (proBean.productSetId != null && !proBean.productSetId.equals("0")) {
                    createSeriesDialog(context as Activity, proBean, proBean.supplierId, service)
                } else {
                    createInputDialog(context as Activity, s, proBean, null, object : InputClickListener {
                        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                            // An empty entry, or one that is zero or negative, keeps the dialog
                            // open with its text selected and shows the message instead of saving.
                            if (num.isNullOrEmpty() || num.toFloat()<=0) {
                                selectAllAndshowKeyboard(editText, dialog)
                                createMsgDialog(context, "温馨提示","订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
                                return
                            }
                            // When this check returns true the save is skipped.
                            if (checkCartNumIsReturn(num, s, dialog, editText)) {
                                return
                            }
                            // Unlike minus and plus, this save passes the dialog and editText to
                            // the presenter.
                            cartPresenter.addProDSCart1("http://api.shop.example/cart/supplier/save/", num, proBean.supplierId, proBean.productId, dialog, editText)

                        }
                    })
                }

            }
        })
        /**减号点击事件**/
        findViewById<TextView>(R.id.tv_sub).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //取出数量框中的数量
                var s = proNum!!.getText().toString()
                if (proBean.productSetId != null && !proBean.productSetId.equals("0")) {
                    createSeriesDialog(context as Activity, proBean, proBean.supplierId, service)
                } else {
                    // A blank field means no quantity is set, so minus does nothing.
                    if (s.isEmpty()) return

                    var num = 0
                    var num1 = 0.00f
                    // Whole-number path: with s = "1", num - 1 = 0 is below 1, so the message is
                    // shown and nothing is saved.
                    if (proBean.qtyDecimalPlace.equals("0")) {
                        num = s.toInt()
                        if ((num - 1)< 1) {
                            createMsgDialog(context, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
                            return
                        }
                    } else {
                        // Decimal path: any value of 1 or less is blocked, e.g. 1 is refused while
                        // 1.5 continues.
                        num1 = s.toFloat()
                        if (num1<=1) {
                            createMsgDialog(context, "温馨提示", "订货数量必须大于0！如果不想订购，可删除此商品！", false, null, null)
                            return
                        }
                    }

                    // When fragQty is set and is not "1", the step is handed to createDirDialog
                    // with the current text. When fragQty is null, this branch is skipped and the
                    // code falls through to the direct save.
                    if (proBean.fragQty != null && !proBean.fragQty.equals("1")) {
                        createDirDialog(context as Activity, s, proBean, cartPresenter, proBean.supplierId, proBean.productId)
                    } else {
                        if (proBean.fragQty != null && proBean.fragQty.equals("1")) {
                            if (!proBean.minOrderQty.isNullOrEmpty() && !"1".equals(proBean.minOrderQty)) {
                                // Uses <=, so with minOrderQty "5": s = "5" opens the dialog
                                // instead of going below the minimum, while s = "6" is saved as a
                                // decrement.
                                if (s.isNotEmpty() && s.toDouble() <= proBean.minOrderQty.toDouble()) {
                                    createDirDialog(context as Activity, s, proBean, cartPresenter, proBean.supplierId, proBean.productId)
                                    return
                                }
                            }
                        }
                        // The new quantity is computed by checkDecimalQtySub from the
                        // decimal-place setting and the current text.
                        cartPresenter.addProDSCart("http://api.shop.example/cart/supplier/save/", checkDecimalQtySub(proBean.qtyDecimalPlace,s.toString()), proBean.supplierId, proBean.productId)
                    }
                }

            }
        })
        /**加号点击事件**/
        findViewById<TextView>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (proBean.productSetId != null && !proBean.productSetId.equals("0")) {
                    createSeriesDialog(context as Activity, proBean, proBean.supplierId, service)
                } else {
                    //取出数量框中的数量，为空时按0处理
                    var s: String = if (proNum!!.getText().toString().trim().toString()!="") proNum!!.getText().toString().trim().toString() else "0"
                    //fragQty不为1，或数量低于最小订货量时，交由createDirDialog处理
                    if (proBean.fragQty != null && !proBean.fragQty.equals("1")) {
                        createDirDialog(context as Activity, s, proBean, cartPresenter, proBean.supplierId, proBean.productId)
                    } else {
                        if (proBean.fragQty != null && proBean.fragQty.equals("1")) {
                            //最小订货量不为空且不为1
                            if (!proBean.minOrderQty.isNullOrEmpty() && !"1".equals(proBean.minOrderQty)) {
                                // Uses a strict <, so with minOrderQty "5": a blank row (s = "0")
                                // opens the dialog, while s = "5" saves the incremented value. s
                                // is never empty here because a blank field was already turned
                                // into "0".
                                if (s.isEmpty() || (s.length > 0 && s.toDouble() < proBean.minOrderQty.toDouble())) {
                                    createDirDialog(context as Activity, s, proBean, cartPresenter, proBean.supplierId, proBean.productId)
                                    return
                                }
                            }
                        }
                        // The incremented quantity comes from checkDecimalQtyAdd, built from the
                        // decimal-place setting and s.
                        cartPresenter.addProDSCart("http://api.shop.example/cart/supplier/save/", checkDecimalQtyAdd(proBean.qtyDecimalPlace,s), proBean.supplierId, proBean.productId)
                    }

                }
            }
        })

        setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View): Boolean {
                createMsgDialog(context, "温馨提示", "商品删除后将无法恢复,是否确认删除?", false, null, object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Deletes just this line: one-element lists holding the bean's id (not
                        // cartId) and its productId, together with the supplierId passed to the
                        // row rather than the bean's own.
                        var cartIds:ArrayList<String> = arrayListOf<String>(proBean.id);
                        var productIds:ArrayList<String> = arrayListOf<String>(proBean.productId)
                        cartPresenter?.deleteProDSCart("http://api.shop.example/cart/supplier/delete/", cartIds,productIds,supplierId);
                    }
                })

                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true
            }
        })
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // An empty supplierId shows a toast instead of navigating.
                if (TextUtils.isEmpty(proBean.supplierId)) {
                    showToast("供货单位尚未启用该商品！")
                } else {
                    // Passes the string "service" when the row was built with a non-empty service,
                    // and an empty string otherwise.
                    context.gotoDirectProDetail2Activity(proBean.productId,proBean.supplierId,if (!TextUtils.isEmpty(service)) "service" else "")
                }

            }
        })
    }


}
