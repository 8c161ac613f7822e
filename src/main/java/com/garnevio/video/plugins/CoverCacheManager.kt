/*
 * Keeps downloaded cover images in a "covers" folder under the app cache, one file per URL, named
 * by the URL's MD5 hex plus an extension taken from its path. cacheCover looks for that file and
 * downloads only on a miss, returning a map with success, hit and path, or an error code and
 * message. getCachedFile does the same lookup without touching the network. Downloads are written
 * to a ".tmp" sibling and renamed into place, so an interrupted download is not left under the
 * cached name.
 */
package com.garnevio.video.plugins

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

object CoverCacheManager {
    fun cacheCover(context: Context, coverUrl: String): Map<String, Any?> {
        return try {
            val cacheFile = buildCacheFile(context, coverUrl)
            // A zero-length file counts as a miss and is downloaded again.
            if (cacheFile.exists() && cacheFile.length() > 0L) {
                mapOf(
                    "success" to true,
                    "hit" to true,
                    "path" to cacheFile.absolutePath,
                )
            } else {
                // Blocking network I/O on the caller's thread; any exception from it, including a
                // non-2xx status, ends up in the catch below.
                downloadToFile(coverUrl, cacheFile)
                mapOf(
                    "success" to true,
                    "hit" to false,
                    "path" to cacheFile.absolutePath,
                )
            }
        } catch (e: Exception) {
            // For example, a 404 reply gives errorMessage "HTTP 404".
            mapOf(
                "success" to false,
                "errorCode" to "download_failed",
                "errorMessage" to (e.message ?: "unknown error"),
            )
        }
    }

    fun getCachedFile(context: Context, coverUrl: String): File? {
        val file = buildCacheFile(context, coverUrl)
        return if (file.exists() && file.length() > 0L) file else null
    }

    /**
     * The same URL always maps to the same file. The folder is created as a side effect, so
     * getCachedFile creates it too.
     */
    fun buildCacheFile(context: Context, coverUrl: String): File {
        val coverDir = File(context.cacheDir, "covers").apply {
            if (!exists()) mkdirs()
        }
        val extension = extractExtension(coverUrl)
        // Hashing keeps URL characters out of the file name and gives a fixed 32-character base
        // name.
        val hash = md5(coverUrl)
        return File(coverDir, "$hash$extension")
    }

    private fun downloadToFile(coverUrl: String, targetFile: File) {
        val tmpFile = File(targetFile.absolutePath + ".tmp")
        var connection: HttpURLConnection? = null
        try {
            val url = URL(coverUrl)
            connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000
                readTimeout = 15000
                instanceFollowRedirects = true
                requestMethod = "GET"
            }
            connection.connect()

            // Any status outside 2xx, such as 304 or 500, throws before a byte is written.
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("HTTP ${connection.responseCode}")
            }

            connection.inputStream.use { input ->
                FileOutputStream(tmpFile).use { output ->
                    input.copyTo(output)
                }
            }

            // An existing target is removed first, since File.renameTo's behaviour when the
            // destination exists depends on the platform.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            if (!tmpFile.renameTo(targetFile)) {
                throw IllegalStateException("Failed to rename temp file")
            }
        } finally {
            // After a successful rename the temp file is gone, so this only removes leftovers
            // after a failure.
            if (tmpFile.exists()) {
                tmpFile.delete()
            }
            connection?.disconnect()
        }
    }

    private fun extractExtension(url: String): String {
        return try {
            // Only the last segment is read, so a dot in a folder name gives no extension.
            val path = URL(url).path.substringAfterLast('/')
            val dotIndex = path.lastIndexOf('.')
            // No dot (-1), a leading dot (0) or a trailing dot falls back to ".img". For example,
            // "/c/a.jpg" gives ".jpg" and "/c/a" or "/v1.2/a" gives ".img".
            if (dotIndex <= 0 || dotIndex == path.lastIndex) {
                ".img"
            } else {
                val ext = path.substring(dotIndex)
                // The length includes the dot, so ".jpeg" is kept and ".thumbnail" falls back to
                // ".img".
                if (ext.length > 8) ".img" else ext
            }
        } catch (_: Exception) {
            ".img"
        }
    }

    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // The 16-byte digest becomes 32 lowercase hex characters.
        return md.digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
