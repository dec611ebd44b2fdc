package com.belteno.ccb.train

import android.view.View
import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.showToast

/**
 * The page showing a PDF courseware entry (TrainDetailActivity or TrainADDetailActivity), as seen by
 * ClickPdfCallback and ClickPdfProgressListener.
 */
abstract class PdfCoursewarePage {
    /** The page's current courseware URL. */
    abstract val url: String
    abstract val trainPresenter: TrainPresenter
    abstract fun <T : View> findViewById(id: Int): T
    /** Restores the tappable PDF entry and hides the progress bar. */
    abstract fun changePDFVisible()
}

/**
 * Once storage permission is granted, downloads the courseware's PDF through the page's presenter;
 * the presenter then calls trainDownloadPdfSuccess with the file path and the progress is drawn by
 * ClickPdfProgressListener.
 */
class ClickPdfCallback(val activity: PdfCoursewarePage, val coursewareBean: CoursewareBean) : PermissionCallback() {

    constructor(page: TrainDetailActivity, coursewareBean: CoursewareBean) : this(object : PdfCoursewarePage() {
        override val url: String get() = page.url
        override val trainPresenter: TrainPresenter get() = page.trainPresenter
        override fun <T : View> findViewById(id: Int): T = page.findViewById(id)
        override fun changePDFVisible() = page.changePDFVisible()
    }, coursewareBean)

    constructor(page: TrainADDetailActivity, coursewareBean: CoursewareBean) : this(object : PdfCoursewarePage() {
        override val url: String get() = page.url
        override val trainPresenter: TrainPresenter get() = page.trainPresenter
        override fun <T : View> findViewById(id: Int): T = page.findViewById(id)
        override fun changePDFVisible() = page.changePDFVisible()
    }, coursewareBean)

    override fun onGranted() {
        super.onGranted()
        activity.trainPresenter.trainDownloadPdf(
            coursewareBean.OSSFileUrl,
            coursewareBean.coursewareName,
            coursewareBean.coursewareId,
            coursewareBean.makeDate,
            coursewareBean.fileSize,
            ClickPdfProgressListener(this)
        )
    }

    override fun onDenied(result: Int) {
        super.onDenied(result)
        showToast("未授予存储权限")
    }
}
