/*
 * Shows a training courseware item above a two-tab pager, holding an introduction fragment and a
 * related-courseware fragment, and records viewing time. onCreate reads the parent and courseware
 * values from the intent. doTimeTask attaches the TrainPresenter, builds the tabs and requests the
 * detail. trainCoursewareDetailSuccess switches between the video player and the PDF controls,
 * then hands the bean to both fragments. loadData reuses the screen for another courseware: it
 * stops the player, asks the presenter to cancel the current PDF download and clears the timing
 * strings before requesting again. beginTime and endTime bracket each playback or reading span
 * sent through uploadRecordLog.
 */
package com.erp.ccb.activity.mine.train

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvevo.application.pdf.VelveVoPDFActivity
import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkPermissionDialog
import com.google.android.exoplayer2.Player
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_train_content.*

const val BUNDLE_TDA_COURSEWARE_TYPE = "courseware_type"

/**
 * Can be reloaded in place through loadData, so its fields always describe the most recently
 * loaded courseware.
 */
class TrainDetailActivity : BaseActivity(), TrainView {

    // 点击查询的的相关课程
    private lateinit var url: String
    /**
     * Starts as the intent's "courseCategoryId" and is replaced by the bean's coursewareId on each
     * successful load.
     */
    private lateinit var coursewareId: String
    private lateinit var coursewareName: String

    /**
     * Created once with the activity and refilled by trainCoursewareDetailSuccess on every load.
     */
    private val tcResumeFragment = TCResumeFragment()
    private val tcCoursewareFragment = TCCoursewareFragment()

    // 获取上个页面传递过来的参数
    private lateinit var parentId: String
    /**
     * Read from the "grandParentName" extra and passed to the introduction fragment.
     */
    private lateinit var parentName: String
    /**
     * Passed unchanged to the related-courseware fragment.
     */
    private lateinit var place: String
    /**
     * "1" means PDF and "0" video; it is first taken from the intent and later re-derived from the
     * file URL.
     */
    private lateinit var type: String

    private val trainPresenter = TrainPresenter()
    /**
     * An empty beginTime means no playback span is open; loadData and the player listener rely on
     * that.
     */
    lateinit var beginTime: String
    lateinit var endTime: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.black)
        }

        setContentView(R.layout.activity_train_content)

        // Each !! makes the activity fail if the extra is missing, so every caller must supply all
        // six.
        parentId = intent.getStringExtra("parentId")!!
        parentName = intent.getStringExtra("grandParentName")!!
        coursewareId = intent.getStringExtra("courseCategoryId")!!
        coursewareName = intent.getStringExtra("name")!!
        place = intent.getStringExtra("place")!!
        type = intent.getStringExtra("courseware_type")!!
        // 0课件 ，1.pdf
        when (type) {
            "1" -> {
                // The PDF controls show before the detail arrives; other types keep the layout's
                // defaults.
                pdf_icon.visibility = View.VISIBLE
                pdf_click.visibility = View.VISIBLE
            }
        }
    }

    override fun doTimeTask() {

        trainPresenter.attachView(this)

        // Titles line up by index with the fragments list.
        val tabTitle = arrayListOf("简介", "相关课件")
        val fragments = arrayListOf<Fragment>(tcResumeFragment, tcCoursewareFragment)

        viewPager.initViewPager(supportFragmentManager, fragments, tabTitle)
        // 默认page
        viewPager.viewPager.currentItem = 0
        // initTabLayout
        val layoutParams = viewPager.tabLayout.layoutParams

        // Fixes the tab strip at 50dp.
        layoutParams.height = dip2px(50f)
        viewPager.tabLayout.layoutParams = layoutParams
        // The first tab starts at 20sp as the selected one and the second at 15sp; the listener
        // keeps that pairing when the selection changes.
        var tab = viewPager.tabLayout.getTabAt(0)
        if (null != tab) {
            val textView = TextView(this)
            textView.textSize = 20f
            textView.setTextColor(resources.getColor(R.color.tv_text_3))
            textView.text = tab.text
            textView.gravity = Gravity.CENTER
            tab.customView = textView
        }
        tab = viewPager.tabLayout.getTabAt(1)
        if (null != tab) {
            val textView = TextView(this)
            textView.textSize = 15f
            textView.setTextColor(resources.getColor(R.color.tv_text_3))
            textView.text = tab.text
            textView.gravity = Gravity.CENTER
            tab.customView = textView
        }
        viewPager.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

                // The cast expects the TextView custom view set above on each tab.
                val textView = tab?.customView as TextView
                // 修改tab选项卡字体大小
                textView.textSize = 15f
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                val textView = tab?.customView as TextView
                // 修改tab选项卡字体大小
                textView.textSize = 20f
            }
        })
        // 修改指示器颜色
        viewPager.tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#2599f3"))


        // The first request uses the intent's parentId and courseCategoryId.
        trainPresenter.trainCoursewareDetail("http://api.training.example/tcPlay/playCourse/", parentId, coursewareId)

    }


    override fun onPause() {
        super.onPause()
        if (playerView.visibility == View.VISIBLE) {
            playerView.pause()
        }
    }

    /**
     * Clears the state of the current item before asking for another courseware under the same
     * parentId.
     */
    fun loadData(coursewareId: String) {
        if (playerView.visibility == View.VISIBLE) {
            playerView.pause()
            playerView.releasePlayer()
        }
        // A visible PDF control means the current item is a PDF, so its download by url is
        // cancelled.
        if (pdf_click.visibility == View.VISIBLE || pdf_icon.visibility == View.VISIBLE || pdf_progress.visibility == View.VISIBLE) {
            trainPresenter.cancelDownloading(url)
        }
        // Clearing both strings makes the next play start a new span and keeps an old begin time
        // from being uploaded.
        beginTime = ""
        endTime = ""
        trainPresenter.trainCoursewareDetail("http://api.training.example/tcPlay/playCourse/", parentId, coursewareId)
    }

    override fun trainCoursewareDetailSuccess(coursewareBean: CoursewareBean) {
        // For example, ".../a.pdf" gives "1" and ".../a.mp4" gives "0"; the match is
        // case-sensitive, so ".PDF" gives "0".
        type = when (coursewareBean.OSSFileUrl.endsWith(".pdf")) {
            true -> "1"
            false -> "0"
        }
        url = coursewareBean.OSSFileUrl
        coursewareId = coursewareBean.coursewareId
        coursewareName = coursewareBean.coursewareName

        when (type) {
            "0" -> {
                playerView.visibility = View.VISIBLE
                changePDFGone()
                playerView.initPlayer(url, coursewareName, object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        super.onPlayerStateChanged(playWhenReady, playbackState)
                        // beginTime is set only when empty, so repeated play callbacks keep the
                        // first start. For example, play at 10:00, a buffering callback still
                        // playing, then pause at 10:05: one record from 10:00 to 10:05 is uploaded
                        // and beginTime is cleared for the next play.
                        if(playWhenReady){
                            if (!this@TrainDetailActivity::beginTime.isInitialized || beginTime.isEmpty()) {
                                beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
                            }
                        }
                        else if (this@TrainDetailActivity::beginTime.isInitialized && beginTime.isNotEmpty()){
                            endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
                            trainPresenter.uploadRecordLog("http://api.training.example/tcPlay/recordLog/", coursewareId, beginTime, endTime)
                            beginTime = ""
                        }
                    }
                })
            }
            else -> {
                // INVISIBLE, so onPause, loadData, onDestroy and clickBack skip the player in PDF
                // mode.
                playerView.visibility = View.INVISIBLE
                changePDFVisible()
                // Both controls capture this load's bean, so a tap downloads the file of the item
                // shown at that time.
                pdf_click.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        checkMyPermission(coursewareBean)
                    }
                })
                pdf_icon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        checkMyPermission(coursewareBean)
                    }
                })
            }
        }
        // Both fragments are refreshed with every loaded bean, including loads from loadData.
        tcResumeFragment.initResume(parentName, coursewareName, coursewareBean)
        tcCoursewareFragment.initCourseware(coursewareId, place, coursewareBean.relatedCourseList)
    }

    /**
     * Shows the storage explanation through checkPermissionDialog with clickPdf as the lambda;
     * clickPdf runs a second checkPermission before downloading.
     */
    private fun checkMyPermission(coursewareBean: CoursewareBean) {
        val tip = "打开浏览pdf文件，要将文件缓存到本地，需要开启您的存储权限。"
        checkPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, tip, {
            clickPdf(coursewareBean)
        })
    }

    private fun clickPdf(coursewareBean: CoursewareBean) {

        checkPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
            override fun onGranted() {
                super.onGranted()
                trainPresenter.trainDownloadPdf(
                    url,
                    coursewareName,
                    coursewareId,
                    coursewareBean.makeDate,
                    coursewareBean.fileSize,
                    object : NetworkProgressListener {
                        override fun onProgress(currentProgress: Int) {
                            // After loadData switches items, url holds the new file's URL.
                            // Progress still arriving for an older bean fails this test, so the
                            // bar is left alone.
                            if (url == coursewareBean.OSSFileUrl) {
                                if (pdf_click.visibility == View.VISIBLE) {
                                    pdf_click.visibility = View.GONE
                                }
                                if (pdf_progress.visibility == View.GONE) {
                                    pdf_progress.visibility = View.VISIBLE
                                }
                                pdf_progress.progress = currentProgress
                            }
                        }

                        // Restores the button; opening the file is left to
                        // trainDownloadPdfSuccess.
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

    /**
     * Resetting progress to 0 lets the next download start from an empty bar.
     */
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

    /**
     * Starts the reading span that onActivityResult closes when the viewer returns.
     */
    override fun trainDownloadPdfSuccess(path: String) {
        beginTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
        val bundle = Bundle()
        bundle.putString("pdf_file", path)
        jumpNewPageForResult(this, VelveVoPDFActivity::class.java, bundle)
    }

    override fun clickBack() {
        // In full screen, back first leaves full screen instead of closing the page.
        if (playerView.visibility == View.VISIBLE && playerView.isFullScreen) {
            playerView.returnOldState()
        } else {
            super.clickBack()
        }
    }


    /**
     * The player is released only in video mode; the presenter is always detached.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (playerView.visibility == View.VISIBLE) {
            playerView.pause()
            playerView.releasePlayer()
        }
        trainPresenter.detachView()
    }

    /**
     * Runs for any returning activity, whatever requestCode or resultCode, stamping endTime and
     * uploading the span since beginTime.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        endTime = getCurrentDate("yyyy-MM-dd HH:mm:ss")
        trainPresenter.uploadRecordLog("http://api.training.example/tcPlay/recordLog/", coursewareId, beginTime, endTime)
    }
}
