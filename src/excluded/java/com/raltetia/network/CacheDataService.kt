/*
 * Stores and reads string payloads as files in a dedicated subdirectory of the app's cache
 * directory, running each file operation on the injected dispatcher. Reads, writes and single-file
 * deletes turn exceptions into null or false, so callers treat a failed or missing entry as a
 * cache miss.
 */
package com.raltetia.network

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File

class CacheDataService(
    context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Resolved lazily, so the Context is first used on first access; only cacheData creates the
     * directory on disk.
     */
    private val cacheDirectory: File by lazy { File(context.cacheDir, "rokt_cache") }

    suspend fun getCachedData(fileName: String): String? =
        withContext(ioDispatcher) {
            try {
                val cacheFile = File(cacheDirectory, fileName)
                if (cacheFile.exists()) {
                    cacheFile.readText()
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }

    suspend fun cacheData(
        fileName: String,
        data: String,
    ): Boolean =
        withContext(ioDispatcher) {
            try {
                // The directory must exist before writeText; the mkdirs result is ignored, so a
                // failure to create it shows up as an exception from writeText and a false return.
                if (!cacheDirectory.exists()) {
                    cacheDirectory.mkdirs()
                }
                val cacheFile = File(cacheDirectory, fileName)
                cacheFile.writeText(data)
                true
            } catch (e: Exception) {
                false
            }
        }

    suspend fun clearCache() {
        withContext(ioDispatcher) {
            cacheDirectory.deleteRecursively()
        }
    }

    suspend fun deleteCachedData(fileName: String): Boolean =
        withContext(ioDispatcher) {
            try {
                val file = File(cacheDirectory, fileName)
                // This also returns false when the file does not exist, so a missing entry and a
                // failed delete look the same.
                file.delete()
            } catch (e: Exception) {
                false
            }
        }

    companion object
}
