/*
 * Builds one row of the pre-order cart: it inflates the item layout, shows a product's price,
 * deposit rate, attribute and ordered quantity, and wires the row's controls. A selection
 * checkbox, shown only in edit state, writes into the product bean and refreshes the list. The
 * quantity text and the minus and plus buttons either open the series dialog for products in a set
 * or send a new total through the presenter's preOrdCart. A long press deletes the product through
 * the activity, and a tap opens the product detail page. Every listener reads the mutable proBean
 * field at click time, while the displayed texts are written only once during init.
 */
package com.erp.ccb.activity.mine.preManager

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.checkCartNumIsReturn
import com.erp.ccb.util.createInputDialog
import com.erp.ccb.util.createPreSeriesDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.isShowPreInputDialog
import com.belteno.ccb.R

/**
 * Each row is one LinearLayout that holds its own product bean. The recycler is only used to call
 * updateData after the selection changes.
 */
class ProPreSeriseView(activity: PreCartActivity, proBean: ProductBean, loader: ImageLoader,
                       preManagerPresenter: PreManagerPresenter, isEditState: Boolean,
                       recycler: VelveVoRecyclerView, reserveId : String) : LinearLayout(activity)  {

    /**
     * This init block must stay above the findViewById block, because Kotlin runs initializers in
     * declaration order and the views only exist after inflation.
     */
    init {
        LayoutInflater.from(activity).inflate(R.layout.layout_item_pre_serise, this)
    }

    /**
     * Reassigning this field redirects every listener to the new bean, but the texts bound in init
     * are not refreshed by that.
     */
    var proBean = proBean
    var isEditState = isEditState
    lateinit var proInventoryTv: TextView
    lateinit var proInventory: TextView
    lateinit var proattrValue:TextView
    lateinit var proPrice: TextView
    val proNum: TextView
    val imageState: VelveVoImageState

    init {
        proInventoryTv = findViewById<TextView>(R.id.pro_inventory_tv)
        proInventory = findViewById<TextView>(R.id.pro_can_inventory)
        proattrValue = findViewById<TextView>(R.id.pro_serise_kind)
        proPrice = findViewById<TextView>(R.id.pro_price)
        proNum = findViewById<TextView>(R.id.tv_num)
        imageState = findViewById<VelveVoImageState>(R.id.pro_select)
        // The checkbox starts from the bean's stored selection, so rebuilt rows keep their check
        // state.
        imageState.setCheck(proBean.isSelected)
        imageState.setListener(object : VelveVoImageState.OnCheckedChangeListener{
            override fun onCheckedChanged(isCheck: Boolean) {
                // The bean is updated before updateData so that the recycler sees the new
                // selection when it recomputes.
                this@ProPreSeriseView.proBean.isSelected = isCheck
                imageState!!.setCheck(isCheck)
                recycler!!.updateData()
            }
        })
        if (isEditState) {
            imageState.setVisibility(View.VISIBLE)
        } else {
            imageState.setVisibility(View.GONE)
        }
        findViewById<TextView>(R.id.pro_price).text = formatMoney(activity, proBean.taxPrice)
        // The deposit rate is shown as a percentage, for example 30 becomes "30%".
        proInventory.text = proBean.depositRate.toString() + "%"
        proattrValue.text = proBean!!.attrValue
        // orderQty goes through a float and is then truncated, so "3.0" is shown as "3". Zero or
        // negative values leave the text empty, and the plus handler treats empty text as 0.
        if (proBean.orderQty.toFloat() > 0) {
            proNum.text = proBean.orderQty.toFloat().toInt().toString()
        } else {
            proNum.text = ""
        }
        // Products belonging to a set open the series dialog instead of editing the quantity
        proNum.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                val s = proNum.text.toString()
                // A productSetId that is null or "0" marks a standalone product. Any other value
                // sends the click to the series dialog instead of quantity editing.
                if (this@ProPreSeriseView.proBean!!.productSetId != null && this@ProPreSeriseView.proBean!!.productSetId != "0") {
                    createPreSeriesDialog(activity, this@ProPreSeriseView.proBean!!, reserveId)
                } else {
                    createInputDialog(activity, s, this@ProPreSeriseView.proBean, null, object : InputClickListener{
                        override fun onClick(num: String, dialog: Dialog, editText: EditText) {
                            // When checkCartNumIsReturn reports true, the handler stops and
                            // nothing is saved.
                            if (checkCartNumIsReturn(num, s, dialog, editText)) return
                            preManagerPresenter!!.preOrdCart("http://appapi.shop.example/reserve/save/", num + "", this@ProPreSeriseView.proBean!!.reserveProductId,
                                    this@ProPreSeriseView.proBean, reserveId)
                        }
                    })
                }
            }
        })
        findViewById<TextView>(R.id.item_product_minus).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                val s = proNum.text.toString()
                if (this@ProPreSeriseView.proBean!!.productSetId != null && this@ProPreSeriseView.proBean.productSetId != "0") {
                    createPreSeriesDialog(activity, this@ProPreSeriseView.proBean!!, reserveId)
                } else {
                    // If isShowPreInputDialog takes over and returns true, the decrement below is
                    // skipped.
                    if (isShowPreInputDialog(activity, this@ProPreSeriseView.proBean, s, this@ProPreSeriseView.proBean.reserveProductId, preManagerPresenter!!, reserveId))
                        return
                    // Empty text or "0" means there is nothing to decrement. Otherwise "5" becomes
                    // a save of "4", and the presenter always receives the new total rather than a
                    // delta.
                    if (!s.isEmpty() && s != "0") {
                        val snum = Integer.parseInt(s) - 1
                        preManagerPresenter!!.preOrdCart("http://appapi.shop.example/reserve/save/", snum.toString() + "", this@ProPreSeriseView.proBean!!.reserveProductId,
                                this@ProPreSeriseView.proBean, reserveId)
                    }
                }
            }
        })
        findViewById<TextView>(R.id.item_product_plus).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                val s = proNum.text.toString()
                if (this@ProPreSeriseView.proBean!!.productSetId != null && this@ProPreSeriseView.proBean.productSetId != "0") {
                    createPreSeriesDialog(activity, this@ProPreSeriseView.proBean, reserveId)
                } else {
                    // Unlike the minus handler, this call passes an extra true argument to
                    // isShowPreInputDialog.
                    if (isShowPreInputDialog(activity, this@ProPreSeriseView.proBean, s, this@ProPreSeriseView.proBean.reserveProductId, preManagerPresenter, reserveId, true))
                        return
                    val snum: String
                    if (s.isEmpty()) {
                        snum = "1"
                    } else {
                        // The quantity is capped at 9999999. At "9999999" the handler only shows a
                        // message and sends nothing, while "41" is saved as "42".
                        if (Integer.parseInt(s) >= 9999999) {
                            createMsgDialog(activity, "温馨提示", "订货数量最多为9999999！", false)
                            return
                        }
                        snum = (Integer.parseInt(s) + 1).toString() + ""
                    }
                    preManagerPresenter!!.preOrdCart("http://appapi.shop.example/reserve/save/", snum, this@ProPreSeriseView.proBean.reserveProductId, this@ProPreSeriseView.proBean, reserveId)
                }
            }
        })
        // Returning true consumes the long press, so the row's click listener does not also open
        // the detail page.
        setOnLongClickListener(object : OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                activity.deleteProduct(listOf(this@ProPreSeriseView.proBean.id))
                return true
            }
        })
        // The detail page receives the reserve id and reserveProductId, and the "from" value is
        // passed exactly as written.
        setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("from", "PreOrdCartActivity ")
                bundle.putString("reserveId", reserveId)
                bundle.putString("reserveProductId", this@ProPreSeriseView.proBean.reserveProductId)
                jumpNewPage(activity, PreProductDetailActivity::class.java, bundle)
            }
        })
    }


}
