/*
 * Plays one audio file at a time through a MediaPlayer kept in static fields and shared by every
 * caller. playSound creates the player lazily, or resets the existing one, before loading the new
 * file. pause and resume toggle it through the isPause flag, and either release drops it so the
 * next playSound builds a fresh one. getMediaPlayer tries to attach a subtitle controller through
 * hidden platform classes and falls back to a plain player when that fails.
 */
package com.velvevo.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Field;

public class ChatMediaManager {
    // 播放器
    private static MediaPlayer mMediaPlayer;
    // 是否暂停
    private static boolean isPause;
    //当前播放的文件路径
    private static String playFilePath;

    //播放音频
    public static void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener listener) {
        // 播放器未创建时创建，否则重置
        if (null == mMediaPlayer) {

            mMediaPlayer = getMediaPlayer(context);
            // On a playback error the shared player is reset so the next playSound can configure
            // it again; returning false makes MediaPlayer also call the completion listener.
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mMediaPlayer.reset();
                return false;
            });
        } else {
            // Reset returns the reused player to the idle state, which setDataSource requires.
            mMediaPlayer.reset();
        }
        playFilePath = filePath;
        try {
            // 设置音频流类型为音乐
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置播放结束时的监听器

            mMediaPlayer.setOnCompletionListener(listener);
            //将该播放器的音源设置成为指定文件名的音频
            mMediaPlayer.setDataSource(filePath);
            // 准备执行的命令
            mMediaPlayer.prepare();
            // 执行一个开始播放的命令
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //暂停方法
    public static void pause() {
        // 如果正在播放的话，点击之后将会暂停并且记录下暂停的状态
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    //暂停后继续播放
    public static void resume() {
        // Only a pause made through pause() is resumed; a player that finished or was never paused
        // is not restarted.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    //释放音频资源
    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    //当前播放的是指定文件时释放音频资源
    public static void release(String filePath) {
        // Releases only when the path equals the last one passed to playSound, so a caller can
        // stop its own clip without stopping another file.
        if (!TextUtils.isEmpty(playFilePath)&&!TextUtils.isEmpty(filePath)&&playFilePath.equals(filePath)) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    @SuppressLint("PrivateApi")
    private static MediaPlayer getMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        // Below API 19 the plain player is returned without the reflection step.
        if (Build.VERSION.SDK_INT < 19) {
            return mediaPlayer;
        }

        // 通过反射创建SubtitleController，为其设置Handler后作为字幕锚点设置给播放器
        try {
            Class<?> timeProviderClass = Class.forName("android.media.MediaTimeProvider");
            Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
            Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");

            Object subtitleInstance = subtitleControllerClass
                    .getConstructor(Context.class, timeProviderClass, listenerClass)
                    .newInstance(context, null, null); // 实例化

            Field field = subtitleControllerClass.getDeclaredField("mHandler"); // 得到mHandler字段

            field.setAccessible(true);
            try {
                // new Handler() binds to the calling thread's Looper; on a thread without one it
                // throws, and the outer catch then returns the plain player.
                field.set(subtitleInstance, new Handler()); // 更改mHandler值
            } catch (IllegalAccessException e) {
                return mediaPlayer;
            } finally {
                field.setAccessible(false);
            }

            mediaPlayer.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, anchorClass)
                    .invoke(mediaPlayer, subtitleInstance, null);
        } catch (Exception e) {
            // 反射失败时直接使用普通播放器
        }
        return mediaPlayer;
    }
}
