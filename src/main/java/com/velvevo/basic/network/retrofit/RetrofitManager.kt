package com.velvevo.basic.network.retrofit

import com.velvevo.pub.util.PUBLIC_IS_LOG
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * Holds the one OkHttp client of the app, shared by the network manager (API calls and
 * downloads) and Glide.
 */
object RetrofitManager {

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(ApiBaseInterceptor)
            .addInterceptor(HttpLoggingInterceptor(HttpLogger(PUBLIC_IS_LOG))
                .setLevel(if (PUBLIC_IS_LOG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
