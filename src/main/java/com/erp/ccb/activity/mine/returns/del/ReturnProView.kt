/*
 * A list row that shows one ordered product and lets the user choose how many units to return or
 * claim, writing the choice into the shared ProductBean's currentReturnNumber. The quantity can
 * change three ways: through a number-entry dialog, a minus control or a plus control. Each path
 * keeps the value within a cap and then calls notifyDataSetChanged on the recycler passed in, so
 * the list redraws from the bean. The cap is maxCompensateQty when returnType is "1" and
 * maxReturnQty otherwise, with orderQty used when that field is null. Tapping the rest of the row
 * opens the product page.
 */
package com.erp.ccb.activity.mine.returns.del

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

class ReturnProView(
    context: Context?,
    var proBean: ProductBean,
    imageLoader: ImageLoader,
    recycler: VelveVoRecyclerView,
    returnType: String,
    isSelectAll: Boolean
) : LinearLayout(context) {

    val proNum: TextView
    val canReturnNum: TextView
    val addClickImg: ImageView
    val subClickImg: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_order_return_pro, this)
        proNum = this.findViewById<TextView>(R.id.tv_num)
        canReturnNum = this.findViewById<TextView>(R.id.return_num)
        val addClick = this.findViewById<ConstraintLayout>(R.id.add_click)
        val subClick = this.findViewById<ConstraintLayout>(R.id.sub_click)
        addClickImg = this.findViewById<ImageView>(R.id.add_click_img)
        subClickImg = this.findViewById<ImageView>(R.id.sub_click_img)
        imageLoader.showImage(context!!, this.findViewById(R.id.item_img), proBean.productImgUrl)
        this.findViewById<TextView>(R.id.item_name).text = proBean.productName
        this.findViewById<TextView>(R.id.item_num).text = "X${proBean.orderQty}"
        // The label prefix and the number both depend on returnType. For example, returnType "1"
        // with maxCompensateQty null and orderQty 5 shows the first prefix followed by 5.
        canReturnNum.text = "${if (returnType == "1") "可申请" else "可退"}${if (returnType == "1") proBean.maxCompensateQty ?: proBean.orderQty else proBean.maxReturnQty ?: proBean.orderQty}"
        this.findViewById<TextView>(R.id.item_price).text = formatMoney(context, proBean.taxPrice)
        proNum.text = proBean.currentReturnNumber
        // In select-all mode the quantity cannot be edited, because both step controls and the
        // number field are disabled. The row's own click still works.
        if (isSelectAll) {
            addClick.isEnabled = false
            subClick.isEnabled = false
            proNum.isEnabled = false
        }

        proNum.setOnClickListener {
            // These fields are overwritten on the shared bean before it goes to createInputDialog.
            // They keep the new values afterwards.
            proBean.fragQty = "1"
            proBean.qtyDecimalPlace = "0"
            proBean.minOrderQty = "1"

            createInputDialog(context as Activity, proBean.currentReturnNumber.toString(), proBean, null, object : InputClickListener {
                override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                    dialog.dismiss()
                    editText.hideKeyboard()
                    if (num.isEmpty()) {
                        return
                    }
                    // Empty or unchanged input returns early, so the bean is not touched and no
                    // refresh happens.
                    if (num == proBean.currentReturnNumber.toString()) {
                       return
                    } else if (num.toFloat() < 0) {
                        proBean.currentReturnNumber = "0"
                        showToast("可退数量不能为负数！")
                        recycler.notifyDataSetChanged()
                        return
                    }
                    val canReturnNum = (if (returnType == "1") proBean.maxCompensateQty else proBean.maxReturnQty) ?: proBean.orderQty
                    // The entry is capped using whole-number comparison. For example, with a cap
                    // of "3" and an entry of "7", "3" is stored.
                    if (num.toInt() > canReturnNum.toInt()) {
                        proBean.currentReturnNumber = canReturnNum
                        showToast("可退数量不能大于${canReturnNum}！")
                        recycler.notifyDataSetChanged()
                        return
                    }
                    proBean.currentReturnNumber = num
                    recycler.notifyDataSetChanged()
                }

            })

        }

        subClick.setOnClickListener {
            // With no current number, the tap does nothing.
            if (proBean.currentReturnNumber.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Decrementing never goes below zero: "0" stays "0" and "4" becomes "3".
            proBean.currentReturnNumber = if (proBean.currentReturnNumber.toString().toInt() - 1 < 0) {
                "0"
            } else {
                (proBean.currentReturnNumber.toString().toInt() - 1).toString()
            }
            recycler.notifyDataSetChanged()
        }

        addClick.setOnClickListener {
            if (proBean.currentReturnNumber.isNullOrEmpty()) {
                return@setOnClickListener
            }

            // Incrementing past the cap pins the value to the cap. For example, with a cap of 2
            // and a current value of "2", the value stays 2.
            if(proBean.currentReturnNumber.toString().toInt() + 1  > ((if (returnType == "1") proBean.maxCompensateQty else proBean.maxReturnQty) ?: proBean.orderQty).toInt()){
                proBean.currentReturnNumber = (if (returnType == "1") proBean.maxCompensateQty else proBean.maxReturnQty) ?: proBean.orderQty
            }else{
                proBean.currentReturnNumber = (proBean.currentReturnNumber.toString().toInt() + 1).toString()
            }
            recycler.notifyDataSetChanged()
        }
        // The click on the row itself opens the product screen for this bean's productId.
        setOnClickListener {
            gotoProduct2Activity(context,proBean.productId)
        }

    }
}
