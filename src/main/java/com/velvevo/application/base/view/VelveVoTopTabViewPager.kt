/*
 * Inflates a TabLayout and a ViewPager from base_include_top_tab_viewpager and exposes both.
 * initViewPager then fills the pager with one fragment per page, and setupWithViewPager builds the
 * tabs from the adapter's page titles.
 */
package com.velvevo.application.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvevo.application.base.R
import com.velvevo.application.base.helper.viewpager.FragmentViewPagerAdapter

/**
 * description: 顶部带TabLayout的ViewPager，每页一个Fragment，标签文字取自titles
 */
class VelveVoTopTabViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val tabLayout: TabLayout
    val viewPager: ViewPager

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.base_include_top_tab_viewpager, this)
        // The !! throws during construction if the inflated layout lacks either id.
        tabLayout = view.findViewById<TabLayout>(R.id.mTabLayout)!!
        viewPager = view.findViewById<ViewPager>(R.id.mViewPager)!!
    }

    /**
     * 初始化ViewPager，并与TabLayout关联
     */
    fun initViewPager(fm: FragmentManager, fragmentList: List<Fragment>, titles: List<String>) {
        // Calling this again replaces the adapter and repeats the tab setup.
        viewPager.adapter = FragmentViewPagerAdapter(fm, fragmentList, titles)
        // Every page stays alive, so switching tabs doesn't rebuild the fragments.
        viewPager.offscreenPageLimit = fragmentList.size
        tabLayout.setupWithViewPager(viewPager)
    }
}
