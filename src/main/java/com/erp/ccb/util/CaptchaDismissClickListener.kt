/*
 * Closes the captcha dialog on click, without reading input or calling anything else.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

class CaptchaDismissClickListener(private val optionDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        optionDialog.dismiss()
    }
}
