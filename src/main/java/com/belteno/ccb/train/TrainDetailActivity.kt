/*
 * Drives a courseware viewing screen: once the base class calls doTimeTask, it builds two tabs and
 * asks TrainPresenter for the courseware detail, and trainCoursewareDetailSuccess then shows
 * either the video player or the PDF controls, depending on whether the file URL ends in ".pdf".
 * Video sessions are timed from the player's play and pause state changes. PDF sessions are timed
 * from the end of the download until the viewer returns. Each finished session goes out through
 * uploadRecordLog. The presenter is attached in doTimeTask before any request and detached in
 * onDestroy; beginTime, endTime, url and coursewareId are shared by all these callbacks.
 */
package com.belteno.ccb.train

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvevo.application.base.view.VelveVoTopTabViewPager
import com.velvevo.application.pdf.VelveVoPDFActivity
import com.velvevo.application.player.VelveVoPlayer
import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R

/**
 * Shows one courseware, either as a video in the player or as a PDF opened in VelveVoPDFActivity,
 * and uploads a viewing session of begin and end times to recordLog.
 */
class TrainDetailActivity : BaseActivity(), TrainView {

    private lateinit var parentId: String
    private lateinit var parentName: String
    private lateinit var type: String
    private lateinit var place: String
    /**
     * Both fragments are created once and refilled on every detail success, so loading another
     * courseware reuses them.
     */
    private val tcResumeFragment = TCResumeFragment()
    private val tcCoursewareFragment = TCCoursewareFragment()
    internal val trainPresenter = TrainPresenter()
    /**
     * An empty beginTime means no session is open; the player listener also checks isInitialized
     * because it may run before any value is set.
     */
    lateinit var beginTime: String
    lateinit var endTime: String
    /**
     * Assigned only in trainCoursewareDetailSuccess; used to start playback and to cancel a PDF
     * download in loadData.
     */
    internal lateinit var url: String
    internal lateinit var coursewareId: String
    internal lateinit var coursewareName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.statusBarColor = resources.getColor(R.color.black)
        }
        setContentView(R.layout.activity_train_content)

        // Identifiers come from the launching intent; coursewareId and coursewareName are later
        // replaced by the values the server returns.
        parentId = intent.getStringExtra("parentId")
        parentName = intent.getStringExtra("grandParentName")
        coursewareId = intent.getStringExtra("courseCategoryId")
        coursewareName = intent.getStringExtra("name")
        place = intent.getStringExtra("place")
        type = intent.getStringExtra("courseware_type")

        // Shows the PDF controls early when the caller says "1"; trainCoursewareDetailSuccess
        // recomputes type from the URL and may hide them again.
        when(type){//1-pdf 0-其他
            "1" ->{
                findViewById<ImageView>(R.id.pdf_icon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pdf_click).visibility = View.VISIBLE
            }
        }
    }

    override fun doTimeTask() {
        // Attaching first lets the presenter deliver trainCoursewareDetailSuccess to this view.
        trainPresenter.attachView(this)
        val titles = arrayListOf("简介", "相关课件")
        val fragmentList = arrayListOf<Fragment>(tcResumeFragment,tcCoursewareFragment)
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).initViewPager(supportFragmentManager,fragmentList,titles)
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem = 0
        val params = findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.layoutParams
        params.height = dip2px(50f)
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.layoutParams = params
        // Tab 0 gets 20sp text and tab 1 gets 15sp text, matching the page selected on the line
        // above.
        var tab: TabLayout.Tab? = findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(0)
        tab?.let {
            val tv = TextView(this)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
            tv.setTextColor(resources.getColor(R.color.tv_text_3))
            tv.text = it.text
            tv.gravity = Gravity.CENTER
            it.customView = tv
        }
        tab = findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(1)
        tab?.let {
            val tv = TextView(this)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f)
            tv.setTextColor(resources.getColor(R.color.tv_text_3))
            tv.text = it.text
            tv.gravity = Gravity.CENTER
            it.customView = tv
        }
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.addOnTabSelectedListener(TrainTabSelectedListener())
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#2599f3"))//设置tab指示器颜色
        // The result comes back in trainCoursewareDetailSuccess.
        trainPresenter.trainCoursewareDetail("http://api.training.example/tcPlay/playCourse/", parentId, coursewareId)
    }

    override fun onPause() {
        super.onPause()
        // Pausing only when the player is visible skips PDF coursewares, where the player is never
        // initialised.
        if(findViewById<VelveVoPlayer>(R.id.playerView).visibility == View.VISIBLE){
            findViewById<VelveVoPlayer>(R.id.playerView).pause()
        }
    }

    /**
     * Switches to another courseware in place: it stops the current video or PDF download, clears
     * the session times, then requests the new detail.
     */
    fun loadData(coursewareId:String){
        if(findViewById<VelveVoPlayer>(R.id.playerView).visibility == View.VISIBLE){
            findViewById<VelveVoPlayer>(R.id.playerView).pause()
            findViewById<VelveVoPlayer>(R.id.playerView).releasePlayer()
        }
        // Visible PDF controls or progress mean the current courseware is a PDF, so any download
        // of url is cancelled.
        if(findViewById<TextView>(R.id.pdf_click).visibility == View.VISIBLE || findViewById<ImageView>(R.id.pdf_icon).visibility == View.VISIBLE || findViewById<ProgressBar>(R.id.pdf_progress).visibility == View.VISIBLE){
            trainPresenter.cancelDownloading(url)
        }
        // Clearing beginTime keeps a pause from the released player from uploading a session with
        // the old start time.
        beginTime = ""
        endTime = ""
        trainPresenter.trainCoursewareDetail("http://api.training.example/tcPlay/playCourse/", parentId, coursewareId)
    }

    override fun trainCoursewareDetailSuccess(coursewareBean: CoursewareBean) {
        // The type is derived from the URL suffix, case-sensitively: "x/a.pdf" gives "1" and
        // "x/a.mp4" gives "0", but "x/a.PDF" also gives "0" and plays in the video player.
        type = if(coursewareBean.OSSFileUrl.endsWith(".pdf")) "1" else "0"
        url = coursewareBean.OSSFileUrl
        coursewareId = coursewareBean.coursewareId
        coursewareName = coursewareBean.coursewareName
        if(type == "0"){
            findViewById<VelveVoPlayer>(R.id.playerView).visibility = View.VISIBLE
            changePDFGone()
            findViewById<VelveVoPlayer>(R.id.playerView).initPlayer(url,coursewareName,object : Player.EventListener{
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    super.onPlayerStateChanged(playWhenReady, playbackState)
                    // Only the first play since the last upload stamps beginTime, so repeated
                    // play-ready events keep the original start.
                    if(playWhenReady){
                        if(!this@TrainDetailActivity::beginTime.isInitialized || beginTime.isEmpty()){
                            beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
                        }
                    }else{
                        // Stopping with an open session uploads one begin/end pair and resets
                        // beginTime; for example, play at 10:00:00 and pause at 10:05:00 log that
                        // pair, and a second stop event uploads nothing.
                        if(this@TrainDetailActivity::beginTime.isInitialized && beginTime.length > 0){
                            endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
                            trainPresenter.uploadRecordLog("http://api.training.example/tcPlay/recordLog/",coursewareId,beginTime,endTime)
                            beginTime = ""
                        }
                    }
                }
            })
        }else{
            // INVISIBLE rather than GONE keeps the player's layout space while the PDF controls
            // show.
            findViewById<VelveVoPlayer>(R.id.playerView).visibility = View.INVISIBLE
            changePDFVisible()
            // Both PDF controls act on the same bean captured here, so a later detail success
            // replaces the listeners along with the bean.
            findViewById<TextView>(R.id.pdf_click).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickPdf(coursewareBean)
                }
            })
            findViewById<ImageView>(R.id.pdf_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickPdf(coursewareBean)
                }
            })
        }
        // Both fragments are refreshed whichever branch ran.
        tcResumeFragment.initResume(parentName,coursewareName,coursewareBean)
        tcCoursewareFragment.initCourseware(coursewareId,place,coursewareBean.relatedCourseList)
    }

    private fun clickPdf(coursewareBean: CoursewareBean){
        // Write-storage permission is checked first, and ClickPdfCallback receives this activity
        // and the bean to act on.
        checkPermission(this,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),ClickPdfCallback(this,coursewareBean))
    }

    /**
     * Also resets the progress bar to 0, so a new download starts from an empty bar.
     */
    internal fun changePDFVisible(){
        findViewById<ImageView>(R.id.pdf_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pdf_click).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pdf_progress).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pdf_progress).progress = 0
    }

    private fun changePDFGone(){
        findViewById<ImageView>(R.id.pdf_icon).visibility = View.GONE
        findViewById<TextView>(R.id.pdf_click).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pdf_progress).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pdf_progress).progress = 0
    }

    override fun trainDownloadPdfSuccess(path: String) {
        // A PDF session starts when the download completes, not when it is clicked, so download
        // time is not counted.
        beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
        var bundle = Bundle()
        bundle.putString("pdf_file", path)
        // The viewer's return is handled in onActivityResult, which closes the session.
        jumpNewPageForResult(this,VelveVoPDFActivity::class.java,bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result, whatever its request or result code, ends a PDF session and
        // uploads it with the beginTime stamped at download success.
        endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
        trainPresenter.uploadRecordLog("http://api.training.example/tcPlay/recordLog/",coursewareId,beginTime,endTime)
    }

    override fun clickBack() {
        // Back in full-screen mode leaves full screen instead of closing the activity.
        if(findViewById<VelveVoPlayer>(R.id.playerView).visibility == View.VISIBLE && findViewById<VelveVoPlayer>(R.id.playerView).isFullScreen()){
            findViewById<VelveVoPlayer>(R.id.playerView).returnOldState()
        }else{
            super.clickBack()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The player is released only when it was shown; then the presenter is detached so no
        // later callback reaches this activity.
        if(findViewById<VelveVoPlayer>(R.id.playerView).visibility == View.VISIBLE){
            findViewById<VelveVoPlayer>(R.id.playerView).pause()
            findViewById<VelveVoPlayer>(R.id.playerView).releasePlayer()
        }
        trainPresenter.detachView()
    }
}
