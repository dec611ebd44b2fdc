/*
 * Screen explaining two ways to follow an official account: copy its name, or save a QR code to
 * the gallery and scan it inside WeChat. onCreate shows the QR image and makes a tap download it
 * once into the public download folder, under a file name hashed from the URL. It then builds
 * styled text for both methods and watches touches on the first text, copying the account name
 * when the tap lands on its copy icon. A final button opens WeChat.
 */
package com.erp.ccb.activity.mine

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.velvevo.pub.DownloadFileType
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.hashByString
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.openWX
import com.erp.ccb.util.updatePicture
import com.erp.ccb.view.CustomImageSpan
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_wx_notice.*
import java.io.File

class WXNoticeActivity : BaseActivity() {
    /**
     * The hash of this URL names the local file, so changing the URL also changes which file
     * counts as already saved.
     */
    val mImgUrl = "https://cdn.vendor.example/qrcode/account.png"
    private val mWeChatOfficialAccount = "示例商城"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_notice)
        toolbarStyle(0, null, null, null, null, false, false, 0, "", false, R.color.color_ff6964)
        changeStatusBar(Color.parseColor("#FF6964"))
        toolbar_back.setImageResource(R.drawable.toolbar_white_back)

        PUBLIC_IMAGE_LOADER.showImage(this, iv_code, mImgUrl)
        iv_code.setOnClickListener {
            // A download starts only when no file with this hashed name exists; an existing file
            // is treated as already saved and only triggers a toast.
            val pictureName = "${mImgUrl.hashByString()}.png"
            val fileName = "$PUBLIC_DOWNLOAD_PATH$pictureName"
            val checkFile = File(fileName)
            if (checkFile.exists()) {
                showToast("二维码图片已保存到相册")
            } else {
                showToast("二维码图片下载中")
                PUBLIC_NETWORK_MANAGER.downloadFile(this@WXNoticeActivity, mImgUrl, object : NetworkProgressListener {
                    override fun onFail() {
                        showToast("二维码图片保存失败")
                    }

                    override fun onSuccess() {
                        // Registers the downloaded file with the gallery before the success toast.
                        updatePicture(this@WXNoticeActivity, fileName, pictureName)
                        showToast("二维码图片已保存到相册")
                    }

                    override fun onProgress(currentProgress: Int) {
                    }
                },
                        fileName,
                        DownloadFileType.DOWNLOAD_FILE_IMAGE
                )
            }

        }

        //方法1
        val spannableColor = ForegroundColorSpan(Color.parseColor("#333333"))
        // The character "0" at index 4 is a placeholder that the icon span over [4,5) draws on, so
        // the copy icon appears just before the quoted name.
        val span = SpannableString("方法1：0 “$mWeChatOfficialAccount”，再点击下面的“打开微信”，在微信中搜索并关注。")
        val icon = CustomImageSpan(this, R.drawable.icon_copy, 2)
        // Colors the first three characters, the method label.
        span.setSpan(spannableColor, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        span.setSpan(icon, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_fun_1.text = span

        tv_fun_1.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val widget = v as TextView
                val text = widget.text
                val stext = Spannable.Factory.getInstance().newSpannable(text)
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    var x = event.x
                    var y = event.y
                    // Converts the touch point to layout coordinates by removing padding and
                    // adding scroll offset, so the line and character offsets below match the text
                    // under the finger.
                    x -= widget.getTotalPaddingLeft()
                    y -= widget.getTotalPaddingTop()

                    x += widget.getScrollX()
                    y += widget.getScrollY()

                    val layout = widget.getLayout()
                    val line = layout.getLineForVertical(y.toInt())
                    val off = layout.getOffsetForHorizontal(line, x)
                    val link = stext.getSpans(off, off, CustomImageSpan::class.java)
                    // Only offset 4 carries the icon span, so only a press on the icon copies the
                    // account name.
                    if (link.size == 1) {
                        clipboardUtil(mWeChatOfficialAccount)
                    }
                }
                // Returning false leaves the event to the TextView's own handling.
                return false
            }
        })

        //方法2
        val span2 = SpannableString("方法2：点击上方“二维码”，把二维码保存到相册。然后点击下面的“打开微信”，在微信中点击右上角“扫一扫”，再点击相册选取二维码，进行识别即可关注。")
        // Gives the second method's label the same color as the first, reusing the one span
        // object.
        span2.setSpan(spannableColor, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_fun_2.text = span2

        tv_open_wx.setOnClickListener {
            openWX()
        }

    }
}
