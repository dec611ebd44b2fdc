/*
 * Shows a payment-success screen for an order described by intent extras (type, id, amount), with
 * buttons to return home, open the order detail, or go to a notice page. Below the summary, a
 * two-column grid shows recommended products. Paging and the product list come from
 * BaseProListActivity. Here loadProList picks the endpoint, and the success callback fills
 * mProductHelper's list, which the adapter is built over. The order type decides which detail
 * screen opens and which banner and buttons are visible.
 */
package com.erp.ccb.activity.mine

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageFromLeft
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailActivity
import com.erp.ccb.activity.mine.direct.DirectOrderDetailActivity
import com.erp.ccb.base.BaseProListActivity
import com.erp.ccb.util.showProduct
import com.google.android.material.appbar.AppBarLayout
import com.belteno.ccb.R

class PaySuccessActivity : BaseProListActivity() {
    private lateinit var mOrderId: String
    private lateinit var mOrderAmount: String
    private var mOrderType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)

        changeStatusBar(Color.parseColor("#FF6964"))
        // All three extras must be present; a missing one throws at its !!. Type "1" and "3" get
        // special handling below, and any other value is treated like a direct order.
        mOrderType = intent.getStringExtra("orderType")!!
        mOrderId = intent.getStringExtra("orderId")!!
        mOrderAmount = intent.getStringExtra("orderAmount")!!

        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The title fades in as the app bar collapses. Alpha is the scrolled distance over
                // the top offset of the payment message block: with verticalOffset -150 and that
                // top at 300, alpha is 0.5, and full opacity comes when the block's top is
                // reached.
                val percent = Math.abs(verticalOffset).toFloat() / findViewById<LinearLayout>(R.id.ll_pay_message).top.toFloat()

                findViewById<TextView>(R.id.toolbar_title).alpha = percent

            }

        })

        // An empty order id leaves nothing to open, so the detail link is hidden.
        if (mOrderId.isEmpty()){
            findViewById<TextView>(R.id.tv_goto_detail).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clickBack()
            }

        })

        findViewById<TextView>(R.id.tv_pay_content).text = "本次订单共支付" + mOrderAmount + "元"

        findViewById<TextView>(R.id.tv_goto_home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpNewPageFromLeft(this@PaySuccessActivity, MainActivity::class.java)
            }

        })

        findViewById<TextView>(R.id.tv_goto_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 代表从哪个界面来
                val name = if (mOrderType == "1") "DeliveryOrderActivity" else "DirectSendOrderActivity"

                // Type "1" opens the delivery order detail with status "1". Every other type opens
                // the direct order detail with status "3". Both finish this screen, so Back does
                // not return here.
                if (mOrderType == "1") {
                    val bundle = Bundle()

                    bundle.putString("from", name)
                    bundle.putString("id", mOrderId)
                    bundle.putString("orderStatus", "1")
                    jumpNewPageAndFinish(this@PaySuccessActivity, DeliveryOrderDetailActivity::class.java, bundle)
                } else {
                    val bundle = Bundle()

                    bundle.putString("from", name)
                    bundle.putString("id", mOrderId)
                    bundle.putString("orderStatus", "3")
                    jumpNewPageAndFinish(this@PaySuccessActivity, DirectOrderDetailActivity::class.java, bundle)
                }
            }

        })

        // Type "1" also shows the extra payment hint block. Type "3" removes the go-home button,
        // leaving the detail link as the way forward.
        when (mOrderType) {
            "1" -> {
                findViewById<LinearLayout>(R.id.ll_pay_hint).visibility = View.VISIBLE
            }

            "3" -> {
                findViewById<TextView>(R.id.tv_goto_home).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.tv_goto_focus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpNewPage(this@PaySuccessActivity, WXNoticeActivity::class.java)
            }

        })

        initRecycler()

        //请求商品
        loadProList(true)
    }

    private fun initRecycler() {
        // Each grid cell is drawn by showProduct without its cart control. The list passed in is
        // mProductHelper.proList, which productListSuccess fills through parseAllProList.
        val adapter = object : CommonAdapter<ProductBean>(this@PaySuccessActivity, R.layout.recycler_item_pay_success, PUBLIC_IMAGE_LOADER, mProductHelper.proList) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                showProduct(holder!!, product!!, cartPresenter, showCart = false)
            }
        }

        // Two columns with 8f spacing between cells.
        initRecyclerView(findViewById(R.id.recycler), GridLayoutManager(this@PaySuccessActivity, 2), SpaceGridLayoutDecoration(8f), false, adapter = adapter)
    }

    override fun loadProList(isShowDialog: Boolean, pageIndex: Int) {
        // The request sends pageIndex + 1, so a pageIndex of 0 asks for page 1 of the recommended
        // products.
        productPresenter.productList("http://appapi.shop.example/product/guideProduct", pageIndex + 1, isShowDialog = isShowDialog)
    }

    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>, title: String) {
        super.productListSuccess(pageDataBean)
        mProductHelper.parseAllProList(pageDataBean)
        // The section title is set only while it is still empty, so the title from the first
        // loaded page stays when later pages arrive.
        if (findViewById<TextView>(R.id.tv_title).text.isEmpty()){
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    override fun productListSuccessError() {
        super.productListSuccessError()
        // An error reply and a network failure are handled alike here: the recycler is put into
        // its failure state with false.
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
    }

    override fun productListFailure() {
        super.productListFailure()
        findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)
    }

}
