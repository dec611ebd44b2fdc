/*
 * Loads a new captcha on click. It asks the presenter for a captcha, strips the PNG data-URL
 * prefix, decodes the Base64 payload into a bitmap and shows it. It then stores the returned
 * serial in the shared holder, so a later confirm sends the serial that matches the image.
 */
package com.erp.ccb.util

import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.ImageView

import com.velvevo.erp.ccb.CustomerPresenter

import java.util.Base64

import kotlin.jvm.internal.Ref

class CaptchaImageClickListener(
    private val presenter: CustomerPresenter,
    private val messageIv: Ref.ObjectRef<ImageView>,
    private val sn: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        presenter.getMsgImageCode("http://api.shop.example" + "/user/getCaptcha"
        ) { captcha, mSn ->
            val decodeString = captcha.replace("data:image/png;base64,", "")
            // java.util.Base64 needs API 26, so older devices keep the previous image and serial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val decode = Base64.getDecoder().decode(decodeString)
                val decodeByteArray = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                messageIv.element.setImageBitmap(decodeByteArray)
                sn.element = mSn
            }
        }
    }
}
