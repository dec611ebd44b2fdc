/*
 * Sets Glide's app-wide defaults while Glide builds itself: verbose logging when PUBLIC_IS_LOG is
 * true, a 100 MB disk cache that prefers external storage, and RGB_565 as the preferred decode
 * format.
 */
package com.velvevo.basic.image.glide

import android.content.Context
import android.util.Log

import com.velvevo.pub.util.PUBLIC_IS_LOG
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class CcbAppGlideModule : AppGlideModule() {

    /**
     * Modules are found only through the annotation processor; modules declared in the manifest
     * are ignored.
     */
    override fun isManifestParsingEnabled(): Boolean {
        //不使用AndroidManifest方式配置GlideModule
        return false
    }

    /**
     * Everything set on the builder here becomes the default for every Glide request in the app.
     */
    override fun applyOptions(
        context: Context,
        builder: GlideBuilder
    ) {
        // The log level changes only when PUBLIC_IS_LOG is true; otherwise Glide keeps its own
        // default.
        if (PUBLIC_IS_LOG) {
            builder.setLogLevel(Log.VERBOSE)
        }
        //自定义硬盘缓存大小（100MB）并优先选择外部存储
        builder.setDiskCache(
            ExternalPreferredCacheDiskCacheFactory(
                context,
                1024L * 1024 * 100
            )
        )
        //设置Glide加载图片的默认格式，图片内不带透明通道的图片可使用RGB_565减少部分图片的内存开销
        builder.setDefaultRequestOptions(
            RequestOptions().format(
                DecodeFormat.PREFER_RGB_565
            )
        )
    }

}
