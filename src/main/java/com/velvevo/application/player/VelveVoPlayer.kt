/*
 * Wraps an ExoPlayer PlayerView in a black frame with a one-line title at the top and a
 * full-screen toggle at the top right. initPlayer releases any earlier player, then builds,
 * prepares and starts a new one for the URL and attaches it to the view; releasePlayer detaches
 * and frees it. The toggle calls enterFullScreen, which saves the host Activity's requested
 * orientation and this view's layout width and height before forcing landscape and match_parent,
 * or returnOldState, which puts those saved values back. The host Activity is found by unwrapping
 * the view's context.
 */
package com.velvevo.application.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * description: 视频播放控件（ExoPlayer）：标题、播放控制条和全屏按钮。播放状态变化回调给initPlayer传入的
 * Player.EventListener
 */
class VelveVoPlayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val playerView = PlayerView(context)
    private val titleView = TextView(context)
    private val fullScreenView = TextView(context)

    private var player: SimpleExoPlayer? = null
    /**
     * The size and orientation from before full screen; only enterFullScreen writes them and
     * returnOldState reads them back.
     */
    private var oldWidth = 0
    private var oldHeight = 0
    private var oldOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * 是否全屏
     */
    var isFullScreen = false
        private set

    /**
     * 是否正在播放
     */
    val isPlaying: Boolean
        get() = player?.isPlaying ?: false

    init {
        setBackgroundColor(Color.BLACK)
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleView.isSingleLine = true
        titleView.setPadding(dp(12f), dp(8f), dp(12f), dp(8f))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))

        fullScreenView.text = "全屏"
        fullScreenView.setTextColor(Color.WHITE)
        fullScreenView.setPadding(dp(12f), dp(8f), dp(12f), dp(8f))
        fullScreenView.setOnClickListener { if (isFullScreen) returnOldState() else enterFullScreen() }
        addView(fullScreenView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    /**
     * The property's getter already has the JVM name isFullScreen, so this function needs its own
     * name for Java callers.
     */
    @JvmName("isFullScreenValue")
    fun isFullScreen(): Boolean = isFullScreen

    /**
     * 准备并开始播放
     *
     * @param url      视频地址
     * @param name     标题
     * @param listener 播放状态回调
     */
    @JvmOverloads
    fun initPlayer(url: String, name: String = "", listener: Player.EventListener? = null) {
        // Releasing first means a repeat initPlayer replaces the earlier player instead of keeping
        // two alive.
        releasePlayer()
        titleView.text = name
        val exoPlayer = SimpleExoPlayer.Builder(context).build()
        // The listener is attached only to this new player, so a later initPlayer needs it passed
        // again.
        if (listener != null) exoPlayer.addListener(listener)
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        // Playback begins by itself once the prepared media is ready.
        exoPlayer.playWhenReady = true
        playerView.player = exoPlayer
        player = exoPlayer
    }

    fun pause() {
        player?.pause()
    }

    /**
     * 停止播放并释放播放器
     */
    fun releasePlayer() {
        // The view is detached before release so it holds no reference to a released player.
        playerView.player = null
        player?.release()
        player = null
    }

    /**
     * 退出全屏，回到原来的大小和屏幕方向
     */
    fun returnOldState() {
        // Without this guard a call outside full screen would apply the saved size, which is 0 × 0
        // before any enterFullScreen.
        if (!isFullScreen) return
        isFullScreen = false
        activity()?.requestedOrientation = oldOrientation
        val params = layoutParams
        params.width = oldWidth
        params.height = oldHeight
        // Reassigning layoutParams is what triggers a new layout with the changed size.
        layoutParams = params
        fullScreenView.text = "全屏"
    }

    private fun enterFullScreen() {
        // With no host Activity nothing changes and isFullScreen stays false.
        val activity = activity() ?: return
        isFullScreen = true
        oldOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val params = layoutParams
        // The saved values are the layout params as written, so they can be MATCH_PARENT or
        // WRAP_CONTENT constants as well as pixel sizes.
        oldWidth = params.width
        oldHeight = params.height
        params.width = LayoutParams.MATCH_PARENT
        params.height = LayoutParams.MATCH_PARENT
        layoutParams = params
        fullScreenView.text = "退出全屏"
    }

    private fun activity(): Activity? {
        var c = context
        // Follows baseContext through wrapper contexts until an Activity turns up; returns null
        // when the chain ends without one.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
