package com.velvevo.pub

/**
 * Download progress, called on the main thread. onProgress gets the percentage (0..100).
 */
interface NetworkProgressListener {

    fun onProgress(currentProgress: Int)

    fun onSuccess() {}

    fun onFail() {}
}
