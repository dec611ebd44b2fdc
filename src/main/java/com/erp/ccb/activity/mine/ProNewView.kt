/*
 * Shows one product as a selectable row and routes its quantity changes through the shared
 * CartPresenter. The constructor inflates layout_new_pro_select and fills it from the ProductBean:
 * image, name, delivery-fee reduce rate, stock, tax price and the current order quantity. Quantity
 * can change in three ways: tapping the number opens an input dialog, the sub button sends the
 * current count, and the add button sends the count plus one. None of these listeners writes
 * proNum itself. A tap anywhere else on the row opens ProductActivity for the product.
 */
package com.erp.ccb.activity.mine

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView

import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.R
import com.erp.ccb.activity.ProductActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.formatMoney

class ProNewView(context: Context?, proBean: ProductBean, loader: ImageLoader, cartPresenter: CartPresenter) : LinearLayout(context) {

    var proBean: ProductBean = proBean
    /**
     * Holds either an empty string or a whole number, and the sub and add handlers rely on this
     * when they parse it with toInt.
     */
    val proNum: TextView


    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_new_pro_select, this)

        //图片
        val imageView = findViewById(R.id.pro_image) as ImageView
        // The constructor needs a non-null context, and the quantity dialog later casts the same
        // context to Activity.
        loader.showImage(context!!, imageView, proBean.imgUrl)
        //名字
        val pro_name = findViewById(R.id.pro_name) as TextView
        pro_name.text = proBean.productName

        val pro_back_rate = findViewById(R.id.transport_lessrate) as TextView
        pro_back_rate.text = "${proBean.deliveryFeeReduceRate}%"

        //库存
        val qty = proBean.dcDistQty
        val warnQty = proBean.warnDistQty
        val showStore = getSharedPreBoolean("showDistQty", false)
        val pro_inventory_tv = findViewById<TextView>(R.id.pro_inventory_tv)
        val pro_can_inventory = findViewById<TextView>(R.id.pro_can_inventory)
        // Passes the stock, its warning level and the "showDistQty" preference (false when unset)
        // so the helper can set the two stock labels.
        changeDcDistQtyTextColor(qty, warnQty, showStore, pro_inventory_tv, pro_can_inventory)
        //价格
        val pro_price = findViewById(R.id.pro_price) as TextView
        pro_price.text = formatMoney(context, proBean.taxPrice)
        //数量

        proNum = findViewById(R.id.tv_num) as TextView

        // The quantity is truncated to an integer for display, so 2.7 shows "2", and zero or
        // negative shows an empty field.
        if (proBean.orderQty.toFloat() > 0.0) {
            proNum.text = proBean.orderQty.toFloat().toInt().toString()
        } else {
            proNum.text = ""
        }

        // The sub button gets its active image only when a positive quantity is shown, and its
        // default image otherwise.
        if (proNum.text.isNotEmpty() && proNum.text.toString().toFloat() > 0.0){
            (findViewById(R.id.sub_click) as TextView?)?.setBackgroundResource(R.mipmap.sub_img)
        }else{
            (findViewById(R.id.sub_click) as TextView?)?.setBackgroundResource(R.mipmap.sub_default_img)
        }


        proNum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val num = proNum.text.toString()
                createInputDialog(context as Activity, num, this@ProNewView.proBean, null, object : InputClickListener {
                    override fun onClick(text: String, dia: Dialog, editText: EditText) {
                        // If the entered text is the same as the current text, the dialog closes
                        // without a cart request.
                        if (text == num){
                            dia.dismiss()
                            return
                        }
                        // Empty and "0" count as the same empty quantity, so clearing an already
                        // empty or zero quantity also makes no request.
                        if((text == "" || text == "0") && (num == "" || num == "0")){
                            dia.dismiss()
                            return
                        }
                        // On this path the dialog and its EditText go to the presenter and the
                        // dialog is not dismissed here.
                        cartPresenter.addDeliveryCart1("https://appapi.mall.example/cart/save/", text, this@ProNewView.proBean.productId, this@ProNewView.proBean.distDcId, dia, editText, this@ProNewView.proBean.productSetId)
                    }
                })
            }
        })
        val sub_click = findViewById(R.id.tv_sub_click) as TextView
        sub_click.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Sends the current count, not count minus one, along with qtyDecimalPlace, and an
                // empty field is sent as "0".
                var num = if (proNum.text.toString() == "") 0 else proNum.text.toString().toInt()
                cartPresenter.subDeliveryCart("https://appapi.mall.example/cart/save/", num.toString(), this@ProNewView.proBean.productId, this@ProNewView.proBean.distDcId, this@ProNewView.proBean.qtyDecimalPlace, this@ProNewView.proBean.productSetId)
            }
        })

        val add_click = findViewById(R.id.tv_add_click) as TextView
        add_click.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val num = if (proNum.text.toString() == "") 0 else proNum.text.toString().toInt()
                // Counts above 999999999 get a warning dialog instead of a request. Otherwise the
                // count plus one is sent, so a count of 5 sends "6".
                if (num > 999999999) {
                    createMsgDialog(context, "温馨提示", "订货数量最多为999999999！", false)
                } else {
                    cartPresenter.addDeliveryCart("https://appapi.mall.example/cart/save/", (num + 1).toString(), this@ProNewView.proBean.productId, this@ProNewView.proBean.distDcId, this@ProNewView.proBean.qtyDecimalPlace, this@ProNewView.proBean.productSetId)
                }
            }
        })


        // A click on the row itself, outside the child views that have their own listeners, opens
        // the product detail page with productId in the bundle.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("productId", this@ProNewView.proBean.productId)
                jumpNewPage(context, ProductActivity::class.java, bundle)
            }
        })
    }
}
