/*
 * Enables or disables a confirm button after each edit of the captcha field. Any text makes the
 * button enabled, red and white-lettered. Empty text disables it and shows a grey background with
 * dark grey letters. Only afterTextChanged does any work.
 */
package com.erp.ccb.util

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.belteno.ccb.R

import kotlin.jvm.internal.Ref

class CaptchaTextWatcher(
    private val confirm: Ref.ObjectRef<TextView>
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isEmpty()) {
            confirm.element.isEnabled = false
            confirm.element.setBackgroundResource(R.drawable.shape_corner3_solid_dddddd)
            confirm.element.setTextColor(Color.parseColor("#666666"))
            // Returning here stops the enabled styling below from overwriting the disabled state.
            return
        }
        confirm.element.isEnabled = true
        confirm.element.setBackgroundResource(R.drawable.shape_corner3_solid_red)
        confirm.element.setTextColor(Color.parseColor("#ffffff"))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
