/*
 * Singleton that loads images into an ImageView through the generated GlideApp API, plus a
 * blocking bitmap fetch, a cache-bypassing load and disk-cache clearing. Each showImage overload
 * picks the Glide request scope from a Context, Activity or Fragment and fills in the default
 * placeholder and error drawables when none are given. It returns early when the owning activity
 * is destroyed, and otherwise hands off to loadImage. loadImage gives strings containing "?r" a
 * time-based signature, which is read and written through getSharedPreLong/putSharedPreLong and
 * renewed once it is older than CACHE_SURVIVAL_TIME. loadImageFromOther then builds and starts the
 * request.
 */
package com.velvevo.basic.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.engine.DiskCacheStrategy

import com.velvevo.basic.image.glide.GlideApp
import com.velvevo.basic.image.glide.GlideRequest
import com.velvevo.basic.image.glide.GlideRequests
import com.velvevo.basic.image.glide.signature.TimeSignature
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_ERROR
import com.velvevo.pub.util.PUBLIC_IMAGE_PLACEHOLDER
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.getCurrentActivity
import com.velvevo.pub.util.getSharedPreLong
import com.velvevo.pub.util.putSharedPreLong

import java.util.Date

object ImageLoaderImpl : ImageLoader {
    /**
     * 网络请求连接超时时长
     */
    private var TIME_OUT = 5 * 1000
    /**
     * 缓存存活时间 单位为毫秒
     */
    private var CACHE_SURVIVAL_TIME = (1 * 24 * 60 * 60 * 1000).toLong()

    /**
     * Key under which the last signature timestamp is stored and read back.
     */
    private var SHARED_PREFERENCES_CACHE_SURVIVAL_TIME = "cache_tiem"
    /**
     * Shared by all callers. 0 means the stored value has not been read yet, so the first "?r"
     * load reads it.
     */
    private var dateModified: Long = 0
    private lateinit var timeSignature: TimeSignature

    override fun showImage(
        context: Context,
        imageView: ImageView,
        any: Any
    ) {
        showImage(context, imageView, any, PUBLIC_IMAGE_PLACEHOLDER, PUBLIC_IMAGE_ERROR)
    }

    override fun showImage(
        context: Context,
        imageView: ImageView,
        any: Any,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        // Activity.isDestroyed only exists from API 17, hence the version guard. On older devices
        // the load always proceeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context.getCurrentActivity()!!.isDestroyed) return
        }
        val glideRequest: GlideRequests = GlideApp.with(context)
        loadImage(glideRequest, imageView, any, placeholder, error)
    }


    override fun showImage(
        activity: Activity,
        imageView: ImageView,
        any: Any
    ) {
        showImage(activity, imageView, any, PUBLIC_IMAGE_PLACEHOLDER, PUBLIC_IMAGE_ERROR)
    }

    override fun showImage(
        activity: Activity,
        imageView: ImageView, any: Any,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed) return
        }
        val glideRequest: GlideRequests = GlideApp.with(activity)
        loadImage(glideRequest, imageView, any, placeholder, error)
    }

    override fun showImage(
        fragment: Fragment,
        imageView: ImageView,
        any: Any
    ) {
        showImage(fragment, imageView, any, PUBLIC_IMAGE_PLACEHOLDER, PUBLIC_IMAGE_ERROR)
    }

    override fun showImage(
        fragment: Fragment,
        imageView: ImageView,
        any: Any,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (fragment.activity!!.isDestroyed) return
        }
        val glideRequest: GlideRequests = GlideApp.with(fragment)
        loadImage(glideRequest, imageView, any, placeholder, error)
    }

    private fun loadImage(
        glideRequest: GlideRequests,
        imageView: ImageView,
        any: Any?,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        //动态图片缓存处理
        if (any is String) {
            if (!TextUtils.isEmpty(any) && any.contains("?r")) {
                val url = any.substring(0, any.indexOf("?"))
                if (dateModified == 0L) {
                    dateModified =
                        getSharedPreLong(SHARED_PREFERENCES_CACHE_SURVIVAL_TIME, 0)
                    timeSignature = TimeSignature(dateModified)
                }
                LogUtil_d("Glide", "old date:$dateModified")
                val currentTime = Date().time
                // For example, if the stored time is T and now is T + 86,400,001 ms, the signature
                // is replaced. Glide then computes a new cache key, so cached copies of these URLs
                // are no longer hit and the image is fetched again.
                if (currentTime - dateModified > CACHE_SURVIVAL_TIME) {
                    dateModified = currentTime
                    timeSignature = TimeSignature(dateModified)
                    LogUtil_d("Glide", "new  date:$dateModified")
                    putSharedPreLong(
                        SHARED_PREFERENCES_CACHE_SURVIVAL_TIME,
                        dateModified
                    )
                }
                // The stripped url plus a signature that stays the same for up to a day.
                loadImageFromOther(glideRequest, imageView, url, timeSignature, placeholder, error)
            } else {
                loadImageFromOther(glideRequest, imageView, any, null, placeholder, error)
            }
        } else {
            loadImageFromOther(glideRequest, imageView, any, null, placeholder, error)
        }
    }

    /**
     * Builds one Glide request from the given model. signature is null for every load except the
     * "?r" path.
     */
    private fun loadImageFromOther(
        glideRequest: GlideRequests,
        imageView: ImageView,
        any: Any?,
        signature: TimeSignature?,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        var glideRequestBuilder: GlideRequest<Drawable?> = glideRequest
            .load(any)
        // -1 means that no placeholder or error drawable is applied.
        if (placeholder != -1) {
            glideRequestBuilder = glideRequestBuilder.placeholder(placeholder)
        }
        if (error != -1) {
            glideRequestBuilder = glideRequestBuilder.error(error)
        }
        if (signature == null) {
            glideRequestBuilder
                .timeout(TIME_OUT)
                .into(imageView)
        } else {
            glideRequestBuilder
                .timeout(TIME_OUT)
                .signature(signature!!)
                .into(imageView)
        }
    }

    override fun loadBitmap(context: Context, url: String): Bitmap {
        // submit().get() blocks the calling thread until the bitmap is decoded or the load fails.
        // Failures surface as exceptions from get().
        return GlideApp.with(context).asBitmap().load(url).timeout(TIME_OUT).submit().get()
    }

    override fun loadImageOnlyNetwork(
        activity: Activity,
        imageView: ImageView,
        url: String,
        @DrawableRes placeholder: Int,
        @DrawableRes error: Int
    ) {
        if (activity.isDestroyed) return
        // Skipping both the memory and disk caches forces a network fetch on every call, and the
        // result is not stored.
        GlideApp.with(activity).load(url)
            .placeholder(placeholder)
            .error(error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .timeout(TIME_OUT)
            .into(imageView)
    }

    override fun clearDiskCache(context: Context) {
        GlideApp.get(context).clearDiskCache()
    }
}
