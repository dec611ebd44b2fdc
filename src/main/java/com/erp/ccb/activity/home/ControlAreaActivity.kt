/*
 * Shows four tabbed order lists, each a ControlOrder1Fragment told apart only by its orderType,
 * and puts counts into the tab titles. doTimeTask builds the pager. changeTabText and
 * changeMsgCount then update views from the layout that onCreate sets.
 */
package com.erp.ccb.activity.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_main_control_area.*

class ControlAreaActivity : BaseActivity() {

  // These four instances are created once per activity and get their orderType in initViewPagers.
  private val applyFragment = ControlOrder1Fragment();
  private val checkFragment = ControlOrder1Fragment();
  private val joinFragment = ControlOrder1Fragment();
  private val returnFragment = ControlOrder1Fragment();

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main_control_area)
    toolbarStyle(0, "我的加盟")
  }

  override fun doTimeTask() {
    initViewPagers()
  }

  // Maps orderType to the tab order from initViewPagers: "2" is tab 0, "1" is tab 1 and "3" is tab
  // 2. "0" and unknown types change nothing. It must run after initViewPagers, because getTabAt is
  // forced with !!.
  fun changeTabText(orderType: String, count: Int) {
    when (orderType) {
      "1" -> {
        viewPager.tabLayout.getTabAt(1)!!.text = "审核中($count)"
      }

      "2" -> {
        viewPager.tabLayout.getTabAt(0)!!.text = "已加盟($count)"
      }

      "3" -> {
        viewPager.tabLayout.getTabAt(2)!!.text = "已退回($count)"
      }
    }
  }

  fun initViewPagers() {
    joinFragment.orderType = "2"
    checkFragment.orderType = "1"
    returnFragment.orderType = "3"
    applyFragment.orderType = "0"
    // Titles and fragments are paired by index, so both lists must keep the same order.
    val title = arrayListOf("已加盟","审核中", "已退回", "可申请");
    val fragments = arrayListOf<Fragment>(joinFragment, checkFragment,  returnFragment,applyFragment);
    viewPager.initViewPager(supportFragmentManager, fragments, title)
    viewPager.viewPager.currentItem = 0
  }

  fun changeMsgCount(count: Int) {
    // A count of zero or less hides the badge instead of showing 0.
    if (count > 0) {
      tv_unread_num.visibility = View.VISIBLE
      tv_unread_num.text = count.toString()
    } else {
      tv_unread_num.visibility = View.GONE
    }
  }
}
