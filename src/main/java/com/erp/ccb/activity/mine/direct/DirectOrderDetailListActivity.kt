/*
 * Shows a read-only product list for one direct-send order, either as a cart-style product list or
 * as an order's details, chosen by the orderStatus extra. onCreate reads the intent extras and
 * sets the title. doTimeTask attaches DirectSendOrderPresenter, builds a CommonAdapter over the
 * list field and calls loadList. The loader callbacks clear and refill list before notifying the
 * recycler, so list is the state the adapter and the loaders share. Items with a promotionId get a
 * gift icon, and tapping an item opens its detail page when it has a supplier.
 */
package com.erp.ccb.activity.mine.direct

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.DSOrderListBean
import com.velvevo.erp.ccb.DirectOrderDetailBean
import com.velvevo.erp.ccb.DirectSendOrderPresenter
import com.velvevo.erp.ccb.DirectSendOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getSpannableString
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_details.*

/**
 * 直送--订单明细或商品清单
 * 通过status的值判断进入状态是显示「订单明细」还是「商品清单」
 */
class DirectOrderDetailListActivity : BaseActivity(), DirectSendOrderView {
    private lateinit var adapter: CommonAdapter<ProductBean>
    private lateinit var orderId: String
    private var isProChange = false

    // Set once in onCreate. An empty value selects the cart product list, and "7", "9" and "13"
    // select the alternate item layout and the ordered/sent quantity display.
    private lateinit var status: String

    private lateinit var products: String
    // Stays "" unless the extra overwrites it. A non-empty value triggers a second cartProList
    // call, whose results are appended after the products.
    private var benefits: String = ""

    private val directSendOrderPresenter = DirectSendOrderPresenter()

    // Backing list of the adapter. Every load path clears it before adding, so repeated loads or
    // reloads never stack duplicates.
    private val list: ArrayList<ProductBean> = ArrayList()

    private lateinit var editAdapter: CommonAdapter<ProductBean>



    private var firstVisiblePosition = -1
    private var isService:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)

        // Each extra here is dereferenced with !!, so launching without orderStatus, products,
        // benefits, id or isService throws. An empty status or "0" gives the 商品清单 title, and any
        // other value gives 订单明细.
        status = intent.getStringExtra("orderStatus")!!

        var toolbarTitle = "商品清单"//标题
        if (status.isNotEmpty()) {
            toolbarTitle = if ("0" == status) {
                "商品清单"
            } else {
                "订单明细"
            }
        }

        toolbarStyle(0, toolbarTitle)

        products = intent.getStringExtra("products")!!
        benefits = intent.getStringExtra("benefits")!!
        orderId = intent.getStringExtra("id")!!
        isService = intent.getStringExtra("isService")!!
    }

    override fun doTimeTask() {
        // Attaches the view before loadList runs so the presenter callbacks reach this activity.
        // The layout choice reads status, so it relies on onCreate having set it.
        directSendOrderPresenter.attachView(this)
        //状态为7、9、13时采用另一样式布局
        val layoutId = if ("7" == status || "9" == status||"13"==status) {
            R.layout.recycler_item_order_details_another
        } else {
            R.layout.recycler_item_order_details_one
        }
        adapter = object : CommonAdapter<ProductBean>(this@DirectOrderDetailListActivity, layoutId, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {

                val itemName = holder!!.getView<TextView>(R.id.item_name)
                holder.setVisible(R.id.adapter_order_date_tv, false)
                holder.setVisible(R.id.adapter_order_date, false)
                holder.initImageData(R.id.item_img, t!!.productImgUrl)

                // A non-empty promotionId marks a gift line. loadList fills a missing promotionId
                // on benefit items with "1" so that they reach this branch.
                if (t.promotionId.isNullOrEmpty()) {
                    itemName.text = t.productName
                } else {
                    itemName.text = getSpannableString(this@DirectOrderDetailListActivity, R.drawable.order_benefit_gift, t.productName)
                }

                holder.setText(R.id.item_price, formatMoney(this@DirectOrderDetailListActivity, t.taxPrice))

                if (t.productDescription.isNullOrEmpty()) {
                    holder.setVisible(R.id.order_details_period_tv, false)
                } else {
                    holder.setVisible(R.id.order_details_period_tv, true)
                    holder.setText(R.id.order_details_period_tv, t.productDescription)
                }
                // The default layout shows "x" + quantity + unit (orderQty 3 and unit 箱 give x3箱)
                // and colours the distribution quantity according to the showDistQty preference.
                // Statuses 7, 9 and 13 show the raw ordered and sent quantities instead.
                if (status != "7" && status != "9" && status!="13") {
                    holder.setText(R.id.item_num, "x${t.orderQty}${t.unit}")
                    changeDcDistQtyTextColor(t.distQty, t.warnDistQty,
                            getSharedPreBoolean("showDistQty", false),
                            holder.getView<TextView>(R.id.adapter_order_listview_number),
                            holder.getView<TextView>(R.id.item_number)
                    )
                } else {
                    holder.setText(R.id.item_num, t.orderQty)
                    holder.setText(R.id.adapter_send_qty, t.sendQty)
                    // The sent-quantity row is hidden only when sendQty parses to a negative
                    // number. An empty value, or a value of zero and above, keeps it visible.
                    if (t.sendQty.isNullOrEmpty() || Integer.parseInt(t.sendQty) >= 0){
                        holder.setVisible(R.id.adapter_send_qty_tv, true)
                        holder.setVisible(R.id.adapter_send_qty, true)
                    } else {
                        holder.setVisible(R.id.adapter_send_qty_tv, false)
                        holder.setVisible(R.id.adapter_send_qty, false)
                    }
                }
                if (!t.minProduceDate.isNullOrEmpty()) {
                    holder.setVisible(R.id.adapter_order_date_rl, true)
                    holder.setText(R.id.adapter_order_date, t.minProduceDate)
                } else {
                    holder.setVisible(R.id.adapter_order_date_rl, false)
                }


                holder.setItemOnClickListener(View.OnClickListener {
                    // Without a supplierId the detail page is not opened, and a toast is shown
                    // instead.
                    if (TextUtils.isEmpty(t.supplierId)) {
                        showToast("供货单位尚未启用该商品！")
                    } else {
                        gotoDirectProDetail2Activity(this@DirectOrderDetailListActivity, t.productId, t.supplierId, isService)
                    }
                })
            }

        }


        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f, true))

        recycler.setAdapter(adapter)
        recycler.networkFail.setOnReloadListener {
            loadList()
        }
        loadList()
    }

    // isShowDialog is passed only to the order-detail request. The reload listener and doTimeTask
    // use the default true.
    private fun loadList(isShowDialog: Boolean = true) {
        // Only an empty status takes the cart branch, and any other value, including "0", requests
        // order details. When benefits is set, the list is written only after both cart requests
        // return, with products first.
        if (status.isNullOrEmpty()) {//商品清单
            directSendOrderPresenter.cartProList(products) { proList ->
                if (benefits.isNotEmpty()) {
                    directSendOrderPresenter.cartProList(benefits) {
                        list.clear()
                        list.addAll(proList)
                        list.addAll(it)
                        recycler.notifyDataSetChanged()
                    }
                } else {
                    list.clear()
                    list.addAll(proList)
                    recycler.notifyDataSetChanged()
                }
            }
        } else {//订单明细
            // Page 1 with Int.MAX_VALUE as the page size asks for every line in one request.
            // Benefit items without a promotionId get "1" so the adapter draws the gift icon. Both
            // lists are marked selected, and products are placed before benefits.
            directSendOrderPresenter.dsOrderDetailList("https://api.shop.example/order/supplier/details/", orderId, 1, Int.MAX_VALUE, isShowDialog) { productList, benefitsList ->
                for (l in benefitsList) {
                    l.promotionId = if (l.promotionId.isNullOrEmpty()) "1" else l.promotionId
                }
                initSelected(productList)
                initSelected(benefitsList)
                list.clear()
                list.addAll(productList)
                list.addAll(benefitsList)
                recycler.notifyDataSetChanged()
            }
        }
    }


    // Replaces the whole list with detailList, marked selected, instead of appending to it.
    override fun orderDetailListSuccess(detailList: List<ProductBean>) {
        super.orderDetailListSuccess(detailList)
        initSelected(detailList)
        list.clear()
        list.addAll(detailList)
        recycler.notifyDataSetChanged()
    }

    private fun initSelected(list: List<ProductBean>) {
        for (l in list) {
            l.isSelected = true
        }
    }

    // Only switches the recycler to its failure state and leaves the list contents as they were.
    override fun orderDetailListFail() {
        super.orderDetailListFail()
        recycler.failure(false)
    }

    // This callback and the ones below only call super and change no state of this screen.
    override fun orderSettlementSuccess(orderId: String, payAmount: String) {
        super.orderSettlementSuccess(orderId, payAmount)
    }

    override fun orderSettlementError() {
        super.orderSettlementError()
    }

    override fun dsOrderDetailSuccess(directOrderDetailBean: DirectOrderDetailBean, products: String, benefits: String) {
        super.dsOrderDetailSuccess(directOrderDetailBean, products, benefits)
    }

    override fun dsOrderDetailFail() {
        super.dsOrderDetailFail()
    }

    override fun orderDelOrBackSuccess() {
        super.orderDelOrBackSuccess()
    }

    override fun orderDetailError() {
        super.orderDetailError()
    }

    override fun orderUpdateSuccess() {
        super.orderUpdateSuccess()
    }

    override fun orderProDeleteSuccess(detailIdList: MutableList<String>) {
        super.orderProDeleteSuccess(detailIdList)
    }

    override fun orderProNumSuccess(proNum: String, totalPrice: Int) {
        super.orderProNumSuccess(proNum, totalPrice)
    }

    override fun orderComfirmReceiptSuccess() {
        super.orderComfirmReceiptSuccess()
    }

    override fun dsOrderListSuccess(dataBean: PageDataBean<DSOrderListBean>) {
        super.dsOrderListSuccess(dataBean)
    }

    override fun dsOrderListFail() {
        super.dsOrderListFail()
    }

    override fun dsOrderListSuccess() {
        super.dsOrderListSuccess()
    }
}
