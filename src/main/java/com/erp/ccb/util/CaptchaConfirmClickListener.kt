/*
 * Checks that the captcha field is not empty, then passes the captcha, the current serial and the
 * dialog to a caller-supplied callback. It does not dismiss the dialog itself.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.pub.util.showToast

import kotlin.jvm.internal.Ref

class CaptchaConfirmClickListener(
    private val messageCode: Ref.ObjectRef<VelveVoEditText>,
    private val callback: (String, String, AlertDialog) -> Unit,
    private val sn: Ref.ObjectRef<String>,
    private val optionDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val captcha = messageCode.element.editText.text.toString()
        // An empty code shows a "captcha cannot be empty" toast and returns, so the callback never
        // gets a blank value.
        if (captcha.isEmpty()) {
            "验证码不能为空！".showToast()
            return
        }
        callback(captcha, sn.element, optionDialog)
    }
}
