/*
 * Decides whether to prompt about disabled notifications, and limits how often the prompt appears
 * with a timestamp kept in shared preferences under SP_CHECK_NOTIFICATION. The dialog's close
 * button stores the current time, which starts a seven-day quiet window. Its open button calls
 * jumpSystemNotificationSetting, which resets the timestamp to 0 and opens the system settings.
 */
package com.erp.ccb.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.velvevo.pub.util.LogUtil_e
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.getSharedPreLong
import com.velvevo.pub.util.putSharedPreLong
import com.velvevo.pub.util.showToast
import com.erp.ccb.util.createHintDialog
import com.belteno.ccb.R
import java.util.Date

/**
 * 通知管理辅助
 */
const val SP_CHECK_NOTIFICATION = "sp_check_notification"
const val REQUEST_CODE_NOTIFICATION_SETTING = 100
/**
 * Returns true when notifications are enabled, or while they are disabled if fewer than seven days
 * have passed since the dialog was closed; otherwise false. With a stored 0 or an expired window,
 * the dialog appears only for an Activity with flag true.
 */
fun checkNotificationPermission(context: Context, flag: Boolean = false): Boolean {
    val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
    if (enabled) {
        return enabled
    }
    var permission = false
    //判断是否弹出过系统设置提示框
    val sp_time = getSharedPreLong(SP_CHECK_NOTIFICATION, 0)
    if (sp_time != 0.toLong()) {
        val date = Date()
        // 7*24*60*60*1000 is 604,800,000 ms, so a time stored at 1,000 becomes eligible again once
        // now reaches 604,801,000.
        if (date.time - sp_time >= 7 * 24 * 60 * 60 * 1000) {
            if (context is Activity && flag) {
                createNotificationDialog(context)
            }
        } else {
            permission = true
        }
    } else if (context is Activity && flag) {
        createNotificationDialog(context)
    }
    return permission
}

fun createNotificationDialog(activity: Activity) {
    val dialogView =
        LayoutInflater.from(activity).inflate(R.layout.dialog_notification, null)
    val dialog =
        AlertDialog.Builder(activity).setView(dialogView).create()
    // Back presses and outside touches cannot dismiss it, so only the two buttons close it.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    val open = dialogView.findViewById<TextView>(R.id.dialog_notification_open)
    if (open != null) {
        open.setOnClickListener {
            jumpSystemNotificationSetting(activity)
            dialog.dismiss()
        }
    }
    val close = dialogView.findViewById<TextView>(R.id.dialog_notification_close)
    if (close != null) {
        close.setOnClickListener {
            dialog.dismiss()
            val date = Date()
            // For the next seven days checkNotificationPermission returns true without showing the
            // dialog.
            putSharedPreLong(SP_CHECK_NOTIFICATION,date.time)
        }
    }
    dialog.show()
}

/**
 * 跳转到通知开启设置界面
 */
fun jumpSystemNotificationSetting(context: Context) {
    // 清空标志
    putSharedPreLong(SP_CHECK_NOTIFICATION,0.toLong())
    try {
        val intent = Intent()
        // Below KitKat no branch applies, so the intent is started without an action.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, PUBLIC_APPLICATION.packageName);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, PUBLIC_APPLICATION.applicationInfo.uid);
            }
            Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", PUBLIC_APPLICATION.packageName)
                intent.putExtra("app_uid", PUBLIC_APPLICATION.applicationInfo.uid)
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT -> { // 4.4
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", PUBLIC_APPLICATION.packageName, null)
            }
        }
        // From an Activity the result comes back under REQUEST_CODE_NOTIFICATION_SETTING.
        if (context is Activity) {
            context.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SETTING)
        } else {
            context.startActivity(intent)
        }
    } catch (e: Exception) {
        // Any failure to open settings is logged, and the hint is shown as a dialog on an Activity
        // or as a toast otherwise.
        LogUtil_e(e)
        if (context is Activity) {
            createHintDialog(context, null, context.getString(R.string.notification_hint))
        } else {
            showToast(R.string.notification_hint)
        }
    }
}

/**
 * checkNotificationPermission for this page; with no page (null) there is nothing to check and
 * false is returned.
 */
@JvmName("checkNotificationPermissionOf")
fun Context?.checkNotificationPermission(flag: Boolean = false): Boolean =
    this != null && checkNotificationPermission(this, flag)

/**
 * jumpSystemNotificationSetting from this page.
 */
@JvmName("jumpSystemNotificationSettingFrom")
fun Context.jumpSystemNotificationSetting() = jumpSystemNotificationSetting(this)
