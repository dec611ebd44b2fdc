/*
 * Shows a local PDF, whose path arrives in the "pdf_file" extra, as a vertical list of page images
 * under a bar with a back button and the file name. onCreate opens a PdfRenderer over a read-only
 * file descriptor; both are kept in fields so onDestroy can close them, and the renderer goes to
 * PageAdapter, which renders a page into a screen-wide bitmap whenever a row is bound. If the file
 * is absent, cannot be opened or has no pages, a message takes the list's place. RESULT_OK is set
 * as soon as the screen is built.
 */
package com.velvevo.application.pdf

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * description: 显示已下载的PDF文件（extra "pdf_file"为文件路径），每页一张图，上下滑动翻页。
 * 关闭时setResult(RESULT_OK)，打开它的页面据此记录阅读时间。
 */
class VelveVoPDFActivity : AppCompatActivity() {

    private var fileDescriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty path, which fails the isFile check in openRenderer and
        // leads to the error message.
        val path = intent.getStringExtra("pdf_file") ?: ""
        val file = File(path)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.parseColor("#F5F5F5"))

        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.WHITE)
        val back = TextView(this)
        back.text = "返回"
        back.setTextColor(Color.parseColor("#333333"))
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        back.setPadding(dp(16f), 0, dp(16f), 0)
        back.gravity = Gravity.CENTER_VERTICAL
        back.setOnClickListener { finish() }
        bar.addView(back, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val title = TextView(this)
        title.text = file.name
        title.setTextColor(Color.parseColor("#333333"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        title.isSingleLine = true
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48f)))

        val pdfRenderer = openRenderer(file)
        // A document with zero pages gets the same message as one that could not be opened.
        if (pdfRenderer == null || pdfRenderer.pageCount == 0) {
            val message = TextView(this)
            message.text = "无法打开该PDF文件"
            message.gravity = Gravity.CENTER
            message.setTextColor(Color.parseColor("#999999"))
            // Height 0 with weight 1 makes the message, or the page list below, fill whatever
            // height the bar leaves.
            root.addView(message, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        } else {
            val pages = RecyclerView(this)
            pages.layoutManager = LinearLayoutManager(this)
            pages.adapter = PageAdapter(pdfRenderer)
            root.addView(pages, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(root)
        // Set while building the screen, so leaving through the back button or the system back
        // both return RESULT_OK.
        setResult(Activity.RESULT_OK)
    }

    private fun openRenderer(file: File): PdfRenderer? {
        if (!file.isFile) return null
        return try {
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            // The descriptor is stored before the renderer is built, so onDestroy still closes it
            // if the PdfRenderer constructor throws.
            fileDescriptor = descriptor
            PdfRenderer(descriptor).also { renderer = it }
        } catch (e: Exception) {
            // Not a PDF, or no renderer on this platform (a missing native or platform method).
            null
        } catch (e: LinkageError) {
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The renderer is closed before the descriptor it reads from; either may be null if
        // opening failed.
        renderer?.close()
        fileDescriptor?.close()
    }

    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    /**
     * One page per row, drawn as wide as the screen when it is bound.
     */
    private inner class PageAdapter(private val pdfRenderer: PdfRenderer) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = pdfRenderer.pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // adjustViewBounds with a wrap_content height lets each row take the height of its
            // bitmap's aspect ratio.
            image.adjustViewBounds = true
            image.setBackgroundColor(Color.WHITE)
            val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.bottomMargin = dp(8f)
            image.layoutParams = params
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val page = pdfRenderer.openPage(position)
            val width = resources.displayMetrics.widthPixels
            // Height keeps the page's aspect ratio: a 612 × 792 page on a 1080 px wide screen
            // gives 1080 × 792 / 612 = 1397 px; the maxOf calls keep the divisor and bitmap height
            // at least 1.
            val height = width * page.height / maxOf(page.width, 1)
            // A new bitmap is made on each bind, so rows scrolled back into view are rendered
            // again.
            val bitmap = Bitmap.createBitmap(width, maxOf(height, 1), Bitmap.Config.ARGB_8888)
            // Filled white first so areas the page leaves unpainted show white rather than
            // transparent.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // PdfRenderer allows one open page at a time, so the page is closed right after
            // rendering, before the next bind opens another.
            page.close()
            (holder.itemView as ImageView).setImageBitmap(bitmap)
        }
    }
}
