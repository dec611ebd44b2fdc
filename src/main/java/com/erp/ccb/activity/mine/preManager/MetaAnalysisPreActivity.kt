/*
 * Shows two summary pages for one reserve activity, one flagged as brand ("0") and one as category
 * ("1"), in a ViewPager driven by the toolbar's left and right radio buttons. onCreate sets the
 * layout and a two-button toolbar. doTimeTask gives each fragment its own Bundle, which holds the
 * reserve id, order type and ids extras plus that fragment's type flag. It then hands both
 * fragments and both buttons to initViewPager in matching order, so list position pairs each page
 * with its button.
 */
package com.erp.ccb.activity.mine.preManager

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.velvevo.application.base.helper.viewpager.initViewPager
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

const val ACTIVITY_FROM_CATEGORY = "category"
const val ACTIVITY_FROM_OTHER = "other"
const val BUNDLE_MAA_RESERVE_ID = "reserveId"
const val BUNDLE_PRE_TYPE = "Type"
/**
 * 预存数据汇总 - 品牌汇总 / 品类汇总
 */
class MetaAnalysisPreActivity : BaseActivity() {

  private val brandFragment =
    BrandFragment1()
  private val categoryFragment =
    BrandFragment1()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pre_meta_analysis)
    toolbarStyle(5, rbLeft = "品牌汇总", rbRight = "品类汇总", isShowBack = true)
  }

  override fun doTimeTask() {
    // getBundles builds a new Bundle on every call, so adding the type to one fragment's arguments
    // never changes the other's.
    val brandBundle = getBundles().apply {putString(BUNDLE_PRE_TYPE, "0")}
    brandFragment.arguments = brandBundle
    val categoryBundle = getBundles().apply {putString(BUNDLE_PRE_TYPE, "1")}
    categoryFragment.arguments = categoryBundle
    arrayListOf<Fragment>(brandFragment, categoryFragment).let { list ->
      arrayListOf(findViewById<RadioButton>(R.id.toolbar_rb_left), findViewById<RadioButton>(R.id.toolbar_rb_right)).let {
        findViewById<ViewPager>(R.id.viewPager).initViewPager(findViewById<RadioGroup>(R.id.toolbar_rg), supportFragmentManager, list, it)
      }
    }
  }

  private fun getBundles(): Bundle {
    return Bundle().apply {
      putString(BUNDLE_MAA_RESERVE_ID, intent.getStringExtra(BUNDLE_MAA_RESERVE_ID))
      putString("orderType", intent.getStringExtra("orderType"))
      putString("ids", intent.getStringExtra("ids"))
    }
  }

}
