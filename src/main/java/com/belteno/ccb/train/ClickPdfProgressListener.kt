/*
 * Mirrors a file download's progress onto the activity's PDF views by hiding the open label and
 * filling the progress bar, then resets them through changePDFVisible when the download succeeds
 * or fails.
 */
package com.belteno.ccb.train

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.showToast
import com.belteno.ccb.R

class ClickPdfProgressListener(val callback: ClickPdfCallback) : NetworkProgressListener {
    override fun onProgress(currentProgress: Int) {
        // Progress for a url other than the one the activity now shows is ignored, so a leftover
        // listener cannot move this bar.
        if(callback.activity.url == callback.coursewareBean.OSSFileUrl){
            if(callback.activity.findViewById<TextView>(R.id.pdf_click).visibility == View.VISIBLE){
                callback.activity.findViewById<TextView>(R.id.pdf_click).visibility = View.GONE
            }
            if(callback.activity.findViewById<ProgressBar>(R.id.pdf_progress).visibility == View.GONE){
                callback.activity.findViewById<ProgressBar>(R.id.pdf_progress).visibility = View.VISIBLE
            }
            callback.activity.findViewById<ProgressBar>(R.id.pdf_progress).progress = currentProgress
        }
    }

    override fun onSuccess() {
        callback.activity.changePDFVisible()
    }

    override fun onFail() {
        // A failure shows a toast, then restores the same tap-to-open state that success does.
        showToast("加载失败")
        callback.activity.changePDFVisible()
    }
}
