package com.velvevo.pub.util

import com.velvevo.basic.image.ImageLoaderImpl
import com.velvevo.pub.ImageLoader

/**
 * The app's image loader (Glide).
 */
val PUBLIC_IMAGE_LOADER: ImageLoader = ImageLoaderImpl
