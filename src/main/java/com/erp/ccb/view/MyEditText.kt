package com.erp.ccb.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A password field (editText) with a switch after it that shows or hides the password;
 * android:hint from the layout goes to the field.
 */
class MyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val editText: EditText = EditText(context)
    private val eye = TextView(context)
    private var showPassword = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        editText.hint = a.getText(0)
        a.recycle()
        editText.background = null
        editText.setSingleLine()
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        eye.setTextColor(Color.parseColor("#999999"))
        eye.setPadding(24, 0, 0, 0)
        eye.setOnClickListener {
            showPassword = !showPassword
            showState()
        }
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(eye, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        showState()
    }

    private fun showState() {
        eye.text = if (showPassword) "隐藏" else "显示"
        editText.transformationMethod = if (showPassword) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
    }
}
