/*
 * Alerts the user to new chat messages. While the app is in the background, onNewMsg keeps a
 * running count, posts or replaces one notification under a fixed ID, and then vibrates and plays
 * a sound. reset clears both the count and the notification. The vibrate and tone methods are
 * throttled by a shared timestamp, so alerts that come close together sound only once.
 */
package com.velvevo.chat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Vibrator

import androidx.core.app.NotificationCompat

import com.hyphenate.chat.Message

/**
 * 新消息提醒：后台时发通知栏消息，前台时只震动和响铃
 */
class ChatNotifier(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // 点击通知栏时打开的意图
    private var notifierSetting: (() -> Intent)? = null
    // reset 之后收到的消息条数
    private var newMsgCount = 0
    /**
     * This is the time of the last vibration and tone, in milliseconds, read and updated only by
     * vibrateAndPlayTone.
     */
    private var lastNotifyTime = 0L

    fun setNotifierSetting(setting: () -> Intent) {
        notifierSetting = setting
    }

    /**
     * 回到前台时清除通知栏消息和计数
     */
    fun reset() {
        newMsgCount = 0
        notificationManager.cancel(ChatConstant.CHAT_NOTICE_ID)
    }

    /**
     * 后台收到消息：更新通知栏（点击打开 notifierSetting 的意图），并震动响铃
     */
    fun onNewMsg(msgs: List<Message>) {
        if (msgs.isEmpty()) return
        // The count builds up across calls until reset. For example, batches of 3 and then 2
        // messages show "收到5条新消息".
        newMsgCount += msgs.size
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ChatConstant.CHAT_CS_SERVICE_DRAWABLE)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, ChatConstant.CHAT_CS_SERVICE_BITMAP))
                .setContentTitle(ChatConstant.CHAT_CS_SERVICE_NAME)
                .setContentText("收到" + newMsgCount + "条新消息")
                .setAutoCancel(true)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with those of the latest intent.
        notifierSetting?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it(),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        // From Android O on, a notification needs its channel to exist before notify, so the
        // channel is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "客服消息", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The fixed ID makes each call replace the earlier notification instead of adding another.
        notificationManager.notify(ChatConstant.CHAT_NOTICE_ID, builder.build())
        vibrateAndPlayTone(msgs)
    }

    fun vibrateAndPlayTone(msgs: List<Message>) {
        // Only the last message of the batch is used for the alert.
        if (msgs.isNotEmpty()) vibrateAndPlayTone(msgs[msgs.size - 1])
    }

    /**
     * 震动并播放系统通知音；一秒内只提醒一次，连续到达的消息不重复响
     */
    fun vibrateAndPlayTone(msg: Message) {
        val now = System.currentTimeMillis()
        // The timestamp is updated only when an alert plays. For example, calls at 0 ms and 600 ms
        // give one alert, and a call at 1200 ms alerts again.
        if (now - lastNotifyTime < 1000) return
        lastNotifyTime = now
        vibrate(msg)
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }

    /**
     * 当前会话收到消息时只震动
     */
    fun vibrate(msg: Message) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.vibrate(longArrayOf(0, 180, 80, 120), -1)
    }

    companion object {
        private const val CHANNEL_ID = "chat_message"
    }
}
