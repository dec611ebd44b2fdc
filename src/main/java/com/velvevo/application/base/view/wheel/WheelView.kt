/*
 * Draws a vertical picker whose current item sits in the middle row between two lines, with
 * neighbouring items above and below it and white gradients fading toward both edges. Item text
 * comes from the ArrayWheelAdapter, indexed relative to currentItem. onTouchEvent turns vertical
 * drags into scrollOffset, and each time the offset passes half a row it moves currentItem by one,
 * whose setter notifies the changed listeners. A press released without a drag maps the finger's
 * distance from the centre to an item and notifies the clicked listeners. Cyclic mode wraps
 * indexes modulo the item count; otherwise they are clamped to the list.
 */
package com.velvevo.application.base.view.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.velvevo.application.base.view.wheel.adapter.ArrayWheelAdapter
import com.velvevo.application.base.view.wheel.listener.OnWheelChangedListener
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener

/**
 * description: 滚轮选择控件：上下拖动切换当前项（居中的一项），点击某一项回调OnWheelClickedListener
 */
class WheelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Fixed row height of 40 dp; measuring, drawing and drag steps all count in this unit.
     */
    private val itemHeight = dp(40f).toInt()
    /**
     * How far in pixels a finger must move from the down point before the gesture counts as a drag
     * rather than a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
    }
    private val linePaint = Paint().apply {
        color = Color.parseColor("#DDDDDD")
        strokeWidth = dp(1f)
    }
    private val shadowPaint = Paint()

    private val clickingListeners = ArrayList<OnWheelClickedListener>()
    private val changingListeners = ArrayList<OnWheelChangedListener>()

    private var drawShadows = true

    /**
     * Pixels the items are dragged away from their resting place (positive: dragged down).
     */
    private var scrollOffset = 0f
    /**
     * lastY is the previous move position, used for each drag delta; downY is the press position,
     * used only for the slop test.
     */
    private var lastY = 0f
    private var downY = 0f
    /**
     * Set once a move exceeds touchSlop; on release it decides between the tap path and the drag
     * path.
     */
    private var isDragging = false

    var viewAdapter: ArrayWheelAdapter<*>? = null
        set(value) {
            field = value
            // Assigning currentItem to itself re-runs its setter, which wraps or clamps the index
            // against the new adapter's count and fires the changed listeners if that changes the
            // value.
            currentItem = currentItem
            invalidate()
        }

    /**
     * 当前（居中）项；改变时回调OnWheelChangedListener
     */
    var currentItem: Int = 0
        set(value) {
            val count = itemsCount()
            // Example with 5 items: cyclic maps -1 to ((-1 % 5) + 5) % 5 = 4 and 7 to 2, while
            // non-cyclic clamps 7 to 4 and -1 to 0; with no items the index is 0.
            val index = when {
                count == 0 -> 0
                isCyclic -> ((value % count) + count) % count
                else -> value.coerceIn(0, count - 1)
            }
            val old = field
            field = index
            // Listeners run only on a real change, and after field already holds the new index, so
            // a listener reading currentItem sees the new value.
            if (old != index) {
                changingListeners.forEach { it.onChanged(this, old, index) }
            }
            invalidate()
        }

    /**
     * 同时显示的行数
     */
    var visibleItems: Int = 5
        set(value) {
            field = value
            // The row count feeds the measured height, so a new value needs a new layout pass.
            requestLayout()
        }

    /**
     * 是否首尾相接循环滚动
     */
    var isCyclic: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    fun setDrawShadows(drawShadows: Boolean) {
        this.drawShadows = drawShadows
        invalidate()
    }

    fun addClickingListener(listener: OnWheelClickedListener) {
        clickingListeners.add(listener)
    }

    fun addChangingListener(listener: OnWheelChangedListener) {
        changingListeners.add(listener)
    }

    /**
     * 停止拖动，停在当前项
     */
    fun stopScrolling() {
        // Dropping the partial offset makes the current item draw exactly centred again.
        isDragging = false
        scrollOffset = 0f
        invalidate()
    }

    private fun itemsCount() = viewAdapter?.getItemsCount() ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Wanted height is visibleItems rows plus vertical padding, e.g. 5 × 40 dp; resolveSize
        // lets an exact or at-most parent spec override it.
        val height = resolveSize(itemHeight * visibleItems + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val adapter = viewAdapter ?: return
        val count = adapter.getItemsCount()
        val centerY = (height / 2).toFloat()
        // One extra row past each half is drawn so rows sliding in during a drag are already
        // painted; with 5 visible rows offsets -3..3 are drawn.
        val half = visibleItems / 2 + 1
        for (offset in -half..half) {
            var index = currentItem + offset
            // In non-cyclic mode out-of-range indexes stay as they are, getItemText returns null
            // for them, and the continue skips those rows.
            if (isCyclic && count > 0) index = ((index % count) + count) % count
            val text = adapter.getItemText(index) ?: continue
            // Row centre: the middle of the view, moved by whole rows for the offset plus the
            // current drag distance.
            val y = centerY + offset * itemHeight + scrollOffset
            textPaint.color = if (offset == 0) adapter.selectedTextColor else Color.parseColor("#999999")
            // Moving the baseline by half of ascent plus descent centres the glyphs vertically on
            // y.
            val baseline = y - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text.toString(), width / 2f, baseline, textPaint)
        }
        // The lines frame the current item.
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, linePaint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, linePaint)
        if (drawShadows) {
            // Each gradient spans from the view edge to the nearest framing line, going from
            // mostly opaque white at the edge to fully transparent.
            val shadowHeight = centerY - itemHeight / 2
            shadowPaint.shader = LinearGradient(0f, 0f, 0f, shadowHeight, Color.argb(0xCC, 0xFF, 0xFF, 0xFF),
                    Color.argb(0x00, 0xFF, 0xFF, 0xFF), Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, width.toFloat(), shadowHeight, shadowPaint)
            shadowPaint.shader = LinearGradient(0f, height.toFloat(), 0f, height - shadowHeight, Color.argb(0xCC, 0xFF, 0xFF, 0xFF),
                    Color.argb(0x00, 0xFF, 0xFF, 0xFF), Shader.TileMode.CLAMP)
            canvas.drawRect(0f, height - shadowHeight, width.toFloat(), height.toFloat(), shadowPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || viewAdapter == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from intercepting the rest of the gesture once the
                // wheel has taken the down event.
                parent?.requestDisallowInterceptTouchEvent(true)
                downY = event.y
                lastY = event.y
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging && Math.abs(event.y - downY) > touchSlop) isDragging = true
                if (isDragging) {
                    // The offset grows by the finger's movement since the last event, not since
                    // the press, so deltas accumulate.
                    scrollOffset += event.y - lastY
                    lastY = event.y
                    // Each full item dragged past moves the current item by one.
                    while (scrollOffset > itemHeight / 2f && canMove(-1)) {
                        // Example with 40 px rows: an offset of 50 exceeds 20, so it becomes 10
                        // and currentItem drops by one; each change runs the setter and may notify
                        // listeners.
                        scrollOffset -= itemHeight
                        currentItem -= 1
                    }
                    while (scrollOffset < -itemHeight / 2f && canMove(1)) {
                        scrollOffset += itemHeight
                        currentItem += 1
                    }
                    // At a list end canMove stops the loops, and this clamp keeps the items from
                    // being dragged more than half a row past the first or last one.
                    scrollOffset = scrollOffset.coerceIn(-itemHeight / 2f, itemHeight / 2f)
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!isDragging) {
                    // A tap: the item under the finger, counted from the current one.
                    val distance = event.y - height / 2f
                    // Example with 40 px rows: a tap 50 px below centre gives round(1.25) = 1, the
                    // item after the current one; 15 px above gives 0, the current item.
                    val items = Math.round(distance / itemHeight)
                    var index = currentItem + items
                    val count = itemsCount()
                    if (isCyclic && count > 0) index = ((index % count) + count) % count
                    // In non-cyclic mode a tap on a blank row beyond either end of the list
                    // notifies no one.
                    if (index in 0 until count) {
                        performClick()
                        clickingListeners.forEach { it.onItemClicked(this, index) }
                    }
                }
                // Every release, tap or drag, discards the leftover offset so the wheel settles on
                // the current item.
                stopScrolling()
            }
            MotionEvent.ACTION_CANCEL -> stopScrolling()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * A cyclic wheel can always move; otherwise only when the neighbouring index exists, so a
     * wheel with no items never moves.
     */
    private fun canMove(step: Int): Boolean = isCyclic || (currentItem + step) in 0 until itemsCount()

    private fun dp(value: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
