package com.erp.ccb.util

import android.app.Activity
import android.net.Uri
import com.velvevo.erp.ccb.SP_OSS_RETURN_UPLOAD_PATH
import com.velvevo.oss.ImgUploadCallback
import com.velvevo.oss.uploadOssImage
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.showToast
import java.io.File

/**
 * Uploads the image at imageUri, compressed as by compressBitmap, to OSS into the folder kept in
 * the preferences under pathKey ("ossUploadPath", "ossCustomerUploadPath"; "return" for the
 * returns folder). callback gets the progress and the image URL on the main thread; a failure
 * shows a toast and reaches callback.onUploadFailure.
 */
fun upLoadOssImage(imageUri: Uri, activity: Activity, pathKey: String, callback: ImgUploadCallback) {
    val bitmap = compressBitmap(imageUri, activity)
    if (bitmap == null) {
        showToast("图片上传失败")
        callback.onUploadFailure()
        return
    }
    val file = File(activity.cacheDir, "oss_${System.currentTimeMillis()}.jpg")
    // compressBitmap brought the image within 100 KB, at a quality it may have lowered; the quality
    // is lowered here in the same steps so the file stays within that size.
    var quality = 90
    var bytes = jpegBytes(bitmap, quality)
    while (bytes.size > 100 * 1024 && quality > 30) {
        quality -= 10
        bytes = jpegBytes(bitmap, quality)
    }
    file.writeBytes(bytes)
    val dir = getSharedPreString(if (pathKey == "return") SP_OSS_RETURN_UPLOAD_PATH else pathKey, "")
    uploadOssImage(file, dir, callback) {
        showToast(it)
        callback.onUploadFailure()
    }
}
