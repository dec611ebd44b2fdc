/*
 * Builds a scan screen in code: a dark background, a full-size ViewfinderView that dims everything
 * outside a centred frame and marks its corners, and a hint line near the bottom.
 * setViewfinderViewOptions stores the colours and frame size in fields that ViewfinderView reads
 * on every draw and then invalidates the fragment's view. setAnalyzeCallback stores the callback
 * it is given.
 */
package com.velvevo.application.zxing.activity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * description: 扫码页：相机预览上画取景框，扫到的码回调AnalyzeCallback。
 * The camera is a device this build has none of: the preview is a plain dark stand-in and no frames arrive,
 * so nothing is decoded from it (CodeUtils.analyzeBitmap decodes picked images).
 */
class CaptureFragment : Fragment() {

    private var analyzeCallback: CodeUtils.AnalyzeCallback? = null
    private var maskColor = Color.BLACK
    private var frameColor = Color.WHITE
    /**
     * A width or height of 0 or less lets the viewfinder choose its own frame size.
     */
    private var frameWidth = 0
    private var frameHeight = 0

    /**
     * @param maskColor  取景框外的遮罩颜色（半透明画出）
     * @param frameColor 取景框边角颜色
     * @param width      取景框宽，单位px
     * @param height     取景框高，单位px
     */
    fun setViewfinderViewOptions(maskColor: Int, frameColor: Int, width: Int, height: Int) {
        this.maskColor = maskColor
        this.frameColor = frameColor
        frameWidth = width
        frameHeight = height
        // view is null before onCreateView; the stored values are then read when the viewfinder
        // first draws.
        view?.invalidate()
    }

    fun setAnalyzeCallback(analyzeCallback: CodeUtils.AnalyzeCallback?) {
        this.analyzeCallback = analyzeCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context)
        // Stand-in for the camera preview.
        root.setBackgroundColor(Color.parseColor("#222222"))
        root.addView(ViewfinderView(context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val hint = TextView(context)
        hint.text = "将二维码/条码放入框内，即可自动扫描"
        hint.setTextColor(Color.WHITE)
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        // The hint sits 96 dp above the bottom edge, centred horizontally.
        params.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, resources.displayMetrics).toInt()
        root.addView(hint, params)
        return root
    }

    /**
     * The mask around the scan frame and the frame's four corners.
     */
    private inner class ViewfinderView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Example: a 1080 px wide view with no width set gives a 648 px frame, and with no
            // height set the frame is square; a set width or height is capped at the view's size.
            val w = if (frameWidth > 0) minOf(frameWidth, width) else width * 3 / 5
            val h = if (frameHeight > 0) minOf(frameHeight, height) else w
            val left = (width - w) / 2f
            val top = (height - h) / 2f
            val right = left + w
            val bottom = top + h
            // Only the mask colour's red, green and blue are kept; its alpha is replaced by a
            // fixed partial alpha.
            paint.color = Color.argb(0x60, Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor))
            // Full-width bands above and below the frame, then left and right strips between them,
            // so no area is dimmed twice.
            canvas.drawRect(0f, 0f, width.toFloat(), top, paint)
            canvas.drawRect(0f, bottom, width.toFloat(), height.toFloat(), paint)
            canvas.drawRect(0f, top, left, bottom, paint)
            canvas.drawRect(right, top, width.toFloat(), bottom, paint)
            paint.color = frameColor
            // Each corner is two bars, one tenth of the frame width long and 3 dp thick: one along
            // the top or bottom edge and one down the side.
            val corner = w / 10f
            val thick = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
            canvas.drawRect(left, top, left + corner, top + thick, paint)
            canvas.drawRect(left, top, left + thick, top + corner, paint)
            canvas.drawRect(right - corner, top, right, top + thick, paint)
            canvas.drawRect(right - thick, top, right, top + corner, paint)
            canvas.drawRect(left, bottom - thick, left + corner, bottom, paint)
            canvas.drawRect(left, bottom - corner, left + thick, bottom, paint)
            canvas.drawRect(right - corner, bottom - thick, right, bottom, paint)
            canvas.drawRect(right - thick, bottom - corner, right, bottom, paint)
        }
    }
}
