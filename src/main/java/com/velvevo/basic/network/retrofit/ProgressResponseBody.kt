/*
 * Wraps a response body so that reading it also reports progress. A lazily built forwarding source
 * counts the bytes passed through, turns them into a whole percentage of contentLength, and posts
 * each change to the listener on the main thread.
 */
package com.velvevo.basic.network.retrofit

import android.os.Handler
import android.os.Looper
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.LogUtil_d
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * A response body that tells the listener, on the main thread, each new whole percentage of it
 * read. With an unknown length no progress is reported.
 */
class ProgressResponseBody(
    private val body: ResponseBody,
    private val listener: NetworkProgressListener?,
    private val path: String
) : ResponseBody() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The source is lazy, so it is built once and every source() call returns the same one, which
     * keeps the byte count going across reads.
     */
    private val source: BufferedSource by lazy {
        Okio.buffer(object : ForwardingSource(body.source()) {
            var read = 0L
            var lastPercent = -1

            override fun read(sink: Buffer, byteCount: Long): Long {
                val count = super.read(sink, byteCount)
                // A count of -1 means end of stream and adds nothing, so the percentage stays the
                // same and is not posted again.
                if (count != -1L) read += count
                val total = contentLength()
                // An unknown length (-1) or a zero length skips reporting.
                if (total > 0) {
                    // For example, 512 of 2048 bytes read gives 25.
                    val percent = (read * 100 / total).toInt()
                    if (percent != lastPercent) {
                        lastPercent = percent
                        if (percent == 100) LogUtil_d("ProgressResponseBody", "$path: $total bytes read")
                        listener?.let { mainHandler.post { it.onProgress(percent) } }
                    }
                }
                return count
            }
        })
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
