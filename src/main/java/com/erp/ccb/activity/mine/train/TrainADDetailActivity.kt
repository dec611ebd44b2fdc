/*
 * Shows one training courseware item whose id arrives in the intent, and records how long it is
 * watched or read. doTimeTask attaches the activity to a TrainPresenter and asks for the
 * courseware detail. trainCoursewareDetailSuccess then picks either the video player or the PDF
 * download controls from the file URL, and fills the text fields. A PDF tap passes through two
 * permission checks before the presenter downloads the file, drawing progress here, and
 * trainDownloadPdfSuccess opens the PDF viewer. Viewing spans are sent through uploadRecordLog as
 * beginTime/endTime strings when playback stops or when the viewer returns.
 */
package com.erp.ccb.activity.mine.train

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.view.View

import com.velvevo.application.pdf.VelveVoPDFActivity
import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkPermissionDialog
import com.google.android.exoplayer2.Player
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_train_ad_detail.*

class TrainADDetailActivity : BaseActivity(), TrainView {

   private lateinit var type: String
   // Starts as the intent's "courseCategoryId" and is replaced by the bean's coursewareId once the
   // detail loads, so record logs use the latter.
   private lateinit var coursewareId: String
   private lateinit var coursewareName: String
   private lateinit var url: String
   private val trainPresenter = TrainPresenter()
   // Timestamps in "yyyy-MM-dd HH:mm:ss" form, set when playback starts or when a downloaded PDF
   // is opened.
   lateinit var beginTime: String
   lateinit var endTime: String
   // Last playWhenReady value the listener acted on; it starts false, so a first "not playing"
   // callback is ignored.
   private var playing = false

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         window.statusBarColor = this.resources.getColor(R.color.black)
      }
      setContentView(R.layout.activity_train_ad_detail)

      coursewareId = intent.getStringExtra("courseCategoryId")!!
   }

   override fun doTimeTask() {
      trainPresenter.attachView(this)


      trainPresenter.trainCoursewareDetail(
          "http://app.example/tcPlay/playCourse/",
          "",
          coursewareId)

   }

   override fun onPause() {
      super.onPause()
      // Only the video mode shows the player, so in PDF mode it is left alone.
      if (playerView.visibility == View.VISIBLE) {
         playerView.pause()
      }
   }

   override fun trainCoursewareDetailSuccess(coursewareBean: CoursewareBean) {
      // "1" marks a PDF courseware, "0" a video played in the player
      type = if (coursewareBean.OSSFileUrl.endsWith(".pdf")) {
         "1"
      } else {
         "0"
      }
      url = coursewareBean.OSSFileUrl
      coursewareId = coursewareBean.coursewareId
      coursewareName = coursewareBean.coursewareName
      if (type == "0") {
         playerView.visibility = View.VISIBLE
         changePDFGone()
         playerView.initPlayer(url, coursewareName, object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
               super.onPlayerStateChanged(playWhenReady, playbackState)
               // onPlayerStateChanged also fires on playback-state changes. For example, (true,
               // BUFFERING) then (true, READY): the second call returns here, so beginTime keeps
               // the first start.
               if (playWhenReady == playing) return
               playing = playWhenReady
               if (playWhenReady) {
                  beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
               } else {
                  // Each true-to-false change of playWhenReady uploads one record covering
                  // beginTime up to now.
                  if (this@TrainADDetailActivity::beginTime.isInitialized) {
                     endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
                     trainPresenter.uploadRecordLog("http://app.example/tcPlay/recordLog/", coursewareId, beginTime, endTime)
                  }
               }
            }
         })
      } else {
         // INVISIBLE rather than VISIBLE, so onPause, onDestroy and clickBack skip the player.
         playerView.visibility = View.INVISIBLE
         changePDFVisible()
         // The text and the icon start the same permission flow for this bean.
         pdf_click.setOnClickListener {
            checkMyPermission(coursewareBean)
         }
         pdf_icon.setOnClickListener {
            checkMyPermission(coursewareBean)
         }
      }

      current_course_name.text = coursewareName
      courseware_name.text = coursewareBean.coursewareName
      courseware_type.text = coursewareBean.categoryName

      // An empty length leaves the layout's own text in place.
      if (coursewareBean.timeLength.isNotEmpty())
         courseware_time.text = "${coursewareBean.timeLength} (分钟)"

      courseware_size.text = "${coursewareBean.fileSize} (M)"
      make_date.text = coursewareBean.makeDate

      courseware_describe.text = coursewareBean.description
   }

   // Shows the storage explanation through checkPermissionDialog with clickPdf as the lambda;
   // clickPdf then runs its own checkPermission before downloading.
   private fun checkMyPermission(coursewareBean: CoursewareBean) {
      checkPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
         "打开浏览pdf文件，要将文件缓存到本地，需要开启您的存储权限。") {
         clickPdf(coursewareBean)
      }
   }

   private fun clickPdf(coursewareBean: CoursewareBean) {
      checkPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
         override fun onGranted() {
            super.onGranted()
            trainPresenter.trainDownloadPdf(url, coursewareName, coursewareId, coursewareBean.makeDate,
                coursewareBean.fileSize, object : NetworkProgressListener {
               override fun onProgress(currentProgress: Int) {
                  // Draws progress only while url still equals this bean's file URL.
                  if (url == coursewareBean.OSSFileUrl) {
                     // The first progress call swaps the button for the bar; later calls only
                     // update the value.
                     if (pdf_click.visibility == View.VISIBLE) {
                        pdf_click.visibility = View.GONE
                     }
                     if (pdf_progress.visibility == View.GONE) {
                        pdf_progress.visibility = View.VISIBLE
                     }
                     pdf_progress.progress = currentProgress
                  }

               }

               // Restores the button; opening the file is left to trainDownloadPdfSuccess.
               override fun onSuccess() {
                  changePDFVisible()
               }

               override fun onFail() {
                  showToast("加载失败")
                  changePDFVisible()
               }
            })
         }

         override fun onDenied(result: Int) {
            super.onDenied(result)
            showToast("未授予读写权限")
         }
      })

   }

   // Resetting progress to 0 lets the next download start from an empty bar.
   private fun changePDFVisible() {
      pdf_icon.visibility = View.VISIBLE
      pdf_click.visibility = View.VISIBLE
      pdf_progress.visibility = View.GONE
      pdf_progress.progress = 0
   }

   private fun changePDFGone() {
      pdf_icon.visibility = View.GONE
      pdf_click.visibility = View.GONE
      pdf_progress.visibility = View.GONE
      pdf_progress.progress = 0
   }

   // Starts the reading span; onActivityResult closes it when the viewer returns.
   override fun trainDownloadPdfSuccess(path: String) {
      beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")

      val bundle = Bundle()
      bundle.putString("pdf_file", path)
      jumpNewPageForResult(this, VelveVoPDFActivity::class.java, bundle)
   }

   // In full screen, back first leaves full screen instead of closing the page.
   override fun clickBack() {
      if (playerView.visibility == View.VISIBLE && playerView.isFullScreen()) {
         playerView.returnOldState()
      } else {
         super.clickBack()
      }
   }

   // Runs for any returning activity, whatever requestCode or resultCode, stamping endTime and
   // uploading the span since beginTime.
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
      trainPresenter.uploadRecordLog("http://app.example/tcPlay/recordLog/", coursewareId, beginTime, endTime)
   }

   // The player is released only in video mode; the presenter is always detached.
   override fun onDestroy() {
      super.onDestroy()
      if (playerView.visibility == View.VISIBLE) {
         playerView.pause()
         playerView.releasePlayer()
      }

      trainPresenter.detachView()
   }


}
