/*
 * Shows one courseware: after trainCoursewareDetailSuccess receives its details, a file url ending
 * in ".pdf" gets the PDF open views, and any other url plays in playerView. Study time is uploaded
 * through trainPresenter as begin and end timestamps. For video, each play span is uploaded. For a
 * PDF, the span runs from the moment the downloaded file opens until a result returns. The
 * presenter is attached in doTimeTask and detached in onDestroy.
 */
package com.belteno.ccb.train

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.velvevo.application.pdf.VelveVoPDFActivity
import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_train_ad_detail.*

class TrainADDetailActivity : BaseActivity(), TrainView {
  // ClickPdfProgressListener reads this to tell whether progress still belongs to the shown file;
  // it is set only in trainCoursewareDetailSuccess, so reading it earlier throws.
  internal lateinit var url: String
  internal val trainPresenter = TrainPresenter()
  private lateinit var coursewareId: String
  private lateinit var coursewareName: String
  // "1" for a PDF courseware, "0" for a video
  private lateinit var type: String
  // Both logging paths share this stamp; the isInitialized checks skip an upload when no start was
  // ever stamped.
  lateinit var beginTime: String
  lateinit var endTime: String
  // This stays true from the start of a play span until its upload, so repeated state changes
  // while playing stamp beginTime only once.
  private var videoPlaying = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.statusBarColor = resources.getColor(R.color.black)
    }

    setContentView(R.layout.activity_train_ad_detail)
    // doTimeTask requests details for this extra's id; trainCoursewareDetailSuccess later replaces
    // it with the id in the returned bean.
    coursewareId = intent.getStringExtra("courseCategoryId")
  }

  override fun doTimeTask() {
    trainPresenter.attachView(this)
    trainPresenter.trainCoursewareDetail("http://appapi.example/tcPlay/playCourse/", "", coursewareId)
  }


  override fun onPause() {
    super.onPause()
    if (playerView.visibility == View.VISIBLE) {
      playerView.pause()
    }
  }

  override fun trainCoursewareDetailSuccess(coursewareBean: CoursewareBean) {
    // A url ending in "a.pdf" gives "1" and the PDF views; one ending in "a.mp4" or "a.PDF" gives
    // "0", because endsWith here is case sensitive.
    type = if (coursewareBean.OSSFileUrl.endsWith(".pdf")) "1" else "0"

    url = coursewareBean.OSSFileUrl
    coursewareId = coursewareBean.coursewareId
    coursewareName = coursewareBean.coursewareName
    if (type == "0") {
      playerView.visibility = View.VISIBLE
      changePDFGone()
      playerView.initPlayer(url, coursewareName, object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
          super.onPlayerStateChanged(playWhenReady, playbackState)
          // Starting playback stamps beginTime once, and leaving playback (pause, end or stop) then
          // uploads one log from that stamp to now.
          if (playWhenReady && playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {
            if (!videoPlaying) {
              videoPlaying = true
              beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
            }
          } else if (videoPlaying) {
            videoPlaying = false
            if (::beginTime.isInitialized) {
              endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
              trainPresenter.uploadRecordLog("http://appapi.example/tcPlay/recordLog/", coursewareId, beginTime, endTime)
            }
          }
        }
      })
    } else {
      // INVISIBLE rather than GONE keeps the player's space in the layout while only the PDF views
      // are usable.
      playerView.visibility = View.INVISIBLE
      changePDFVisible()

      // The label and the icon both start the same permission check, passing this activity and the
      // bean to ClickPdfCallback.
      pdf_click.setOnClickListener { clickPdf(coursewareBean) }
      pdf_icon.setOnClickListener { clickPdf(coursewareBean) }
    }
    current_course_name.text = coursewareName
    courseware_name.text = coursewareBean.coursewareName
    courseware_type.text = coursewareBean.categoryName
    // An empty timeLength leaves courseware_time with whatever text the layout gave it.
    val timeLength = coursewareBean.timeLength.isNotEmpty()
    if (timeLength) {
      courseware_time.text = "${coursewareBean.timeLength} (分钟)"
    }
    courseware_size.text = "${coursewareBean.fileSize} (M)"
    make_date.text = coursewareBean.makeDate
    courseware_describe.text = coursewareBean.description
  }

  private fun clickPdf(coursewareBean: CoursewareBean) {
    checkPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ClickPdfCallback(this, coursewareBean))
  }


  fun changePDFVisible() {
    pdf_icon.visibility = View.VISIBLE
    pdf_click.visibility = View.VISIBLE
    pdf_progress.visibility = View.GONE
    // Zeroing the bar means the next download's progress starts from empty.
    pdf_progress.progress = 0
  }

  private fun changePDFGone() {
    pdf_icon.visibility = View.GONE
    pdf_click.visibility = View.GONE
    pdf_progress.visibility = View.GONE
    pdf_progress.progress = 0
  }

  override fun trainDownloadPdfSuccess(path: String) {
    // This stamps the start of PDF reading; onActivityResult closes the span when the viewer
    // returns.
    beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
    val bundle = Bundle()
    bundle.putString("pdf_file", path)
    jumpNewPageForResult(this, VelveVoPDFActivity::class.java, bundle)
  }


  override fun clickBack() {
    // Back first leaves full screen, and only closes the screen when the player is hidden or not
    // full screen.
    if (playerView.visibility == View.VISIBLE && playerView.isFullScreen()) {
      playerView.returnOldState()
    } else {
      super.clickBack()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Any returned result uploads a span ending now whenever beginTime has been stamped, whether
    // by opening a PDF or by video playback.
    if (::beginTime.isInitialized) {
      endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
      trainPresenter.uploadRecordLog("http://appapi.example/tcPlay/recordLog/", coursewareId, beginTime, endTime)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Only a visible player, meaning a video courseware, is paused and released.
    if (playerView.visibility == View.VISIBLE) {
      playerView.pause()
      playerView.releasePlayer()
    }
    // This pairs with attachView in doTimeTask.
    trainPresenter.detachView()
  }
}
