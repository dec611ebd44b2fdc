/*
 * A full-screen image viewer that pages through a list of image URLs and saves the shown image to
 * the download folder. onCreate reads the URL list and the starting index from the intent and must
 * run before doTimeTask, because doTimeTask uses the lateinit urlList. doTimeTask sets up a
 * ViewPager whose page positions are large virtual numbers folded back onto the list by modulo,
 * and keeps the indicator text and currentUrl in step with the selected page. The save button
 * reads currentUrl and downloads that image, unless a file with the same hashed name is already
 * there.
 */
package com.erp.ccb.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.velvevo.pub.DownloadFileType
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.hashByString
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.updatePicture
import com.belteno.ccb.R

import java.io.File

/**
 * 功能：图片的全屏显示
 */
class ImageActivity : BaseActivity() {
    private var currentItem: Int = 0
    lateinit var currentUrl: String
    private lateinit var urlList: List<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置statuBar的颜色
            window.statusBarColor = this.resources.getColor(R.color.black)
        }
        setContentView(R.layout.activity_image)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            clickBack()
        }
        // Both extras must be present, the list must be non-empty and the index must be inside it;
        // otherwise the !! or the index on the next line throws.
        urlList = intent.getStringArrayListExtra(BUNDLE_IA_IMAGE_URL_LIST)!!
        currentItem = intent.getIntExtra(BUNDLE_IA_IMAGE_CURRENT_ITEM, 0)
        currentUrl = urlList[currentItem]
    }

    override fun doTimeTask() {
        findViewById<TextView>(R.id.indicator).text = "1/" + urlList.size
        findViewById<ViewPager>(R.id.viewPager).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<ViewPager>(R.id.viewPager).adapter = ImagePagerAdapter(this, urlList)
        // The listener is attached before the start page is selected below, so that selection also
        // runs it and overwrites the provisional "1/n" text and currentUrl.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Virtual positions fold back onto the list: with 3 URLs, position 1073741825
                // gives 1073741825 % 3 = 2, so the indicator shows "3/3".
                val img = position % urlList.size
                findViewById<TextView>(R.id.indicator).text = "${img + 1}/" + urlList.size
                currentUrl = urlList[img]
            }
        })
        // Starts far from position 0, at a multiple of the list size plus currentItem, so position
        // % size equals currentItem. With 4 URLs, 1073741823 % 4 = 3, so the base is 1073741820
        // and currentItem 1 gives 1073741821, which folds to 1.
        findViewById<ViewPager>(R.id.viewPager).currentItem = Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % urlList.size + currentItem
        findViewById<TextView>(R.id.save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var url = currentUrl
                // Drops the query string, so the same image requested with different query
                // parameters maps to one file name, and the stripped URL is also the one
                // downloaded.
                if (url.contains("?")) {
                    url = currentUrl.substring(0, currentUrl.indexOf("?"))
                }
                // The file name comes only from the URL hash plus ".png", which lets the existence
                // check below detect an image that was already saved.
                val key = hashByString(url) + ".png"
                val crtFile = PUBLIC_DOWNLOAD_PATH + key
                val file = File(crtFile)
                if (file.exists()) {
                    showToast("图片已存在")
                } else {
                    showToast("图片下载中")
                    PUBLIC_NETWORK_MANAGER.downloadFile(this@ImageActivity, url, object : NetworkProgressListener {
                        override fun onSuccess() {
                            // Runs only after a successful download, passing both the saved path
                            // and its file name.
                            updatePicture(this@ImageActivity, crtFile, key)
                            showToast("图片保存成功")
                        }

                        override fun onFail() {
                            showToast("图片保存失败")
                        }

                        // Progress is ignored; the user only sees the start and result toasts.
                        override fun onProgress(currentProgress: Int) {
                        }
                    }, crtFile, DownloadFileType.DOWNLOAD_FILE_IMAGE)
                }
            }
        })
    }
}
