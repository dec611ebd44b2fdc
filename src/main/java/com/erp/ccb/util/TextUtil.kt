package com.erp.ccb.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.showToast

/**
 * Copies text to the clipboard and says so.
 */
fun clipboardUtil(text: String) {
    val clipboard = PUBLIC_APPLICATION.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    showToast("复制成功")
}

@JvmName("clipboardUtilOf")
fun String.clipboardUtil() = clipboardUtil(this)

//view本身或其中的第一个EditText
private fun findEditText(view: View): EditText? {
    if (view is EditText) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            findEditText(view.getChildAt(i))?.let { return it }
        }
    }
    return null
}

/**
 * Sets up the input of a form or filter row (view or the first EditText in it): isEdit makes it
 * editable, otherwise it only shows its text and leaves taps to the row (which then picks the
 * value); etInputText makes it a plain one-line text input, false keeps the layout's input type.
 */
fun initFilterEditText(view: View, isEdit: Boolean = false, etInputText: Boolean = true) {
    val editText = findEditText(view) ?: return
    editText.isFocusable = isEdit
    editText.isFocusableInTouchMode = isEdit
    editText.isClickable = isEdit
    editText.isLongClickable = isEdit
    editText.isCursorVisible = isEdit
    if (etInputText) {
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.setSingleLine()
    }
    if (!isEdit) editText.clearFocus()
}

@JvmName("initFilterEditTextOf")
fun View.initFilterEditText(isEdit: Boolean = false, etInputText: Boolean = true) = initFilterEditText(this, isEdit, etInputText)

/**
 * Keeps the number typed into editText at most max: a larger number is replaced by max.
 */
fun editLengthListener(editText: EditText, max: String) {
    val maxValue = max.toBigDecimal()
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val value = s?.toString()?.toBigDecimalOrNull() ?: return
            if (value > maxValue) {
                editText.setText(max)
                editText.setSelection(max.length)
            }
        }
    })
}

/**
 * Every 《…》 in text becomes a link: the ones naming 隐私 open the privacy page, the others the
 * service agreement.
 */
fun setSpannableString(context: Context, textView: TextView, text: String) {
    val sb = SpannableStringBuilder(text)
    Regex("《[^》]*》").findAll(text).forEach {
        val listener = if (it.value.contains("隐私")) SecretPrivacyClickListener(context) else SecretAgreementClickListener(context)
        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#F23030")
                ds.isUnderlineText = false
            }
        }, it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    textView.text = sb
    textView.movementMethod = LinkMovementMethod.getInstance()
    textView.highlightColor = Color.TRANSPARENT
}

