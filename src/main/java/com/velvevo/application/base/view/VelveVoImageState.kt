/*
 * Shows one of two drawables for a checked flag and flips the flag on each click. The constructor
 * reads both drawables and the first state from the VelveVoImageState styleable and fills in
 * defaults for a missing one. Every later change of the flag or of a drawable goes through
 * showState to pick the image. Only a click notifies the OnCheckedChangeListener; the property,
 * its aliases and the drawable setters only redraw.
 */
package com.velvevo.application.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.velvevo.application.base.R

/**
 * description: 可选中的图片：选中和未选中各显示一张图（布局属性checkedSrc、noCheckedSrc，初始状态isCheck；
 * 没有设置图时显示灰色圆圈/红色圆点）。
 * 点击切换状态并回调OnCheckedChangeListener；代码里设置状态不回调。
 */
class VelveVoImageState @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(isChecked: Boolean)
    }

    private var checkedImage: Drawable? = null
    private var noCheckedImage: Drawable? = null
    private var listener: OnCheckedChangeListener? = null

    /**
     * 是否选中；设置时只换图，不回调监听
     */
    var isCheck: Boolean = false
        set(value) {
            // Redraws on every assignment, even one equal to the current value.
            field = value
            showState()
        }

    /**
     * Same as isCheck, for the callers that read it under this name.
     */
    val isIsCheck: Boolean
        get() = isCheck

    /**
     * Same as isCheck, for the callers that set it under this name.
     */
    var check: Boolean
        /**
         * On the JVM these accessors are named getCheckAlias and setCheckAlias; Kotlin callers
         * still use check.
         */
        @JvmName("getCheckAlias") get() = isCheck
        @JvmName("setCheckAlias")
        set(value) { isCheck = value }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.VelveVoImageState)
        checkedImage = array.getDrawable(R.styleable.VelveVoImageState_checkedSrc)
        noCheckedImage = array.getDrawable(R.styleable.VelveVoImageState_noCheckedSrc)
        // Without a no-checked image the layout's own src stands for the unchecked state; without
        // either, a grey ring (unchecked) and a red dot (checked) show the state.
        if (noCheckedImage == null) noCheckedImage = drawable ?: defaultImage(false)
        if (checkedImage == null) checkedImage = defaultImage(true)
        // Assigned after both images are settled, so the setter's showState draws the right one; a
        // layout without isCheck starts unchecked.
        isCheck = array.getBoolean(R.styleable.VelveVoImageState_isCheck, false)
        array.recycle()
        setOnClickListener {
            // The flag flips before the callback, so the listener receives the new state.
            isCheck = !isCheck
            listener?.onCheckedChanged(isCheck)
        }
    }

    /**
     * Compiled as isIsCheckValue, because its plain name would collide with the getter of the
     * isIsCheck property.
     */
    @JvmName("isIsCheckValue")
    fun isIsCheck(): Boolean = isCheck

    @JvmName("setCheckValue")
    fun setCheck(isChecked: Boolean) {
        isCheck = isChecked
    }

    fun setListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /**
     * If this yields null, showState leaves the image already shown in place for that state.
     */
    fun setCheckedDrawable(@DrawableRes resId: Int) {
        checkedImage = ContextCompat.getDrawable(context, resId)
        showState()
    }

    fun setNoCheckedDrawable(@DrawableRes resId: Int) {
        noCheckedImage = ContextCompat.getDrawable(context, resId)
        showState()
    }

    private fun defaultImage(checked: Boolean): Drawable {
        // 18dp oval: red fill when checked, otherwise a grey ring one ninth of the size thick,
        // e.g. 54 px at density 3 gives a 6 px stroke.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt()
        val image = GradientDrawable()
        image.shape = GradientDrawable.OVAL
        image.setSize(size, size)
        if (checked) {
            image.setColor(Color.parseColor("#E61E10"))
        } else {
            image.setStroke(size / 9, Color.parseColor("#BBBBBB"))
        }
        return image
    }

    private fun showState() {
        val image = if (isCheck) checkedImage else noCheckedImage
        if (image != null) setImageDrawable(image)
    }
}
