/*
 * For ALIGN_CENTER, getSize stretches the line's font metrics to the drawable's height around the
 * text's middle, and draw shifts the canvas so that the drawable's centre lands there; any other
 * alignment goes straight to ImageSpan.
 */
package com.erp.ccb.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/**
 * An ImageSpan that centres its image on the text line when verticalAlignment is 2 (ALIGN_CENTER);
 * ALIGN_BOTTOM (0) and ALIGN_BASELINE (1) behave as in ImageSpan.
 */
class CustomImageSpan(context: Context, @DrawableRes resourceId: Int, verticalAlignment: Int) :
    ImageSpan(context, resourceId, verticalAlignment) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null && verticalAlignment == ALIGN_CENTER) {
            val fontMetrics = paint.fontMetricsInt
            val fontHeight = fontMetrics.descent - fontMetrics.ascent
            val centerY = fontMetrics.ascent + fontHeight / 2
            // Example: ascent -30 and descent 10 give centerY -10, so a 40 px image sets ascent to
            // -30 and descent to 10.
            fm.ascent = centerY - rect.height() / 2
            fm.top = fm.ascent
            fm.bottom = centerY + rect.height() / 2
            fm.descent = fm.bottom
            return rect.right
        }
        return super.getSize(paint, text, start, end, fm)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (verticalAlignment != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            return
        }
        val drawable = drawable
        canvas.save()
        val fontMetrics = paint.fontMetricsInt
        // y is the baseline, so y plus half of descent plus ascent is the text's middle, and
        // subtracting half the image height gives the image's top.
        val transY = y + (fontMetrics.descent + fontMetrics.ascent) / 2 - drawable.bounds.height() / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    private companion object {
        const val ALIGN_CENTER = 2
    }
}
