/*
 * Glide library module that routes Glide's HTTP URL loading through OkHttp. It prefers the client
 * held by RetrofitManager so that image requests share that client's configuration.
 */
package com.velvevo.basic.image.glide.http

import android.content.Context

import com.velvevo.basic.network.retrofit.RetrofitManager
import com.velvevo.pub.util.LogUtil_e
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.LibraryGlideModule

import java.io.InputStream

@GlideModule
class OkHttpLibraryGlideModule : LibraryGlideModule() {

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        //用okhttp3接管Glide的http请求
        try {
            // Replaces the GlideUrl-to-InputStream loader, so every network image request goes
            // through this client.
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(RetrofitManager.okHttpClient)
            )
        } catch (e: Exception) {
            //防止RetrofitManager.okHttpClient未初始化报错
            LogUtil_e("OkHttpLibraryGlideModule", "RetrofitManager.okHttpClient未被初始化！")
            // Falls back to a factory with no explicit client, so image loading still works, just
            // without the shared client's settings.
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory()
            )
        }
    }

}
