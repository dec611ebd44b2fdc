package com.erp.ccb.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * An input row: the EditText (editText) and an icon after it (imageView). android:hint,
 * android:inputType, android:text and android:src given in the layout go to the two children.
 */
class CustomerEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val editText: EditText = EditText(context)
    val imageView: ImageView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, ATTRS)
        a.getDrawable(0)?.let { imageView.setImageDrawable(it) }
        editText.setText(a.getText(1))
        editText.hint = a.getText(2)
        editText.inputType = a.getInt(3, InputType.TYPE_CLASS_TEXT)
        a.recycle()
        editText.background = null
        editText.setSingleLine(editText.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE == 0)
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private companion object {
        //in ascending id order, as obtainStyledAttributes needs
        val ATTRS = intArrayOf(android.R.attr.src, android.R.attr.text, android.R.attr.hint, android.R.attr.inputType)
    }
}
