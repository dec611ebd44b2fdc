/*
 * Signs and sends an image file to OSS with one HTTP PUT, reading the account settings from shared
 * preferences on each call. uploadOssImage builds a random object key, signs the request with
 * HMAC-SHA1 and enqueues it on uploadClient. While OkHttp writes the request, ProgressBody streams
 * the file and posts percentages. Callbacks after the request is enqueued go through mainHandler;
 * the early failure for missing settings runs on the caller's thread. On success the image address
 * is the configured upload URL, or endpoint and bucket when that is empty, plus the key.
 */
package com.velvevo.oss

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.velvevo.basic.network.retrofit.RetrofitManager
import com.velvevo.erp.ccb.SP_OSS_ACCESS_KEY_ID
import com.velvevo.erp.ccb.SP_OSS_ACCESS_KEY_SECRET
import com.velvevo.erp.ccb.SP_OSS_BUCKET_NAME
import com.velvevo.erp.ccb.SP_OSS_END_POINT
import com.velvevo.erp.ccb.SP_OSS_UPLOAD_URL
import com.velvevo.pub.util.getSharedPreString
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * OkHttp runs enqueue callbacks and writeTo on its own threads, so the caller's callbacks are
 * posted to the main looper through this handler.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * The app's shared client (so the upload follows the same host setting as the API) less its body
 * logger, which would read the file a second time.
 */
private val uploadClient: OkHttpClient by lazy {
    val builder = RetrofitManager.okHttpClient.newBuilder()
    builder.interceptors().removeAll { it is HttpLoggingInterceptor }
    builder.build()
}

/**
 * 上传图片到OSS：用选择门店时下发的OSS账号（accessKeyId、accessKeySecret、endpoint、bucketName）把文件PUT到
 * endpoint/bucketName/dir+文件名，成功后回调图片地址ossImgUrl + dir + 文件名。回调都在主线程。
 *
 * @param file    要上传的图片
 * @param dir     OSS上的目录，如"customer/"
 * @param failure 上传失败时回调原因
 */
fun uploadOssImage(file: File, dir: String, callback: ImgUploadCallback, failure: (String) -> Unit = {}) {
    val accessKeyId = getSharedPreString(SP_OSS_ACCESS_KEY_ID, "")
    val accessKeySecret = getSharedPreString(SP_OSS_ACCESS_KEY_SECRET, "")
    var endpoint = getSharedPreString(SP_OSS_END_POINT, "").trimEnd('/')
    val bucket = getSharedPreString(SP_OSS_BUCKET_NAME, "")
    // A missing endpoint or bucket, or a path that is not a regular file, fails at once on the
    // calling thread, before anything is signed or sent.
    if (endpoint.isEmpty() || bucket.isEmpty() || !file.isFile) {
        failure("图片上传失败")
        return
    }
    if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) endpoint = "https://$endpoint"

    // "customer" becomes "customer/" and "customer/" stays as it is; an empty dir stays empty, so
    // the key sits at the bucket root.
    val folder = if (dir.isEmpty() || dir.endsWith("/")) dir else "$dir/"
    val extension = file.extension.ifEmpty { "jpg" }
    // The dashless UUID gives 32 hex characters, so a key looks like "customer/" + 32 hex chars +
    // ".png". Each call makes a new key, so uploading the same file twice stores two objects.
    val key = folder + UUID.randomUUID().toString().replace("-", "") + "." + extension
    // Only "png" (any case) maps to image/png; "webp", "gif" and the "jpg" default are all sent as
    // image/jpeg. The same text is signed and used as the body's media type, so the server's check
    // sees matching values.
    val contentType = if (extension.equals("png", true)) "image/png" else "image/jpeg"

    // Locale.US and GMT keep the day and month names English and the time zone fixed whatever the
    // device settings are. The same text goes into the Date header and into the signed string.
    val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }.format(Date())
    // OSS header signature: HMAC-SHA1 over verb, Content-MD5 (none), Content-Type, Date and /bucket/key.
    val stringToSign = "PUT\n\n$contentType\n$date\n/$bucket/$key"
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(accessKeySecret.toByteArray(), "HmacSHA1"))
    // NO_WRAP keeps the Base64 on one line; a line break inside it would break the Authorization
    // header.
    val signature = Base64.encodeToString(mac.doFinal(stringToSign.toByteArray()), Base64.NO_WRAP)

    val request = Request.Builder()
            .url("$endpoint/$bucket/$key")
            .header("Date", date)
            .header("Authorization", "OSS $accessKeyId:$signature")
            .put(ProgressBody(file, MediaType.parse(contentType), callback))
            .build()
    uploadClient.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mainHandler.post { failure("图片上传失败") }
        }

        override fun onResponse(call: Call, response: Response) {
            // The status is read before close; the body is not needed, and closing it releases the
            // connection.
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                mainHandler.post { failure("图片上传失败") }
                return
            }
            var urlPrefix = getSharedPreString(SP_OSS_UPLOAD_URL, "")
            // With no upload URL, the image address equals the PUT address: endpoint/bucket/key.
            if (urlPrefix.isEmpty()) urlPrefix = "$endpoint/$bucket/"
            if (!urlPrefix.endsWith("/")) urlPrefix += "/"
            val imageUrl = urlPrefix + key
            mainHandler.post { callback.onUploadSuccess(imageUrl) }
        }
    })
}

/**
 * The file as the request body, reporting how much of it has been written.
 */
private class ProgressBody(private val file: File, private val contentType: MediaType?,
                           private val callback: ImgUploadCallback) : RequestBody() {

    override fun contentType(): MediaType? = contentType

    /**
     * The known length lets OkHttp send Content-Length, and writeTo uses it as the total for the
     * percentage.
     */
    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        Okio.source(file).use { source ->
            while (true) {
                // Each pass moves at most 8192 bytes into the sink and flushes them, so progress
                // follows bytes handed to the connection. A 20000-byte file reports 40.96, 81.92
                // and 100.0.
                val read = source.read(sink.buffer(), 8192)
                if (read == -1L) break
                written += read
                sink.flush()
                // The check on total avoids dividing by zero when the length is 0.
                val progress = if (total > 0) written * 100.0 / total else 100.0
                mainHandler.post { callback.onProgressCallback(progress) }
            }
        }
    }
}
