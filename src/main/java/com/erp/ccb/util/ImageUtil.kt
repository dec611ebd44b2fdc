package com.erp.ccb.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.retScreenWidthPx
import java.io.ByteArrayOutputStream
import java.io.File

//相册、拍照的请求码，页面在onActivityResult中按此区分
const val REQUEST_CODE_PHOTO = 10
const val REQUEST_CODE_CAMERA = 11

/**
 * Opens the gallery to pick one image; the result comes back with REQUEST_CODE_PHOTO.
 */
fun openPhoto(activity: Activity) {
    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    intent.type = "image/*"
    activity.startActivityForResult(intent, REQUEST_CODE_PHOTO)
}

/**
 * Opens the camera writing into a new media store entry and returns its uri; the result comes
 * back with REQUEST_CODE_CAMERA.
 */
fun openCamera(activity: Activity): Uri {
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
    activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
    return uri
}

//JPEG压缩后的字节
internal fun jpegBytes(bitmap: Bitmap, quality: Int): ByteArray =
    ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()

/**
 * The image at imageUri scaled down to at most 1280 px a side and, saved as JPEG, to at most
 * maxSizeKb kilobytes (quality lowered step by step, then the size halved); null when it cannot
 * be read.
 */
fun compressBitmap(imageUri: Uri, activity: Activity, maxSizeKb: Int = 100): Bitmap? {
    return try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        activity.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        var bitmap = activity.contentResolver.openInputStream(imageUri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        var quality = 90
        var bytes = jpegBytes(bitmap, quality)
        while (bytes.size > maxSizeKb * 1024) {
            if (quality > 30) {
                quality -= 10
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 2), maxOf(1, bitmap.height / 2), true)
            }
            bytes = jpegBytes(bitmap, quality)
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * bitmap as PNG bytes (for the thumbnails WeChat takes); the bitmap is recycled when needRecycle.
 */
fun toByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
    val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    if (needRecycle) bitmap.recycle()
    return bytes
}

/**
 * True when bitmap saved as JPEG takes at most maxBytes at quality 30, the lowest that
 * compressBitmap and the upload (upLoadOssImage) step down to.
 */
fun checkBitmapSize(bitmap: Bitmap, maxBytes: Int): Boolean = jpegBytes(bitmap, 30).size <= maxBytes

/**
 * Shows an upload under way: the bar visible at progress percent.
 */
fun uploadProgress(progressBar: View, progress: Int) {
    if (progressBar.visibility != View.VISIBLE) progressBar.visibility = View.VISIBLE
    (progressBar as? ProgressBar)?.progress = progress
}

/**
 * Ends an upload: the bar and the uploading group (shown while the upload runs) go away.
 */
fun uploadSuccess(progressBar: View, groupPhoto: View) {
    progressBar.visibility = View.GONE
    groupPhoto.visibility = View.GONE
}

/**
 * Gives view the screen width and the height that keeps the proportion width:height.
 */
fun setHeight(activity: Activity, width: Int, height: Int, view: View) {
    val screenWidth = activity.resources.displayMetrics.widthPixels
    val params = view.layoutParams
    params.width = screenWidth
    params.height = screenWidth * height / width
    view.layoutParams = params
}

/**
 * The media store uri of the image file at path, or null when the media store has no such image.
 */
@Suppress("DEPRECATION")
fun getImageContentUri(path: String): Uri? {
    PUBLIC_APPLICATION.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
        MediaStore.Images.Media.DATA + "=?", arrayOf(path), null)?.use {
        if (it.moveToFirst()) return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0).toString())
    }
    return null
}

/**
 * Makes the saved file at path appear in the gallery: the media scanner indexes it (the media store refuses a
 * row naming its file path since Android 10); name tells a video from a picture.
 */
fun updatePicture(context: Context, path: String, name: String) {
    val file = File(path)
    if (!file.exists()) return
    val mime = if (name.endsWith(".mp4", true)) "video/mp4" else "image/" + (file.extension.ifEmpty { "jpeg" })
    MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(mime), null)
}

/**
 * Shows the product detail pictures (urls separated by commas) one under another, full width.
 */
fun loadProductDetailImg(layout: LinearLayout, imgs: String) {
    layout.removeAllViews()
    imgs.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { url ->
        val imageView = ImageView(layout.context)
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        layout.addView(imageView, LinearLayout.LayoutParams(retScreenWidthPx(), LinearLayout.LayoutParams.WRAP_CONTENT))
        PUBLIC_IMAGE_LOADER.showImage(layout.context, imageView, url)
    }
}

@JvmName("loadProductDetailImgOf")
fun LinearLayout.loadProductDetailImg(imgs: String) = loadProductDetailImg(this, imgs)
