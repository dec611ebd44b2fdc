package com.velvevo.pub.util

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Environment
import android.util.Log
import com.belteno.ccb.BuildConfig
import com.velvevo.basic.network.NetworkManager
import com.velvevo.oss.R
import java.io.File

/**
 * The running application. The Application class sets it first thing in onCreate.
 */
lateinit var PUBLIC_APPLICATION: Application

/**
 * Debug builds log (LogUtil_d/LogUtil_e, HTTP log, Glide log); release builds stay quiet.
 */
var PUBLIC_IS_LOG: Boolean = BuildConfig.DEBUG

/**
 * The session cookie sent with every request, e.g. "JSESSIONID=abc"; empty before the first login.
 */
var PUBLIC_SESSION_ID: String = ""

/**
 * Where downloads go on versions before Android Q; it ends in a separator so file names are
 * appended directly.
 */
val PUBLIC_DOWNLOAD_PATH: String
    get() = Environment.getExternalStorageDirectory().absolutePath + File.separator + "ccb" + File.separator + "download" + File.separator

var PUBLIC_IMAGE_PLACEHOLDER: Int = R.drawable.pub_image_placeholder

var PUBLIC_IMAGE_ERROR: Int = R.drawable.pub_image_placeholder

/**
 * The animation-list shown by the loading dialogs.
 */
var PUBLIC_NETWORK_ANIM_RES: Int = R.drawable.pub_network_loading

val PUBLIC_NETWORK_MANAGER: NetworkManager = NetworkManager

val manufacturer: String = Build.MANUFACTURER

val model: String = Build.MODEL

val SDKVersion: String = Build.VERSION.RELEASE

private const val LOG_TAG = "velvevo"

fun LogUtil_d(tag: String, msg: String) {
    if (PUBLIC_IS_LOG) Log.d(tag, msg)
}

fun LogUtil_d(activity: Activity, msg: String) {
    LogUtil_d(activity.javaClass.simpleName, msg)
}

fun LogUtil_e(tag: String, msg: String) {
    if (PUBLIC_IS_LOG) Log.e(tag, msg)
}

fun LogUtil_e(e: Throwable) {
    if (PUBLIC_IS_LOG) Log.e(LOG_TAG, e.message, e)
}

@JvmName("LogUtil_eOf")
fun Throwable.LogUtil_e() {
    LogUtil_e(this)
}
