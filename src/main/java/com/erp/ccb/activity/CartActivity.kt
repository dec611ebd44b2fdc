/*
 * Hosts a CartFragment, configuring it from intent extras in onCreate and adding it to the content
 * container when doTimeTask runs.
 */
package com.erp.ccb.activity

import android.os.Bundle
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.fragment.cart.CartFragment
import com.belteno.ccb.R

/**
 * 购物车
 */
class CartActivity : BaseActivity() {

    /**
     * Created with the activity so onCreate can configure it before doTimeTask adds it.
     */
    private val cartFragment = CartFragment()
    /**
     * 当前选中项
     */
    var currentItem: Int = 0

    /**
     * 是否从订单页面进入
     */
    var isFromOrder: Boolean = false

    /**
     * 购物车ID
     */
    var cartIds: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        initToolBarRlColor()
        isFromOrder = intent.getBooleanExtra(BUNDLE_CART_IS_FROM_ORDER, false)
        currentItem = intent.getIntExtra(BUNDLE_CAR_CURRENT_ITEM, 0)
        // Cart ids are read only when opened from an order; then the extra must be present, since
        // the !! throws on a missing value.
        if (isFromOrder) {
            cartIds = intent!!.getStringExtra(BUNDLE_CART_IDS)!!
        }
        cartFragment.setCurrentIndex(currentItem)
        cartFragment.isFromCartActivity = true
    }

    /**
     * 加载购物车页面
     */
    override fun doTimeTask() {
        val transaction = supportFragmentManager.beginTransaction()
        // The container id comes from the com.velvevo.oss resources, not this app's R.
        transaction.add(com.velvevo.oss.R.id.content, cartFragment)
        transaction.commit()
    }

}
