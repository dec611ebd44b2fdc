/*
 * Turns the picker's chosen day into a string in the given format and hands it, with the dialog,
 * to the confirm callback after closing the dialog.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.DatePicker

import androidx.appcompat.app.AlertDialog

import com.velvevo.pub.util.parseDateToString

import java.util.Calendar

/**
 * 日期选择器确认按钮响应
 */
internal class DatePickerConfirmListener(
    private val dialog: AlertDialog, // 弹窗
    private val datePicker: DatePicker, // 日期选择控件
    private val clickListener: InputClickListener, //确认按钮
    private val dateFormat: String // 日期格式
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        val calendar = Calendar.getInstance()
        // Hours, minutes, seconds and milliseconds are zeroed so the value is midnight of the
        // picked day; the month passes through zero-based, as both DatePicker and Calendar use it.
        calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, 0, 0, 0)
        calendar[Calendar.MILLISECOND] = 0
        val data: String = parseDateToString(calendar.time, dateFormat)
        clickListener.onClick(data, dialog)
    }
}
