package com.erp.ccb.activity

import android.os.Bundle

import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity() {
    private lateinit var mUrl:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        changeStatusBar()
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
        if (player.isPlaying){
            player.pause()
        }
        player.releasePlayer()
    }
}
