/*
 * Wraps a borderless EditText and a square clear button in a horizontal row, with the field taking
 * the free width and the button at its right. The constructor copies the layout's text attributes
 * onto the inner field before adding it, then wires the button to empty the field and pass the
 * click on. The button's visibility follows two inputs: the field's text, through a TextWatcher,
 * and the enabled state, through setEnabled.
 */
package com.velvevo.application.base.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * description: 带清除按钮的输入框：有内容时显示清除按钮，点击清空内容并回调setClearListener设置的监听。
 * 布局里的android:hint、android:text、android:textSize、android:textColor、android:textColorHint、
 * android:inputType、android:imeOptions、android:maxLength、android:maxLines、android:gravity交给里面的输入框（默认单行）。
 */
open class VelveVoEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @JvmField
    val editText: EditText = EditText(context)

    /**
     * 清除按钮
     */
    val imageView: ImageView = ImageView(context)

    /**
     * Held here rather than set on imageView, because the button's own handler must clear the
     * field first and then pass the click on; null means clearing happens with no callback.
     */
    private var clearListener: View.OnClickListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        editText.background = null
        editText.setPadding(0, 0, 0, 0)
        // Single line is the default; applyTextAttributes turns it off only for maxLines above 1,
        // so this must run first.
        editText.isSingleLine = true
        // Runs before the TextWatcher is attached, so a layout android:text fires no callback; the
        // button's first visibility is set from that text further down.
        applyTextAttributes(attrs)
        // Width 0 with weight 1 lets the field take whatever width the 32dp button leaves.
        addView(editText, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))

        // 32dp in pixels, e.g. 64 px at density 2; the padding is a quarter, 16 px, leaving a 32
        // px icon.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt()
        val padding = size / 4
        imageView.setPadding(padding, padding, padding, padding)
        imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        imageView.contentDescription = "清除"
        imageView.visibility = if (editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        imageView.setOnClickListener {
            // Setting empty text runs afterTextChanged, which hides the button, before the
            // listener hears the click.
            editText.setText("")
            clearListener?.onClick(it)
        }
        addView(imageView, LayoutParams(size, size))

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Also checks isEnabled, so text set in code while disabled keeps the button
                // hidden.
                imageView.visibility = if (s.isNullOrEmpty() || !editText.isEnabled) View.GONE else View.VISIBLE
            }
        })
    }

    fun getEditText(): EditText = editText

    /**
     * 点击清除按钮、内容清空后回调
     */
    fun setClearListener(listener: View.OnClickListener?) {
        clearListener = listener
    }

    /**
     * LinearLayout.setEnabled does not reach its children, so the inner field is set by hand, and
     * the button follows the same rule as the watcher.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText.isEnabled = enabled
        imageView.visibility = if (!enabled || editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun applyTextAttributes(attrs: AttributeSet?) {
        if (attrs == null) return
        // obtainStyledAttributes wants the attribute ids in ascending order.
        val ids = intArrayOf(android.R.attr.textSize, android.R.attr.textColor, android.R.attr.textColorHint,
                android.R.attr.gravity, android.R.attr.hint, android.R.attr.text, android.R.attr.maxLength,
                android.R.attr.maxLines, android.R.attr.inputType, android.R.attr.imeOptions).sortedArray()
        // Values come back in the order of the sorted ids, so every lookup goes through index(id)
        // rather than a fixed position.
        val array = context.obtainStyledAttributes(attrs, ids)
        fun index(id: Int) = ids.indexOf(id)
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX; without hasValue a missing
        // size would become 0.
        if (array.hasValue(index(android.R.attr.textSize))) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(index(android.R.attr.textSize), 0f))
        }
        array.getColorStateList(index(android.R.attr.textColor))?.let { editText.setTextColor(it) }
        array.getColorStateList(index(android.R.attr.textColorHint))?.let { editText.setHintTextColor(it) }
        if (array.hasValue(index(android.R.attr.gravity))) {
            editText.gravity = array.getInt(index(android.R.attr.gravity), Gravity.CENTER_VERTICAL)
        }
        array.getText(index(android.R.attr.hint))?.let { editText.hint = it }
        array.getText(index(android.R.attr.text))?.let { editText.setText(it) }
        // -1 means no limit was given; a limit replaces any filters the field already had.
        val maxLength = array.getInt(index(android.R.attr.maxLength), -1)
        if (maxLength >= 0) editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // Single line unless the layout asks for more lines.
        val maxLines = array.getInt(index(android.R.attr.maxLines), 1)
        if (maxLines > 1) {
            editText.isSingleLine = false
            editText.maxLines = maxLines
        }
        if (array.hasValue(index(android.R.attr.inputType))) {
            editText.inputType = array.getInt(index(android.R.attr.inputType), editText.inputType)
        }
        if (array.hasValue(index(android.R.attr.imeOptions))) {
            editText.imeOptions = array.getInt(index(android.R.attr.imeOptions), editText.imeOptions)
        }
        // Returns the TypedArray to the pool, so it must not be read after this.
        array.recycle()
    }
}
