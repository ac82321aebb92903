/*
 * Clears the internal and external cache directories together once their combined size is over the
 * limit.
 */
package com.norvano.czyp.util

import android.content.Context

object CacheManager {

    /**当缓存大于50M时清理缓存*/
    fun clearCacheIfOversized(context: Context) {
        val totalSize = getCacheSize(context)
        // 50 * 1024 * 1024 = 52,428,800 bytes, so a cache of exactly that size is left alone.
        if (totalSize > 50 * 1024 * 1024) {
            val cacheDirs = arrayOf(context.cacheDir, context.externalCacheDir)
            // externalCacheDir can be null, and ?.let skips it.
            for (cacheDir in cacheDirs) cacheDir?.let { FileUtils.deleteFile(it.getAbsolutePath()) }
        }
    }

    private fun getCacheSize(context: Context): Long {
        var size: Long = 0
        val cacheDirs = arrayOf(context.getCacheDir(), context.getExternalCacheDir())
        for (cacheDir in cacheDirs) size += FileUtils.getFileSize(cacheDir)
        return size
    }
}
