/*
 * Lists the products usable with one coupon, reusing BaseProListActivity's recycler setup and
 * paging. The coupon id arrives as the "couponId" extra written by gotoCouponProListActivity and
 * is kept in productGroupId. It is sent with every page request. doTimeTask builds the adapter and
 * fires the first load, and each response goes to parseAllProList.
 */
package com.erp.ccb.activity.mine.coupon

import android.content.Context
import android.os.Bundle

import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseProListActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_coupon_pro_list.*

class CouponProListActivity : BaseProListActivity(), ProductView, CartView {

    private var productGroupId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_pro_list)
        toolbarStyle(
            6,
            "可用券商品"
        )
        // The !! throws if the activity is started without the "couponId" extra.
        productGroupId = intent.getStringExtra("couponId")!!
    }


    override fun doTimeTask() {
        initRecyclerView(
            recycler,
            adapter = createDeliveryAdapter(
                R.layout.recycler_item_coupon_pro
            )
        )
        loadProList(true)
    }

    // The requested page is pageIndex + 1, so pageIndex 0 asks for page 1.
    override fun loadProList(isShowDialog: Boolean, pageIndex: Int) {
        productPresenter.couponProList(
            "http://appapi.shop.example/coupon/getCouponProductList/",
            pageIndex + 1,
            productGroupId = productGroupId,
            isShowDialog = isShowDialog,
            recycler = recycler,
            success = { rsp ->
                parseAllProList(rsp)
            }
        )
    }


}

/**
 * Writes the id under the same key that onCreate reads back.
 */
fun gotoCouponProListActivity(context: Context, productGroupId: String) {
    val bundle = Bundle()
    bundle.putString("couponId", productGroupId)
    jumpNewPage(context, CouponProListActivity::class.java, bundle)
}
