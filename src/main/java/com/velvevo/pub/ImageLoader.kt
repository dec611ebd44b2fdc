package com.velvevo.pub

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

/**
 * Loads images into views. any is whatever the loader accepts (URL string, file, resource id);
 * a placeholder or error of -1 means none.
 */
interface ImageLoader {

    fun showImage(context: Context, imageView: ImageView, any: Any)

    fun showImage(context: Context, imageView: ImageView, any: Any, @DrawableRes placeholder: Int, @DrawableRes error: Int)

    fun showImage(activity: Activity, imageView: ImageView, any: Any)

    fun showImage(activity: Activity, imageView: ImageView, any: Any, @DrawableRes placeholder: Int, @DrawableRes error: Int)

    fun showImage(fragment: Fragment, imageView: ImageView, imageUrl: Any)

    fun showImage(fragment: Fragment, imageView: ImageView, imageUrl: Any, @DrawableRes loadingResId: Int, @DrawableRes failedResId: Int)

    /**
     * Blocks until the image is loaded, so it must not run on the main thread.
     */
    fun loadBitmap(context: Context, url: String): Bitmap

    /**
     * Like showImage, but always fetched from the network: no memory or disk cache is read.
     */
    fun loadImageOnlyNetwork(activity: Activity, imageView: ImageView, url: String, @DrawableRes placeholder: Int, @DrawableRes error: Int)

    /**
     * Must run off the main thread.
     */
    fun clearDiskCache(context: Context)
}
