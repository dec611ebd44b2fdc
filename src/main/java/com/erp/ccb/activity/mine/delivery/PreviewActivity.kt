/*
 * Previews a stored file named by the launching intent. onCreate reads the name and type extras,
 * builds the app-specific external path, and then reaches displayFile through initData.
 * displayFile first asks the embedded TbsReaderView whether it can open the file's extension, and
 * if so the reader renders the file inside rl_root. Otherwise, image types hide rl_root and load
 * into iv_tupian, and any other type goes to openTbsFile after a storage permission check. The
 * reader is created in initData and stopped in onDestroy.
 */
package com.erp.ccb.activity.mine.delivery

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.openTbsFile
import com.tencent.smtt.sdk.TbsReaderView
import com.belteno.ccb.R

/**
 * @describe 图片预览以及文件展示
 */
class PreviewActivity : BaseActivity(), TbsReaderView.ReaderCallback {

    private var mTbsReaderView: TbsReaderView? = null
    private var fileName = ""
    private var fileType = ""
    private var path = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // Both extras are required; a missing one throws here because of the !! before the toolbar
        // or reader is set up.
        fileName = intent.getStringExtra(BUNDLE_ORDER_NAMES)!!
        fileType = intent.getStringExtra(BUNDLE_ORDER_TYPES)!!
        // This path is used on API 29 and above, while older versions read from
        // PUBLIC_DOWNLOAD_PATH plus fileName, so each branch below repeats that split.
        path = PUBLIC_APPLICATION.getExternalFilesDir(null)!!.absolutePath+"/"+fileName
        toolbarStyle(0, fileName, null, null, null, true)
        initData()
    }

    private fun initData() {
        mTbsReaderView = TbsReaderView(this, this)
        // -1 for width and height means MATCH_PARENT, so the reader fills rl_root.
        findViewById<RelativeLayout>(R.id.rl_root).addView(mTbsReaderView, RelativeLayout.LayoutParams(-1, -1))
        displayFile()
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { clickBack() }
    }

    override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
    }

    /**
     * @describe 显示文件
     */
    private fun displayFile() {
        val bundle = Bundle()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bundle.putString("filePath", path)//本地文件绝对路径
        }else{
            bundle.putString("filePath", PUBLIC_DOWNLOAD_PATH + fileName)//本地文件绝对路径
        }
        // tempPath gives the reader the external storage root as its working location.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().path)
        // The extension comes from fileName, not fileType; for example, report.pdf gives pdf, and
        // a false result skips the embedded reader.
        if (mTbsReaderView!!.preOpen(parseFormat(fileName), false)) {
            mTbsReaderView?.openFile(bundle)
        }else {
            // 图片直接显示，其他文件交给外部打开
            if (fileType.equals("jpg") || fileType.equals("png") || fileType.equals("PNG") || fileType.equals("jpeg") || fileType.equals("bmp")){
                var rl_root = findViewById<RelativeLayout>(R.id.rl_root)
                rl_root.visibility = View.GONE
                var iv_tupian = findViewById<ImageView>(R.id.iv_tupian)
                iv_tupian.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PUBLIC_IMAGE_LOADER.showImage(this,iv_tupian,path, -1, -1)
                } else {
                    PUBLIC_IMAGE_LOADER.showImage(this,iv_tupian,PUBLIC_DOWNLOAD_PATH + fileName, -1, -1)
                }
            }else{
                var openPath : String
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  openPath =   PUBLIC_APPLICATION.getExternalFilesDir(null)!!.absolutePath+"/"+fileName
                }else{
                    openPath =  PUBLIC_DOWNLOAD_PATH + fileName
                }
                checkPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionCallback() {
                    override fun onGranted() {
                        super.onGranted()
                        openTbsFile(this@PreviewActivity, openPath);
                    }

                    override fun onDenied(result: Int) {
                        super.onDenied(result)
                        showToast("未授予写权限")
                    }
                })
            }
        }
    }

    /**
     * @describe 解析文件类型
     */
    private fun parseFormat(fileName: String): String {
        // With no dot, lastIndexOf returns -1, so the whole name is returned; a.b.docx gives docx.
        return fileName.substring(fileName.lastIndexOf(".") + 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers a reader that was never created.
        mTbsReaderView?.onStop()
    }
}
