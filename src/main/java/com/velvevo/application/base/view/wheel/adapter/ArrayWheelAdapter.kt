/*
 * Gives a wheel its item count and item texts from a fixed array, each shown through toString(),
 * plus the colour used for the centred item; out-of-range indexes give null text.
 */
package com.velvevo.application.base.view.wheel.adapter

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * description: 以数组为数据的滚轮adapter，每项显示toString()
 */
class ArrayWheelAdapter<T>(val context: Context, private val items: Array<T>) {

    /**
     * 选中项的文字颜色
     */
    @ColorInt
    var selectedTextColor: Int = Color.parseColor("#333333")
        private set

    fun setTextColor(@ColorInt color: Int) {
        selectedTextColor = color
    }

    fun getItemsCount(): Int = items.size

    fun getItemText(index: Int): CharSequence? = items.getOrNull(index)?.toString()
}
