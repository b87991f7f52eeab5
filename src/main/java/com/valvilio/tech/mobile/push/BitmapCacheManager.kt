/*
 * Keeps downloaded bitmaps in one process-wide LruCache keyed by URL. Size is counted in bytes, so
 * the least recently used bitmaps are evicted once the total exceeds 100 MiB.
 */
package com.valvilio.tech.mobile.push

import android.graphics.Bitmap
import android.util.LruCache

internal object BitmapCacheManager {

    private const val MEM_MAX_SIZE: Int = 100 * 1024 * 1024 // 100 Mb
    private val memoryCache: LruCache<String, Bitmap>

    fun addBitmapToMemoryCache(url: String?, bitmap: Bitmap?) {
        bitmap?.let {
            val current = getBitmapFromMemoryCache(url=url)
            // An existing entry is never replaced, so a second bitmap for the same url is ignored.
            if (current == null) {
                memoryCache.put(url, bitmap)
            }
        }
    }

    fun getBitmapFromMemoryCache(url: String?): Bitmap? =
        memoryCache[url]

    fun remove(fileName: String?) {
        memoryCache.remove(fileName)
    }

    init {
        memoryCache = object : LruCache<String, Bitmap>(MEM_MAX_SIZE) {
            // Returning byteCount makes MEM_MAX_SIZE a byte budget rather than an entry count.
            override fun sizeOf(key: String?, bitmap: Bitmap): Int {
                return bitmap.byteCount
            }
        }
    }
}
