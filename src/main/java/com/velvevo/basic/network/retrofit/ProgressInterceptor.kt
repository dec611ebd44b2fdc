/*
 * Returns each response with its body wrapped in ProgressResponseBody, handing over the listener
 * and path held in the fields as they stand when the response arrives.
 */
package com.velvevo.basic.network.retrofit

import com.velvevo.pub.NetworkProgressListener
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class ProgressInterceptor : Interceptor {

    var mListener: NetworkProgressListener? = null
    var path: String = ""

    // Wraps the response body so download progress is reported to the listener
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val response = chain!!.proceed(chain.request())
        val builder = response.newBuilder()
        val body = response.body()
        // A response with no body throws a NullPointerException here.
        builder.body(ProgressResponseBody(body!!, mListener, path))
        return builder.build()
    }
}
