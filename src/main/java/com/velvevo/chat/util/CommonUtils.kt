/*
 * Reports whether external storage is mounted, using the standard Environment check.
 */
package com.velvevo.chat.util

import android.os.Environment

object CommonUtils {

    /**
     * 外部存储（SD卡）是否已挂载，拍照图片写在这里
     */
    fun isExitsSdcard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
