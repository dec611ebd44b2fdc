/*
 * Plays a video full-screen from a URL handed over in the "url" extra; the helper functions build
 * that bundle and launch the screen. The player is paused in onPause and released in onDestroy.
 */
package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_video.*

/**
 * 播放视频：url 为视频地址
 */
fun gotoVideoActivity(context: Context, url: String) {
    val bundle = Bundle()
    bundle.putString("url", url)
    jumpNewPage(context, VideoActivity::class.java, bundle)
}

/**
 * Both functions would compile to the same static method taking a Context and a String, so this
 * one needs a different JVM name.
 */
@JvmName("gotoVideoActivityFrom")
fun Context.gotoVideoActivity(url: String) = gotoVideoActivity(this, url)

class VideoActivity : BaseActivity() {
    private lateinit var mUrl:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        changeStatusBar()
        // The extra is required; without it the assertion throws before the player starts.
        mUrl = intent.getStringExtra("url")!!
        player.initPlayer(mUrl)
    }

    override fun onPause() {
        super.onPause()
        if (player.isPlaying){
            player.pause()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pausing first makes sure playback has stopped before the player is released.
        if (player.isPlaying){
            player.pause()
        }
        player.releasePlayer()
    }
}
