/*
 * A FrameLayout that inflates a shared layout holding a TabLayout, a ViewPager, two side
 * ConstraintLayouts and a divider, and exposes each of them as a public field. After construction,
 * initViewPager is called with a FragmentManager and matching fragment and title lists to give the
 * pager its adapter and link the tabs to it.
 */
package com.erp.ccb.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.velvevo.application.base.helper.viewpager.FragmentViewPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R

/**
 * 公共带tabLayout的可左右滑动的ViewPager控件
 */
class VelveVoTopTabScrollViewPager : FrameLayout {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var clLeft: ConstraintLayout
    lateinit var clRight: ConstraintLayout
    lateinit var divider: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.base_include_scroll_viewpager, this)
        tabLayout = view.findViewById(com.velvevo.application.player.R.id.mTabLayout)
        viewPager = view.findViewById(com.velvevo.application.player.R.id.mViewPager)
        clLeft = view.findViewById(R.id.cl_left)
        clRight = view.findViewById(R.id.cl_right)
        divider = view.findViewById(R.id.divider)
    }

    /**
     * 初始化ViewPager，并与TabLayout关联
     */
    fun initViewPager(fm: FragmentManager, list: ArrayList<out Fragment>, titleList: ArrayList<String>) {

        viewPager.adapter = FragmentViewPagerAdapter(fm, list, titleList)
        // Keeping every page offscreen means each fragment stays alive once created, so switching
        // tabs does not rebuild it.
        viewPager.offscreenPageLimit = list.size
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after the adapter is set.
        tabLayout.setupWithViewPager(viewPager)
    }
}
