package com.velvevo.basic.network.retrofit

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When the system property ccb.api.base is set (e.g. "http://127.0.0.1:18080"), every request is
 * sent to that scheme, host and port, keeping its path and query; unset, the URL goes out as
 * written.
 */
object ApiBaseInterceptor : Interceptor {

    const val PROPERTY = "ccb.api.base"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }?.let { HttpUrl.parse(it.trim()) }
            ?: return chain.proceed(request)
        val url = request.url().newBuilder()
            .scheme(base.scheme())
            .host(base.host())
            .port(base.port())
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
