/*
 * Shows a batch-operation screen with six status tabs, each a MicPlatformFragment in a ViewPager
 * linked to a TabLayout, plus one drawer filter shared by every tab. onCreate sets the layout and
 * toolbar, wires the filter, then builds the pages from titleList. When the filter is confirmed,
 * the page currently on screen recolours its filter text and reloads its list.
 */
package com.erp.ccb.activity.mine.microStore

import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.velvevo.application.base.helper.viewpager.FragmentViewPagerAdapter
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.helper.MicFilterHelper
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_mic_platform_pro_list.*

/**
 * 批量操作
 */

class MicPlatformProListActivity : BaseActivity() {
    // Assigned in initListeners during onCreate; reading it before then throws.
    lateinit var mFilterHelper: MicFilterHelper


    // titleList and fragmentList are parallel, so index i in each belongs to the same tab.
    val titleList = ArrayList<String>()
    var fragmentList = ArrayList<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mic_platform_pro_list)

        toolbarStyle(10, null, "批量操作")

        initListeners()
        loadTitleList()
    }


    private fun initListeners() {
        val drawLayout = findViewById<DrawerLayout>(R.id.layout_drawer)
        mFilterHelper = MicFilterHelper(drawLayout)

        // Picks the visible page by mViewPager.currentItem, e.g. the third tab gives
        // fragmentList[2]. The cast holds because initViewPagers only adds MicPlatformFragment.
        mFilterHelper.confirm {
            (fragmentList[mViewPager.currentItem] as MicPlatformFragment).checkFilterTextColor()
            (fragmentList[mViewPager.currentItem] as MicPlatformFragment).loadList(true)
        }

    }


    private fun loadTitleList() {
        val list = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成", "已关闭")
        titleList.addAll(list)
        initViewPagers()
    }

    fun initViewPagers() {
        titleList.forEachIndexed { index, s ->
            val fragment = MicPlatformFragment()
            val bundle = Bundle()
            // Each page gets its index as a string with a leading space, e.g. " 2" for the third
            // tab.
            bundle.putString(BUNDLE_DOA_ITEM, " $index")
            fragment.arguments = bundle
            fragmentList.add(fragment)
        }
        mViewPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragmentList, titleList)
        // A limit equal to the tab count (6) keeps every page alive, so switching tabs does not
        // recreate fragments.
        mViewPager.offscreenPageLimit = titleList.size
        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.currentItem = 0
        mTabLayout.tabMode = TabLayout.GRAVITY_FILL


    }
}
