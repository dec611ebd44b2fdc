/*
 * Shows one order attachment: an icon chosen by file type, its name and size, and a single button
 * that either downloads the file or opens it. onCreate reads four required intent extras and
 * builds a local path from the name under an app-specific folder. It refuses any path that
 * resolves outside that folder. If the file already exists, the button opens PreviewActivity.
 * Otherwise the button starts a download to that path, swaps to a progress bar while it runs, and
 * on success rewires itself to open the preview.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.updatePicture
import com.belteno.ccb.R
import java.io.File

//附件详情
class AttachmentDetailActivity : BaseActivity() {

    /**
     * All four fields are filled from intent extras in onCreate before any listener can read them.
     */
    private var name = ""
    private var type = ""
    private var url = ""
    private var size = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment_detail)
        // Each of the four extras must be present; a missing one makes the !! throw and the screen
        // fails to start.
        name = intent.getStringExtra(BUNDLE_ORDER_NAME)!!
        type = intent.getStringExtra(BUNDLE_ORDER_TYPE)!!
        url = intent.getStringExtra(BUNDLE_ORDER_URL)!!
        size = intent.getStringExtra(BUNDLE_ORDER_SIZE)!!
        name?.run {
            toolbarStyle(0, this, null, null, null, true)
        }

        // Matching is exact and case-sensitive, so "PDF" or "JPG" gets the generic icon from the
        // else branch.
        when (type) {
            "pdf" -> {
                findViewById<ImageView>(R.id.iv_type_detail).setImageResource(R.mipmap.xiangqing_pdf)
            }
            "rar", "zip" -> {
                findViewById<ImageView>(R.id.iv_type_detail).setImageResource(R.mipmap.xiangqing_yasuowenjian)
            }
            "jpg", "png", "jpeg", "bmp" -> {
                findViewById<ImageView>(R.id.iv_type_detail).setImageResource(R.mipmap.xiangqing_tupianwenjian)
            }
            "docx", "doc" -> {
                findViewById<ImageView>(R.id.iv_type_detail).setImageResource(R.mipmap.xiangqing_wendang)
            }
            else -> {
                findViewById<ImageView>(R.id.iv_type_detail).setImageResource(R.mipmap.xiangqing_qita)
            }
        }
        findViewById<TextView>(R.id.tv_name_detail).text = name
        findViewById<TextView>(R.id.tv_download_detail).text = "下载（$size)"
        // From Android 10 (Q) on, files go under the app's external files directory; older
        // versions use PUBLIC_DOWNLOAD_PATH.
        val folder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PUBLIC_APPLICATION.getExternalFilesDir(null)!!.absolutePath
        }else{
            PUBLIC_DOWNLOAD_PATH
        }
        // On Q and later a "/" is inserted between folder and name; on older versions the name is
        // appended to PUBLIC_DOWNLOAD_PATH with no separator added.
        val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "$folder/$name"
        }else{
            "${folder}$name"
        }
        // Rejects names whose resolved path leaves the folder; for example, folder "/a/files" with
        // name "../x" resolves to "/a/x", so the button shows a failure and stays inert.
        if (!isInsideFolder(folder, path)) {
            findViewById<TextView>(R.id.tv_download_detail).text = "下载失败"
            return
        }
        // The file's existence decides which click action is bound; this is checked only once, at
        // creation.
        if (File(path).exists()) {
            findViewById<TextView>(R.id.tv_download_detail).text = "打开文件"
            // The preview receives only the name and type, not the full path.
            findViewById<TextView>(R.id.tv_download_detail).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    Bundle().run {
                        putString("fileName",name)
                        putString("fileType",type)
                        jumpNewPage(this@AttachmentDetailActivity, PreviewActivity::class.java,this)
                    }
                }

            })
        } else {
            findViewById<TextView>(R.id.tv_download_detail).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The downloaded file is written to the same path that was checked above, so a
                    // later visit finds it through File(path).exists().
                    PUBLIC_NETWORK_MANAGER.downloadFile(
                        this@AttachmentDetailActivity,
                        url,
                        object : NetworkProgressListener {
                            // Each progress callback hides the button and shows the bar with the
                            // current percentage next to the total size.
                            override fun onProgress(currentProgress: Int) {
                                findViewById<TextView>(R.id.tv_download_detail).visibility =View.GONE
                                findViewById<RelativeLayout>(R.id.rl_pb).visibility = View.VISIBLE
                                findViewById<ProgressBar>(R.id.pb_down).progress = currentProgress

                                findViewById<TextView>(R.id.tv_jindu).text = "下载中...($currentProgress%/$size)"


                            }

                            // Hides the progress bar, brings the button back as "打开文件", and
                            // replaces the download listener with one that opens the preview.
                            override fun onSuccess() {
                                findViewById<RelativeLayout>(R.id.rl_pb).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_download_detail).visibility =View.VISIBLE
                                // Only image extensions, matched with the same exact strings as
                                // the icon switch, are passed to updatePicture.
                                if(type == "jpg" || type == "png" || type == "jpeg" || type == "bmp"){
                                    updatePicture(this@AttachmentDetailActivity,path,name)
                                }
                                findViewById<TextView>(R.id.tv_download_detail).text = "打开文件"
                                findViewById<TextView>(R.id.tv_download_detail).setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        Bundle().run {
                                            putString("fileName",name)
                                            putString("fileType",type)
                                            jumpNewPage(this@AttachmentDetailActivity, PreviewActivity::class.java,this)
                                        }
                                    }

                                })

                                // Raised only after a successful download, once the button has
                                // been rebound.
                                notifyReceivers("down_attachment")

                            }
                            // On failure the button returns with a failure label but keeps its
                            // download listener, so tapping it again retries.
                            override fun onFail() {
                                findViewById<RelativeLayout>(R.id.rl_pb).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_download_detail).visibility =View.VISIBLE
                                findViewById<TextView>(R.id.tv_download_detail).text = "下载失败"
                            }
                        }, path
                    )
                }

            })
        }
    }

    /**
     * Both paths are canonicalized first, so ".." segments and symlinks are resolved before the
     * prefix test.
     */
    private fun isInsideFolder(folder: String, path: String): Boolean {
        val base = File(folder).canonicalFile
        val target = File(path).canonicalFile
        // Requiring the base plus a trailing separator stops "/a/files2/x" from matching
        // "/a/files", and rejects the folder itself; trimEnd avoids a doubled separator when the
        // folder already ends with one.
        return target.path.startsWith(base.path.trimEnd(File.separatorChar) + File.separator)
    }

}
