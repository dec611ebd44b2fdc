/*
 * Entry menu for reserve management. onCreate sets the layout and a toolbar with a back button.
 * doTimeTask binds the rows to the product list, the cart and the order list screens.
 */
package com.erp.ccb.activity.mine.preManager

import android.os.Bundle
import android.widget.RelativeLayout

import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

/**
 * 预存管理
 */
class PreManagerMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_manager_main)
        toolbarStyle(0, "预订管理", isShowBack = true)
    }

    override fun doTimeTask() {
        findViewById<RelativeLayout>(R.id.pre_order_list_rl).setOnClickListener {
            jumpNewPage(this, PreManagerProListActivity::class.java)
        }
        //购物车
        findViewById<RelativeLayout>(R.id.pre_order_cart_rl).setOnClickListener {
            // No extras are passed, so the cart starts without a reserveId and picks one from its
            // own activity list.
            jumpNewPage(this, PreCartActivity::class.java)
        }
        //预存单申请管理
        findViewById<RelativeLayout>(R.id.pre_order_apply_rl).setOnClickListener {
            jumpNewPage(this, PreOrderListActivity::class.java)
        }
        //发送预存单
        findViewById<RelativeLayout>(R.id.pre_order_send_note_rl).setOnClickListener {
        }
    }

}
