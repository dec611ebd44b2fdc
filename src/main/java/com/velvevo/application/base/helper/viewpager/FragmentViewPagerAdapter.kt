package com.velvevo.application.base.helper.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * description: 每页一个Fragment的ViewPager adapter，页标题取自titleList（没有时为空）。
 * Pages get setUserVisibleHint as they are shown and left, and all kept pages are resumed.
 */
class FragmentViewPagerAdapter(
        fm: FragmentManager,
        private val list: List<Fragment>,
        private val titleList: List<String> = emptyList()
) : @Suppress("DEPRECATION") FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = list[position]

    override fun getCount(): Int = list.size

    override fun getPageTitle(position: Int): CharSequence? = titleList.getOrNull(position)
}
