/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, created on the first getInstance
 * call; put and get just delegate to it.
 */
package com.velvevo.chat;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * 环信图片缓存类：采用单例模式
 *
 */
public class ChatImageCache {
    private static ChatImageCache imageCache = null;
    private LruCache<String, Bitmap> cache;

    private ChatImageCache() {
        // Capacity and sizeOf both count bytes. With a 256 MB heap the limit is 32 MB, and a
        // 1000×1000 ARGB_8888 bitmap counts 4000 × 1000 = 4,000,000, so about eight fit before the
        // least recently used one is evicted.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public synchronized static ChatImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new ChatImageCache();
        }
        return imageCache;
    }

    /**
     * 根据key来存Bitmap
     *
     * @param key 缓存key
     * @param bitmap 要缓存的Bitmap
     * @return 该key之前缓存的Bitmap，没有则为null
     */
    public Bitmap put(String key, Bitmap bitmap) {
        return cache.put(key, bitmap);
    }

    /**
     * 根据key来获取Bitmap
     *
     * @param key 缓存key
     * @return 缓存的Bitmap，没有则为null
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }
}
