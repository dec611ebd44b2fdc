package com.velvevo.basic.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.velvevo.basic.network.retrofit.ProgressInterceptor
import com.velvevo.basic.network.retrofit.RetrofitManager
import com.velvevo.pub.DownloadFileType
import com.velvevo.pub.NetworkCallback
import com.velvevo.pub.NetworkProgressListener
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_SESSION_ID
import com.velvevo.pub.util.hashByString
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Okio
import java.io.File
import java.io.IOException

/**
 * The app's HTTP calls (PUBLIC_NETWORK_MANAGER), on the shared OkHttp client. Every request
 * carries the session cookie PUBLIC_SESSION_ID (once there is one) and is tagged with its first argument, so
 * cancelSingleTag(tag) stops what that tag started. The callback hears before() at the start,
 * then parseResponse(body, headers, null, url, params, callback, HTTP code) or fail(e), then
 * after(), all on the main thread. Cancelled calls report nothing.
 */
object NetworkManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    /**
     * What a request is tagged with: its owner and, for downloads, the hash of the URL.
     */
    private class RequestTag(val owner: Any?, val key: String?)

    /**
     * Form post of params (values as text; null values are left out).
     */
    fun post(tag: Any?, url: String, params: Map<String, Any?>? = null, callback: NetworkCallback? = null) {
        val form = FormBody.Builder()
        params?.forEach { (key, value) -> if (value != null) form.add(key, value.toString()) }
        enqueue(tag, url, params, callback, Request.Builder().url(url).post(form.build()))
    }

    /**
     * Post of params as a JSON body (an empty object when params is null).
     */
    fun postJson(tag: Any?, url: String, params: Any? = null, callback: NetworkCallback? = null) {
        val json = if (params == null) "{}" else gson.toJson(params)
        enqueue(tag, url, params, callback, Request.Builder().url(url).post(RequestBody.create(JSON, json)))
    }

    /**
     * GET, with a map of params appended to the query.
     */
    fun get(tag: Any?, url: String, params: Any? = null, act: NetworkCallback? = null) {
        val builder = HttpUrl.get(url).newBuilder()
        (params as? Map<*, *>)?.forEach { (key, value) ->
            if (key != null && value != null) builder.addQueryParameter(key.toString(), value.toString())
        }
        enqueue(tag, url, params, act, Request.Builder().url(builder.build()).get())
    }

    /**
     * Saves url to path (parent folders are made, an old file is replaced). The listener hears
     * onProgress with each new percentage, then onSuccess or onFail, on the main thread. It is
     * tagged (tag, hashByString(url)).
     */
    fun downloadFile(
        tag: Any?,
        url: String,
        listener: NetworkProgressListener,
        path: String,
        type: DownloadFileType = DownloadFileType.DOWNLOAD_FILE_OTHER
    ) {
        val interceptor = ProgressInterceptor().apply {
            mListener = listener
            this.path = path
        }
        // The body logger would read the whole file before it is saved, so downloads go without it.
        val client = RetrofitManager.okHttpClient.newBuilder()
            .apply { interceptors().removeAll { it is HttpLoggingInterceptor } }
            .addNetworkInterceptor(interceptor)
            .build()
        val request = withSession(Request.Builder().url(url).get())
            .tag(RequestTag::class.java, RequestTag(tag, hashByString(url)))
            .build()
        LogUtil_d("NetworkManager", "download $type $url -> $path")
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (!call.isCanceled) mainHandler.post { listener.onFail() }
            }

            override fun onResponse(call: Call, response: Response) {
                val ok = try {
                    response.use { save(it, path) }
                } catch (e: IOException) {
                    false
                }
                if (call.isCanceled) return
                mainHandler.post { if (ok) listener.onSuccess() else listener.onFail() }
            }
        })
    }

    private fun save(response: Response, path: String): Boolean {
        val body = response.body()
        if (!response.isSuccessful || body == null) return false
        val file = File(path)
        file.parentFile?.mkdirs()
        val part = File("$path.part")
        Okio.buffer(Okio.sink(part)).use { it.writeAll(body.source()) }
        if (file.exists()) file.delete()
        return part.renameTo(file)
    }

    /**
     * Cancels the running and waiting requests of tag; with a key only the download of that URL
     * hash.
     */
    fun cancelSingleTag(tag: Any?, key: String? = null) {
        val dispatcher = RetrofitManager.okHttpClient.dispatcher()
        for (call in dispatcher.queuedCalls() + dispatcher.runningCalls()) {
            val requestTag = call.request().tag(RequestTag::class.java) ?: continue
            if (requestTag.owner === tag && (key == null || key == requestTag.key)) call.cancel()
        }
    }

    private fun enqueue(tag: Any?, url: String, params: Any?, callback: NetworkCallback?, builder: Request.Builder) {
        val request = withSession(builder)
            .tag(RequestTag::class.java, RequestTag(tag, null))
            .build()
        onMain { callback?.before() }
        RetrofitManager.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (call.isCanceled) return
                mainHandler.post {
                    callback?.fail(e)
                    callback?.after()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                val headers = response.headers().toMultimap()
                val body = try {
                    response.use { it.body()?.string() }
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                if (call.isCanceled) return
                mainHandler.post {
                    callback?.parseResponse(body, headers, null, url, params, callback, code)
                    callback?.after()
                }
            }
        })
    }

    private fun withSession(builder: Request.Builder): Request.Builder =
        if (PUBLIC_SESSION_ID.isEmpty()) builder else builder.header("Cookie", PUBLIC_SESSION_ID)

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
