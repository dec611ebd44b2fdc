package com.erp.ccb.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText used only to show text: it takes no focus and leaves touches to its parent, so a
 * tap on it acts as a tap on the row.
 */
class UnTouchEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        isFocusable = false
        isFocusableInTouchMode = false
        isCursorVisible = false
        background = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean = false
}
