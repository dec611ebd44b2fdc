/*
 * Shows the control-price screen by adding the RNHostActivity's mFragment to the layout's content
 * container once doTimeTask runs. onCreate only sets the layout and the toolbar colour.
 */
package com.erp.ccb.activity.home

import android.os.Bundle
import com.erp.ccb.fragment.ControlArea2Fragment
import com.erp.ccb.reactnative.RNHostActivity
import com.belteno.ccb.R

/**
 * 管控价
 */
class ControlAreaPrice2Activity : RNHostActivity<ControlArea2Fragment>() {

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_control_area_price)
    initToolBarRlColor()
  }

  override fun doTimeTask() {
    val beginTransaction = supportFragmentManager.beginTransaction()
    beginTransaction.add(com.velvevo.oss.R.id.content, mFragment)
    beginTransaction.commit()
  }
}
