/*
 * Raises the number in the input by one, treating empty as zero, caps it at 999999999 with a
 * toast, and puts the cursor at the end.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.EditText

import com.velvevo.pub.util.showToast

/**
 * 输入框对话框加号响应
 */
internal class InputDialogIncrementListener(private val dialogInput: EditText) : View.OnClickListener {


    override fun onClick(v: View?) {
        var number = 0
        if (dialogInput.text.isEmpty()) {
            number = 0
        } else {
            number = dialogInput.text.toString().toInt()
        }
        number++
        if (number > 999999999) {
            showToast("输入的数量最多为999999999！")
            number = 999999999
        }
        dialogInput.setText(number.toString())
        dialogInput.setSelection(number.toString().length)
    }
}
