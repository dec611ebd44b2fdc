package com.erp.ccb.activity.home

import android.os.Bundle
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.fragment.ControlArea1Fragment
import com.belteno.ccb.R

class ControlAreaPriceActivity : BaseActivity() {
  /**
   * One fragment per activity instance. The layout must hold the com.velvevo.oss content container
   * it is added to.
   */
  private val controlAreaFragment = ControlArea1Fragment()

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_control_area_price)
    initToolBarRlColor()
  }

  override fun doTimeTask() {
    val beginTransaction = supportFragmentManager.beginTransaction()
    beginTransaction.add(com.velvevo.oss.R.id.content, controlAreaFragment)
    beginTransaction.commit()
  }
}
