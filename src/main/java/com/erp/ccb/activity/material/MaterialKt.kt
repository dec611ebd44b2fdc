/*
 * Binds sales-material list items and wires their share, poster, video and product buttons.
 * handleHolderData fills the title, a description that collapses to three lines, and an image
 * grid; it reuses existing grid children or creates them when missing. The share buttons copy the
 * description to the clipboard and then call downloadMedia. downloadMedia skips files already
 * cached under XHM_IMAGE_PATH, which are named by the URL hash plus a suffix, and hands any
 * remaining URLs to downloadOnlyOne. downloadOnlyOne fetches one pending URL at a time and
 * recurses from its success callback until every flag in the shared downloadState list is true;
 * callers receive a local path for one URL, or an empty string for several.
 */
package com.erp.ccb.activity.material

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.SellmaterialBean
import com.velvevo.pub.DownloadFileType
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_ERROR
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.hashByString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.velvevo.pub.util.setBottomDialogAttributes
import com.erp.ccb.activity.ImageActivity
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.util.XHM_IMAGE_PATH
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.createShareMoreBitmapDialog
import com.erp.ccb.util.createShareOneBitmapDialog
import com.erp.ccb.util.createShareVideoDialog
import com.erp.ccb.util.updatePicture
import com.erp.ccb.view.VelveVoGridLayout
import com.belteno.ccb.R
import java.io.File

/**
 * Item type codes matched against MaterialRecyclerItemEntity.type; of these, only MATERIAL_IMAGE4
 * changes the grid layout in this file.
 */
const val MATERIAL_IMAGE0 = 0

const val MATERIAL_IMAGE1 = 1

const val MATERIAL_IMAGE2 = 2

const val MATERIAL_IMAGE3 = 3

const val MATERIAL_IMAGE4 = 4

const val MATERIAL_IMAGE5 = 5

const val MATERIAL_IMAGE6 = 6

const val MATERIAL_IMAGE7 = 7

const val MATERIAL_IMAGE8 = 8

const val MATERIAL_IMAGE9 = 9

const val MATERIAL_POSTER = 10

const val MATERIAL_VIDEO = 11

/**
 * Screen width minus 16dp on each side, computed once when the file loads; for example, a 1080px
 * screen at 3x density gives 1080 - 96 = 984px, which is passed to every addCommonView call.
 */
private val gridLayoutWidth = (retScreenWidthPx() - 2 * dip2px(16f))

internal fun handleHolderData(holder: ViewHolder, entity: MaterialRecyclerItemEntity, position: Int) {
    holder.setText(R.id.material_title, entity.data.sellmaterialTitle)
    handleText(holder, entity)

    val grid = holder.getView(R.id.material_grid) as VelveVoGridLayout
    if (entity.data.sellmaterialImgs.isNotEmpty()) {
        grid.visibility = View.VISIBLE

        // Grid child index and image index differ only for MATERIAL_IMAGE4: for four images, i =
        // 0,1,2,3 maps to children 0,1,3,4, because child 2 is a white spacer.
        for (i in entity.data.sellmaterialImgs.indices) {
            var index = i
            if (entity.type == MATERIAL_IMAGE4) {
                if (index >= 2) {
                    index++
                }
            }

            // A recycled holder already has its children, so only the image and the click target
            // are rebound; new views are created only the first time.
            if (grid.getChildAt(index) != null) {
                val childView = grid.getChildAt(index) as ImageView
                PUBLIC_IMAGE_LOADER.showImage(holder.context, childView, entity.data.sellmaterialImgs[i])
                childView.setOnClickListener {
                    // The viewer opens at the image index i, not at the grid child index.
                    gotoImageActivity(holder.context, entity.data.sellmaterialImgs, i)
                }
            } else {
                if (entity.type == MATERIAL_IMAGE4) {
                    // The spacer is added just before the third image is created, which puts it at
                    // child index 2 and keeps the index shift above consistent.
                    if (i == 2) {
                        val empty = ImageView(holder.context)
                        empty.setBackgroundColor(Color.parseColor("#ffffff"))
                        grid.addCommonView(empty, gridLayoutWidth, 1f)
                    }
                }
                val imageCommon = ImageView(holder.context)
                imageCommon.scaleType = ImageView.ScaleType.CENTER_CROP
                imageCommon.setBackgroundColor(Color.parseColor("#F1F8FF"))
                PUBLIC_IMAGE_LOADER.showImage(holder.context, imageCommon, entity.data.sellmaterialImgs[i], -1, PUBLIC_IMAGE_ERROR)
                imageCommon.setOnClickListener {
                    gotoImageActivity(holder.context, entity.data.sellmaterialImgs, i)
                }
                grid.addCommonView(imageCommon, gridLayoutWidth, 1f)
            }
        }
    } else {
        // Hiding the grid leaves any earlier children in place, so a later bind with images reuses
        // them.
        grid.visibility = View.GONE
    }
    val moreShare = holder.getView(R.id.material_share_more) as TextView
    clickMaterialMore(moreShare, entity.data)

    val oneShare = holder.getView(R.id.material_share_one) as TextView
    clickMaterialOne(oneShare, entity.data)

    val download = holder.getView(R.id.material_product) as TextView
    clickMaterialProduct(download, entity.data)
}

/**
 * Shows the description at full height, measures it once before drawing, then either hides the
 * toggle or clamps the text to three lines and shows a full-text/collapse toggle.
 */
internal fun handleText(holder: ViewHolder, entity: MaterialRecyclerItemEntity) {
    val text = holder.getView(R.id.material_name) as TextView
    val more = holder.getView(R.id.material_name_type) as TextView
    text.text = entity.data.sellmaterialDescription
    //加上这句才会获取到真正的行数,把最大行数设置成系统最大值
    text.maxLines = Integer.MAX_VALUE
    // lineCount is only valid after layout, so the check runs in a pre-draw callback instead of
    // right after setting the text.
    text.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (text.lineCount <= 3) {
                more.visibility = View.GONE
            } else {
                //把最大行数设置为原来限制的行数
                text.maxLines = 3
                more.text = "全文"
                more.visibility = View.VISIBLE
                // The toggle state is kept in the button's own label, so the comparison strings
                // must match the labels set above exactly.
                more.setOnClickListener {
                    if (it is TextView) {
                        if (it.text.toString() == "全文") {
                            it.text = "收起"
                            //把最大行数设置成系统最大值
                            text.maxLines = Integer.MAX_VALUE
                        } else {
                            it.text = "全文"
                            text.maxLines = 3
                        }
                    }
                }
            }
            // The listener removes itself so the measurement runs once per bind; returning true
            // lets this frame draw.
            text.viewTreeObserver.removeOnPreDrawListener(this)
            return true
        }
    })


}

/**
 * Shown only when images exist. A click copies the text and downloads a single image, preferring
 * mainImgUrl over the first image, so the callback receives that file's local path.
 */
fun clickMaterialOne(one: TextView, bean: SellmaterialBean) {
    if (bean.sellmaterialImgs.isNotEmpty()) {
        one.visibility = View.VISIBLE
        one.setOnClickListener {
            //复制文字
            clipboardUtil(bean.sellmaterialDescription)
            //下载图片
            val url = if (bean.mainImgUrl.isNotEmpty()) {
                bean.mainImgUrl
            } else {
                bean.sellmaterialImgs[0]
            }
            downloadMedia(one.context, urlList = arrayListOf(url)) {
                createShareOneBitmapDialog(one.context, url, it)
            }
        }
    } else {
        one.visibility = View.GONE
    }
}

/**
 * Downloads every image; the callback's argument is ignored and the dialog opens only after all
 * files are saved.
 */
fun clickMaterialMore(more: TextView, bean: SellmaterialBean) {
    if (bean.sellmaterialImgs.isNotEmpty()) {
        more.visibility = View.VISIBLE
        more.setOnClickListener {
            //复制文字
            clipboardUtil(bean.sellmaterialDescription)
            downloadMedia(more.context, urlList = bean.sellmaterialImgs) {
                createShareMoreBitmapDialog(more.context)
            }
        }
    } else {
        more.visibility = View.GONE
    }
}

/**
 * Downloads all images and, once they are saved, shows a bottom dialog that closes with its close
 * button.
 */
fun clickMaterialPoster(download: TextView, bean: SellmaterialBean) {
    download.setOnClickListener {
        downloadMedia(download.context, urlList = bean.sellmaterialImgs) {
            //显示保存成功
            val dialogView = LayoutInflater.from(download.context).inflate(R.layout.dialog_download_poster_completed, null)
            val dialog = AlertDialog.Builder(download.context).setView(dialogView).create()
            setBottomDialogAttributes(dialog)
            dialogView.findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

    }
}


/**
 * Uses the first URL that contains ".mp4". The ".mp4" suffix gives the cached file a matching name
 * and makes downloadOnlyOne request a video download.
 */
fun clickMaterialVideo(video: TextView, bean: SellmaterialBean) {
    if (bean.sellmaterialImgs.isNotEmpty()) {
        var videoUrl = ""
        for (str in bean.sellmaterialImgs) {
            if (str.contains(".mp4")) {
                videoUrl = str
                break
            }
        }
        video.visibility = View.VISIBLE
        video.setOnClickListener {
            //复制文字
            clipboardUtil(bean.sellmaterialDescription)
            downloadMedia(video.context, ".mp4", arrayListOf(videoUrl)) {
                createShareVideoDialog(video.context)
            }
        }
    } else {
        video.visibility = View.GONE
    }

}

/**
 * With one product, a click opens a detail page: gotoProduct2Activity when serviceType is null,
 * otherwise the direct detail page with "service" for serviceType "1" and "" for any other value.
 * With several products, it opens the list page by sellmaterialid.
 */
fun clickMaterialProduct(text: TextView, bean: SellmaterialBean) {
    if (bean.sellmaterialproducts == null || bean.sellmaterialproducts.isEmpty()) {
        text.visibility = View.GONE
    } else {
        text.visibility = View.VISIBLE
        text.setOnClickListener {
            if (bean.sellmaterialproducts.size == 1) {
                if (bean.serviceType == null) {
                    gotoProduct2Activity(text.context, bean.sellmaterialproducts[0])
                } else {
                    gotoDirectProDetail2Activity(text.context, bean.sellmaterialproducts[0], bean.supplierId, if (bean.serviceType == "1") {
                        "service"
                    } else {
                        ""
                    })
                }
            } else {
                gotoProListMaterialActivity(text.context,bean.sellmaterialid)
            }
        }
    }
}


fun downloadMedia(context: Context, fileSuffix: String = ".png", urlList: List<String>, success: (String) -> Unit = {}) {
    // One flag per URL; downloadOnlyOne mutates this list to track progress across its recursive
    // calls.
    val downloadState = arrayListOf<Boolean>()
    for (url in urlList) {
        downloadState.add(false)
    }
    // The plain return inside forEachIndexed leaves downloadMedia itself, so no dialog is built
    // when everything needed is already cached.
    run error@{
        urlList.forEachIndexed { index, s ->
            val fileName = "${hashByString(s)}$fileSuffix"
            val path = "$XHM_IMAGE_PATH$fileName"
            val file = File(path)
            if (file.exists()) {
                if (urlList.size == 1) {
                    downloadState[index] = true
                    success(path)
                    return
                } else {
                    downloadState[index] = true
                    // The all-done check runs only at the last index. For three URLs that are all
                    // cached, index 2 passes and success("") fires; with flags [true,false,true],
                    // the code falls through and only index 1 is downloaded.
                    if (index == downloadState.lastIndex && checkDownloadAllSuccess(downloadState)) {
                        success("")
                        return
                    }
                }
            }
        }
    }
    //显示对话框
    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_material_progress, null)
    val text = dialogView.findViewById<TextView>(R.id.dialog_text)
    val dialog = AlertDialog.Builder(context).setView(dialogView).create()
    dialog.setCanceledOnTouchOutside(false)
    val win = dialog.window!!
    // requestFeature must run before the dialog is first shown, and downloadOnlyOne is the one
    // that shows it.
    win.requestFeature(Window.FEATURE_NO_TITLE)
    win.decorView.setPadding(0, 0, 0, 0)
    val lp = win.attributes
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    lp.dimAmount = 0f  //透明度
    win.attributes = lp
    win.setBackgroundDrawableResource(android.R.color.transparent)

    downloadOnlyOne(context, fileSuffix, urlList, downloadState, dialog, text) {
        success(it)
    }
}

/**
 * Returns true only when every flag is true; an empty list returns false. For example,
 * [true,false] returns false at index 1.
 */
private fun checkDownloadAllSuccess(downloadState: List<Boolean>): Boolean {
    downloadState.forEachIndexed { index, b ->
        if (!b) return false
        if (index == downloadState.lastIndex) {
            return b
        }
    }
    return false
}

private fun downloadOnlyOne(context: Context, fileSuffix: String = ".png", urlList: List<String>, downloadState: ArrayList<Boolean>, dialog: Dialog, text: TextView, success: (String) -> Unit = {}) {

    var pictureUrl = ""
    var nowIndex = -1
    // 取第一个尚未下载的地址
    for ((index, b) in downloadState.withIndex()) {
        if (b) {
            continue
        }
        if (!dialog.isShowing) {
            text.text = "下载${index + 1}/${urlList.size}"
            dialog.show()
        }
        pictureUrl = urlList[index]
        nowIndex = index
        break
    }

    // Uses the same hash-plus-suffix naming as downloadMedia, so later calls find this file in the
    // cache.
    val fileName = "${hashByString(pictureUrl)}$fileSuffix"
    val path = XHM_IMAGE_PATH + fileName

    val type = when (fileSuffix) {
        ".png" -> {
            DownloadFileType.DOWNLOAD_FILE_IMAGE
        }
        ".mp4" -> {
            DownloadFileType.DOWNLOAD_FILE_VIDEO
        }
        else -> {
            DownloadFileType.DOWNLOAD_FILE_OTHER
        }
    }
    PUBLIC_NETWORK_MANAGER.downloadFile(context, pictureUrl, object : NetworkProgressListener {
        // On failure the dialog closes and success is never called; flags for the remaining URLs
        // stay false.
        override fun onFail() {
            LogUtil_d("downloadOnlyOne", "素材图片下载失败[$pictureUrl]")
            dialog.dismiss()
        }

        override fun onProgress(currentProgress: Int) {
            // The progress value is unused; only the "n/total" label is refreshed, and only when
            // it has changed.
            if ("下载${nowIndex + 1}/${urlList.size}" != text.text) {
                text.text = "下载${nowIndex + 1}/${urlList.size}"
            }
        }

        override fun onSuccess() {
            updatePicture(context, path, fileName)
            if (urlList.size == 1) {
                dialog.dismiss()
                success(path)
            } else {
                // For example, with three URLs and the first cached, the flags go
                // [true,false,false] → [true,true,false]; the recursion then downloads index 2,
                // all flags are true, and the dialog is dismissed with success("").
                downloadState[nowIndex] = true
                if (checkDownloadAllSuccess(downloadState)) {
                    dialog.dismiss()
                    success("")
                } else {
                    downloadOnlyOne(context, fileSuffix, urlList, downloadState, dialog, text) {
                        success(it)
                    }
                }
            }
        }
    }, path, type)
}

internal fun gotoImageActivity(context: Context, urlList: List<String>, index: Int) {
    // putStringArrayList needs an ArrayList, so the list is copied; the viewer reads the keys
    // "imageUrls" and "currentItem".
    val imageUrls = arrayListOf<String>()
    imageUrls.addAll(urlList)
    val bundle = Bundle()
    bundle.putStringArrayList("imageUrls", imageUrls)
    bundle.putInt("currentItem", index)
    jumpNewPage(context, ImageActivity::class.java, bundle)
}
