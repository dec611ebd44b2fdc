/*
 * Media store changes reach startListen's observer on the main thread, and each one makes
 * checkNewest query the changed uri for its most recently added row and, if that row passes the
 * time, keyword and repeat checks, pass its path to the listener given to setListener. startTime
 * and lastPath are shared across these callbacks: the first limits reports to images added after
 * listening began, the second drops a repeated notification for the same file. stopListen
 * unregisters the observer so that a later startListen can register a new one.
 */
package com.erp.ccb.util

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the media store while started and reports an image whose path looks like a screenshot
 * ("screenshot", "截屏", ...) and that was added within the last few seconds.
 */
class ScreenShotListenManager private constructor(private val activity: Activity) {

    interface OnScreenShotListener {
        fun onShot(imagePath: String?)
    }

    private var listener: OnScreenShotListener? = null
    private var observer: ContentObserver? = null
    private var startTime = 0L
    private var lastPath: String? = null

    fun setListener(listener: OnScreenShotListener) {
        this.listener = listener
    }

    fun startListen() {
        // A second call while registered is ignored, so startTime keeps the time of the first
        // start.
        if (observer != null) return
        startTime = System.currentTimeMillis()
        val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                checkNewest(uri ?: MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }
        }
        activity.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver)
        observer = contentObserver
    }

    fun stopListen() {
        observer?.let { activity.contentResolver.unregisterContentObserver(it) }
        observer = null
    }

    @Suppress("DEPRECATION")
    private fun checkNewest(uri: Uri) {
        try {
            activity.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED),
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc")?.use { cursor ->
                if (!cursor.moveToFirst()) return
                val path = cursor.getString(0) ?: return
                // DATE_ADDED counts seconds; multiplying by 1000 lets it be compared in
                // milliseconds with startTime and the clock.
                val added = cursor.getLong(1) * 1000
                // With MAX_AGE of 10_000, a row added 12 s ago is skipped even when listening
                // began earlier.
                if (added < startTime || System.currentTimeMillis() - added > MAX_AGE) return
                if (path == lastPath || KEYWORDS.none { path.lowercase().contains(it) }) return
                lastPath = path
                listener?.onShot(path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val MAX_AGE = 10_000L
        private val KEYWORDS = arrayOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏")

        @JvmStatic
        fun newInstance(activity: Activity) = ScreenShotListenManager(activity)
    }
}
