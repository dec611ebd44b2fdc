/*
 * Shows the product lines of one delivery order, or of a cart selection, in a recycler list.
 * onCreate reads the status, order id and product string from the launching intent and sets the
 * toolbar title from the status. doTimeTask reads that status, attaches the presenter, builds a
 * row adapter over the shared list and calls loadList. An empty status loads cart products through
 * a cartProList callback; any other status requests the order's products, which come back through
 * orderProListSuccess or orderProListFail. Both paths clear and refill the same list before
 * refreshing the recycler.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.activity.material.gotoProductMaterialActivity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_details.*

class DeliveryOrderDetailsActivity : BaseActivity(), DeliveryOrderView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        // The non-null assertion throws if the intent has no orderStatus extra; an empty string is
        // accepted and selects cart mode everywhere below.
        val stringExtra = intent.getStringExtra("orderStatus")!!
        status = stringExtra
        // Empty or "0" gives the product list title; any other status, such as "3", gives the
        // order detail title.
        toolbarStyle(0, if (status.isEmpty() || "0" == status)
            "商品清单"
        else
            "订单明细", isShowBack = true)
        // Both extras are asserted non-null, so the launcher must always pass id and products,
        // even though only one of them is used per mode.
        orderId = intent.getStringExtra("id")!!
        products = intent.getStringExtra("products")!!
        initListener()
    }

    private val deliveryOrderPresenter = DeliveryOrderPresenter()
    private lateinit var orderId: String
    private lateinit var adapter: CommonAdapter<ProductBean>
    // Backing list handed to the adapter; every load clears and refills it in place, so the
    // adapter never needs to be rebuilt.
    private val list = ArrayList<ProductBean>()
    private var isProChange = false
    private var firstVisiblePosition = -1
    private var editAdapter: CommonAdapter<ProductBean>? = null
    // Drives the row layout and the load path: empty means cart, while "3", "6" and "13" show the
    // material, attachment and sent-quantity views.
    var status = ""
    private var products = ""

    override fun doTimeTask() {
        deliveryOrderPresenter.attachView(this)
        // The layout is chosen once when the adapter is built, so status must already be set by
        // onCreate.
        val layoutId = if (status.isEmpty()) R.layout.recycler_item_order_details_one
        else R.layout.recycler_item_order_details_another
        adapter = object : CommonAdapter<ProductBean>(
                this, layoutId,
                PUBLIC_IMAGE_LOADER,
                list
        ) {
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
                //描述、标签 productDescription
                if (t!!.productDescription.isNullOrEmpty()) {
                    holder?.setVisible(R.id.order_details_period_tv, false)
                } else {
                    holder?.setVisible(R.id.order_details_period_tv, true)
                    holder?.setText(R.id.order_details_period_tv, t.productDescription)
                }
                holder?.initImageData(R.id.item_img, t.imgUrl)
                holder?.setText(R.id.item_name, t.productName)
                holder?.setText(R.id.item_price, formatMoney(this@DeliveryOrderDetailsActivity, t.orderPrice))
                // For example, status "6" takes this branch and status "1" falls to the
                // distribution-quantity colouring in the else branch.
                if (status == "3" || status == "6" || status == "13") {
                    // Both flags "0" hides the bar; otherwise the icon pair marks which link
                    // exists, and the final else covers both flags "1" or any other value.
                    if (t.isMaterial == "0" && t.isAttachment == "0") {//没有关联素材
                        holder?.setVisible(R.id.ll_material, false)
                    } else {
                        holder?.setVisible(R.id.ll_material, true)
                        if (t.isMaterial == "1" && t.isAttachment == "0") {//有关联素材，没关联附件
                            holder?.setImageResource(R.id.iv_material, R.mipmap.sucaishare)
                            holder?.setImageResource(R.id.iv_attachment, R.mipmap.jiancebaogaohui)
                            holder?.setTextColorRes(R.id.tv_material, R.color.tv_text_3)
                            holder?.setTextColorRes(R.id.tv_attachment, R.color.tv_text_9)
                        } else if (t.isMaterial == "0" && t.isAttachment == "1") {//没关联素材，有关联附件
                            holder?.setImageResource(R.id.iv_material, R.mipmap.sucaisharehui)
                            holder?.setImageResource(R.id.iv_attachment, R.mipmap.jiancebaogao)
                            holder?.setTextColorRes(R.id.tv_material, R.color.tv_text_3)
                            holder?.setTextColorRes(R.id.tv_attachment, R.color.tv_text_9)
                        } else {
                            holder?.setImageResource(R.id.iv_material, R.mipmap.sucaishare)
                            holder?.setImageResource(R.id.iv_attachment, R.mipmap.jiancebaogao)
                            holder?.setTextColorRes(R.id.tv_material, R.color.tv_text_3)
                            holder?.setTextColorRes(R.id.tv_attachment, R.color.tv_text_3)
                        }
                    }
                    // The listener is set on every bind, replacing the one from a recycled row,
                    // and it only opens the attachment page when isAttachment is "1".
                    holder?.getView<LinearLayout>(R.id.rl_attachment)?.apply {
                        this.setOnClickListener {
                            if (t.isAttachment == "1") {
                                val bundle = Bundle()
                                bundle.putString("orderId", t.orderId)
                                bundle.putString("productId", t.productId)
                                jumpNewPage(this@DeliveryOrderDetailsActivity, AttachmentActivity::class.java, bundle)
                            }
                        }
                    }
                    holder?.getView<LinearLayout>(R.id.rl_material)?.apply {
                        this.setOnClickListener {
                            if ("1" == t.isMaterial) {
                                gotoProductMaterialActivity(this@DeliveryOrderDetailsActivity, t.productId)
                            }
                        }
                    }
                    // A negative quantity such as "-1" hides the label and value; "5", null or
                    // empty keeps them visible.
                    val s = t.sendQty
                    if (!s.isNullOrEmpty() && s.toInt() < 0) {
                        holder?.setVisible(R.id.adapter_send_qty_tv, false)
                        holder?.setVisible(R.id.adapter_send_qty, false)
                    } else {
                        holder?.setVisible(R.id.adapter_send_qty_tv, true)
                        holder?.setVisible(R.id.adapter_send_qty, true)
                    }
                    holder?.setText(R.id.adapter_send_qty, t.sendQty)
                } else {
                    // Outside the three statuses, colouring of the two quantity views is
                    // delegated, with the showDistQty preference defaulting to false.
                    changeDcDistQtyTextColor(
                            t.dcDistQty,
                            t.warnDistQty,
                            getSharedPreBoolean("showDistQty", false),
                            holder?.getView(R.id.adapter_order_listview_number) as TextView?,
                            holder?.getView(R.id.item_number) as TextView?)
                }
                // Order rows show the bare quantity and a production date row only when
                // minProduceDate has text; cart rows show "x" + qty + unit, e.g. "x3pcs", with no
                // date.
                if (status.isNotEmpty()) {
                    holder?.setText(R.id.item_num, t.orderQty)
                    if (t.minProduceDate != null && !t.minProduceDate.isNullOrEmpty()) {
                        holder?.setVisible(R.id.adapter_order_date_rl, true)
                        holder?.setText(R.id.adapter_order_date, t.minProduceDate)
                    } else {
                        holder?.setVisible(R.id.adapter_order_date_rl, false)
                    }
                } else {
                    holder?.setText(R.id.item_num, "x" + t.orderQty + t.unit)
                    holder?.setVisible(R.id.adapter_order_date_rl, false)
                }
                // Tapping anywhere on the row opens the product page for its productId.
                holder?.setItemOnClickListener(View.OnClickListener {
                    gotoProduct2Activity(this@DeliveryOrderDetailsActivity, t.productId)
                })
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f, true))
        recycler.adapter = adapter
        // Retrying after a network failure reruns the same load with the dialog shown.
        recycler.networkFail.setOnReloadListener(View.OnClickListener {
            loadList()
        })
        loadList()
    }

    // isShowDialog only affects the order request; the cart path ignores it.
    private fun loadList(isShowDialog: Boolean = true) {
        if (status.isEmpty()) {
            deliveryOrderPresenter.cartProList(products) {
                list.clear()
                list.addAll(it)
                recycler.notifyDataSetChanged()
            }
        } else {
            // Page 1 with Int.MAX_VALUE as the size asks for every product line in a single page.
            deliveryOrderPresenter.orderProList("https://appapi.shop.example/order/details/", orderId,
                    1, Int.MAX_VALUE, isShowDialog)
        }
    }

    // Replaces, not appends, the rows with the returned page.
    override fun orderProListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        super.orderProListSuccess(pageDataBean)
        list.clear()
        list.addAll(pageDataBean.list)
        recycler.notifyDataSetChanged()
    }

    // Passes false to the recycler's failure display after the parent handling.
    override fun orderProListFail() {
        super.orderProListFail()
        recycler.failure(false)
    }


    private fun initListener() {

    }
}
