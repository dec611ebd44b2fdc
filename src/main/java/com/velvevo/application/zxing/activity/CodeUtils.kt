/*
 * Decodes QR codes and barcodes from an image file with ZXing and reports the outcome through
 * AnalyzeCallback, and holds a flash on/off flag. analyzeBitmap reads the image's bounds first,
 * picks a sample size, decodes the bitmap and hands it to decode, which turns the pixels into a
 * luminance source and runs MultiFormatReader with fixed hints. The callback runs on the calling
 * thread before analyzeBitmap returns.
 */
package com.velvevo.application.zxing.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * description: 扫码工具：解析图片中的二维码/条形码，开关闪光灯
 */
object CodeUtils {

    interface AnalyzeCallback {
        fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?)

        fun onAnalyzeFailed()
    }

    /**
     * 闪光灯是否打开。There is no camera behind the scan screen's preview here, so this only records the request.
     */
    @Volatile
    var isLightOn = false
        private set

    /**
     * Limits decoding to the listed formats, asks ZXing for a slower, more thorough search, and
     * reads byte content as UTF-8.
     */
    private val HINTS = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF),
            DecodeHintType.TRY_HARDER to true,
            DecodeHintType.CHARACTER_SET to "UTF-8")

    /**
     * 打开或关闭闪光灯
     */
    fun isLightEnable(isEnable: Boolean) {
        isLightOn = isEnable
    }

    /**
     * 解析图片文件中的二维码/条形码，结果回调给analyzeCallback
     */
    fun analyzeBitmap(path: String, analyzeCallback: AnalyzeCallback) {
        // Large photos are scaled down to about 800 px on their longer side before decoding.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val longer = maxOf(options.outWidth, options.outHeight)
        // Integer division: a 3000 px longer side gives 3 (about 1000 px), while 1500 px gives 1,
        // so images up to 1599 px stay full size; BitmapFactory may round the factor down to a
        // power of two.
        options.inSampleSize = if (longer > 800) longer / 800 else 1
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(path, options)
        // A missing, unreadable or non-image file decodes to null and is reported as a failure.
        if (bitmap == null) {
            analyzeCallback.onAnalyzeFailed()
            return
        }
        val result = decode(bitmap)
        if (result != null) {
            analyzeCallback.onAnalyzeSuccess(bitmap, result)
        } else {
            analyzeCallback.onAnalyzeFailed()
        }
    }

    /**
     * The text of the first code found in the bitmap, or null.
     */
    private fun decode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        // One ARGB int per pixel, so this array takes width × height × 4 bytes beside the bitmap
        // itself.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        return try {
            // Any decoding exception, including ZXing's NotFoundException when no code is present,
            // turns into null.
            MultiFormatReader().decode(binaryBitmap, HINTS).text
        } catch (e: Exception) {
            null
        }
    }
}
