package com.velvevo.pub

/**
 * The kind of file a download is.
 */
enum class DownloadFileType {
    DOWNLOAD_FILE_IMAGE,
    DOWNLOAD_FILE_VIDEO,
    DOWNLOAD_FILE_OTHER
}
