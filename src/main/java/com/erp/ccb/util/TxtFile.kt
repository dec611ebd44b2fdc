package com.erp.ccb.util

import android.app.Activity
import android.content.Context
import com.velvevo.pub.util.PUBLIC_APPLICATION
import java.io.File

/**
 * Writes content to the app's private file name, after what is there when append is true.
 */
fun writeTxtFile(content: String, name: String, append: Boolean) {
    PUBLIC_APPLICATION.openFileOutput(name, if (append) Context.MODE_APPEND else Context.MODE_PRIVATE).use {
        it.write(content.toByteArray())
    }
}

/**
 * The text of the app's private file name, or null when there is no such file.
 */
fun readTxtFile(name: String): String? {
    val file = File(PUBLIC_APPLICATION.filesDir, name)
    return if (file.exists()) file.readText() else null
}

/**
 * Deletes the app's private file pathOrName, or, with a name, the file name in the folder
 * pathOrName.
 */
fun deleteFile(pathOrName: String, name: String? = null) {
    if (name == null) PUBLIC_APPLICATION.deleteFile(pathOrName) else File(pathOrName, name).delete()
}

/**
 * Opens a downloaded document (pdf, office, image...) in an app that views its type.
 */
fun openTbsFile(activity: Activity, openPath: String) {
    FileUtil.openFile(activity, File(openPath))
}
