package com.erp.ccb.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.velvevo.erp.ccb.CustomerPresenter

/**
 * Fetches a new image captcha (the same getCaptcha endpoint Register2Activity uses) and hands the
 * decoded picture with its sn to success. The server sends the image as a "data:image/png;base64,"
 * URI; an image that cannot be decoded gives no call.
 */
fun CustomerPresenter.getImageCaptcha(success: (Bitmap, String) -> Unit) {
    getMsgImageCode("https://appapi.shop.example/user/getCaptcha") { png, sn ->
        val bytes = try {
            Base64.decode(png.replace("data:image/png;base64,", ""), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return@getMsgImageCode
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@getMsgImageCode
        success(bitmap, sn)
    }
}
