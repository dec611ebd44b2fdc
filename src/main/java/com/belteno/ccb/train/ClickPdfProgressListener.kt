package com.belteno.ccb.train

import android.view.View
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.showToast
import kotlinx.android.synthetic.main.activity_train_ad_detail.*

class ClickPdfProgressListener(private val outer: ClickPdfCallback) : NetworkProgressListener {
  override fun onProgress(currentProgress: Int) {
    // Progress is ignored unless the page still shows this bean's file URL.
    if (outer.activity.url == outer.coursewareBean.getOSSFileUrl()) {
      if (outer.activity.pdf_click.visibility == View.VISIBLE) outer.activity.pdf_click.visibility = View.GONE
      if (outer.activity.pdf_progress.visibility == View.GONE) outer.activity.pdf_progress.visibility = View.VISIBLE
      outer.activity.pdf_progress.progress = currentProgress
    }
  }

  override fun onSuccess() {
    // Success and failure both restore the tappable PDF views and hide the bar.
    outer.activity.changePDFVisible()
  }

  override fun onFail() {
    showToast("加载失败")
    outer.activity.changePDFVisible()
  }
}
