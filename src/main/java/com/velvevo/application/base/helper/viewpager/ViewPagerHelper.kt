package com.velvevo.application.base.helper.viewpager

import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

/**
 * 把ViewPager和一组RadioButton（底部导航或顶部切换）关联：选中第i个按钮显示第i页，翻到第i页选中第i个按钮
 */
fun ViewPager.initViewPager(radioGroup: RadioGroup, fm: FragmentManager, list: List<Fragment>, buttons: List<RadioButton>) {
    adapter = FragmentViewPagerAdapter(fm, list)
    offscreenPageLimit = list.size
    radioGroup.setOnCheckedChangeListener { _, checkedId ->
        val index = buttons.indexOfFirst { it.id == checkedId }
        if (index in list.indices && index != currentItem) {
            setCurrentItem(index, false)
        }
    }
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (position in buttons.indices && !buttons[position].isChecked) {
                buttons[position].isChecked = true
            }
        }
    })
    if (buttons.isNotEmpty() && buttons.none { it.isChecked }) {
        buttons[0].isChecked = true
    }
}

@JvmName("initViewPagerOf")
fun initViewPager(viewPager: ViewPager, radioGroup: RadioGroup, fm: FragmentManager, list: List<Fragment>, buttons: List<RadioButton>) {
    viewPager.initViewPager(radioGroup, fm, list, buttons)
}
