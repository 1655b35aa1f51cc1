package net.evnedex.idesk.data.mediaCache

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import net.evnedex.idesk.player.TrustedClock
import net.evnedex.idesk.player.withTrustedTime
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

class MediaCacheManager(
    private val context: Context,
    trustedClock: TrustedClock,
) {

    /**
     * The directory lies in app-private storage and is created on first use.
     */
    private val cacheDir by lazy {
        File(context.filesDir, "media_cache").apply {
            if (!exists()) mkdirs()
        }
    }

    private val httpClient =
        OkHttpClient.Builder().withTrustedTime(trustedClock).build()

    private val cachingUrls = ConcurrentHashMap.newKeySet<String>()  // To track currently caching URLs

    // SharedFlow to track download progress
    private val _downloadProgress = MutableSharedFlow<DownloadProgress>(replay = 1)
    val downloadProgress: SharedFlow<DownloadProgress> = _downloadProgress.asSharedFlow()

    // SharedFlow to track the cache size
    private val _cacheSize = MutableSharedFlow<Long>(replay = 1)
    val cacheSize: SharedFlow<Long> = _cacheSize.asSharedFlow()

    suspend fun cacheMediaFile(url: String, totalFiles: Int) = withContext(Dispatchers.IO) {
        // A second call for a URL already in progress returns at once without waiting for that
        // download.
        if (isAlreadyCached(url) || !cachingUrls.add(url)) return@withContext

        updateTotalFiles(totalFiles) // Set the total number of files to download

        try {
            val cacheFile = getCacheFile(url)
            val tempFile = File("${cacheFile.path}.tmp") // Use a .tmp file during the download

            // Check if the temp file exists, and if so, get the current file size
            val fileSize = tempFile.length()

            // Set the Range header to resume from the end of the .tmp file
            val requestBuilder = Request.Builder().url(url)
                .header("Range", "bytes=$fileSize-") // Resume from the last downloaded byte
            val request = requestBuilder.build()

            val response = withTimeout(30_000) {  // Set connection timeout to 30 seconds
                httpClient.newCall(request).execute()
            }

            if (!response.isSuccessful) {
                response.close()
                throw IOException("Unexpected code $response")
            }

            // Get total content length (if provided by the server). Only a 206 answer resumes the
            // temp file; a 200 carries the whole file and rewrites it.
            val resumed = response.code == HttpURLConnection.HTTP_PARTIAL
            val totalBytes = response.body?.contentLength()?.plus(if (resumed) tempFile.length() else 0) ?: 0

            response.body?.byteStream()?.use { inputStream ->
                FileOutputStream(tempFile, resumed).use { outputStream -> // Append on a resumed answer
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var downloadedBytes = tempFile.length()

                    while (withTimeout(60_000) { inputStream.read(buffer) }.also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)

                        downloadedBytes += bytesRead.toLong()
                        if (totalBytes > 0) {
                            // For example, 500 of 2000 bytes gives 25.
                            val progressPercent = ((downloadedBytes * 100) / totalBytes).toInt()
                            updateProgress(url, progressPercent)
                        }
                    }
                }
            }

            tempFile.renameTo(cacheFile) // Rename to final file once download is complete
            completeFile(url) // Mark file as fully downloaded
        } catch (e: Exception) {
            Timber.e(e, "Failed to cache media: $url")
            throw e // Re-throw exception to caller
        } finally {
            cachingUrls.remove(url)  // Remove from in-progress after completion
        }
    }

    suspend fun download(url: String, onProgress: (downloaded: Long, total: Long) -> Unit) =
        withContext(Dispatchers.IO) {
            if (isAlreadyCached(url)) return@withContext

            val target = getCacheFile(url)
            val partial = File("${target.path}.tmp")
            val resumeFrom = partial.length()

            val request = Request.Builder().url(url).apply {
                if (resumeFrom > 0) header("Range", "bytes=$resumeFrom-")
            }.build()

            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")

                // If the server ignores Range and answers 200, the partial file is overwritten
                // from the start instead of appended to.
                val resumed = response.code == HttpURLConnection.HTTP_PARTIAL
                val body = response.body ?: throw IOException("Empty body for $url")
                var total = body.contentLength()
                // On a resumed response the body length covers only the rest, e.g. 400 bytes on
                // disk plus 600 in the body gives a total of 1000.
                if (total > 0 && resumed) total += resumeFrom

                var downloaded = if (resumed) resumeFrom else 0L
                body.byteStream().use { input ->
                    FileOutputStream(partial, resumed).use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var read: Int
                        while (input.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                            downloaded += read
                            onProgress(downloaded, total)
                        }
                    }
                }
                // A short download throws and leaves the .tmp file, so the next call resumes from
                // its length.
                if (total > 0 && downloaded < total) throw IOException("Incomplete download of $url")
            }
            // Only a successful rename makes the file count as cached, because isAlreadyCached
            // checks the final name only.
            if (!partial.renameTo(target)) throw IOException("Cannot move $url into cache")
        }

    /**
     * Only files that are not .tmp are deleted, so partial downloads survive and can resume; each
     * kept URL is compared by its generated file name.
     */
    suspend fun retainOnly(urls: Collection<String>) = withContext(Dispatchers.IO) {
        val keep = urls.map { generateFileName(it) }.toSet()
        cacheDir.listFiles()
            ?.filter { it.isFile && !it.name.endsWith(".tmp") && it.name !in keep }
            ?.forEach { it.delete() }

        // Update cache size after cleaning up the cache
        updateCacheSize()
    }

    /**
     * Builds on the last replayed state so totalFiles and downloadedFiles carry over between
     * emissions.
     */
    private suspend fun updateProgress(url: String, progress: Int) {
        _downloadProgress.emit(
            _downloadProgress.replayCache.lastOrNull()?.copy(
                currentFileProgress = progress,
                currentFileUrl = url,
                downloadedBytes = if (progress == 100) {
                    _downloadProgress.replayCache.lastOrNull()?.downloadedBytes ?: 0L
                } else {
                    _downloadProgress.replayCache.lastOrNull()?.downloadedBytes ?: 0L
                }
            ) ?: DownloadProgress(currentFileProgress = progress, currentFileUrl = url)
        )
    }

    /**
     * Each finished file adds one to downloadedFiles; the first emission starts it at 1.
     */
    private suspend fun completeFile(url: String) {
        _downloadProgress.emit(
            _downloadProgress.replayCache.lastOrNull()?.copy(
                downloadedFiles = _downloadProgress.replayCache.lastOrNull()?.downloadedFiles?.plus(1) ?: 1,
                currentFileProgress = 100,
                currentFileUrl = url
            ) ?: DownloadProgress(downloadedFiles = 1, currentFileProgress = 100, currentFileUrl = url)
        )
    }

    /**
     * Emitted before the download starts, keeping the other fields of the current state.
     */
    private suspend fun updateTotalFiles(totalFiles: Int) {
        _downloadProgress.emit(
            _downloadProgress.replayCache.lastOrNull()?.copy(totalFiles = totalFiles)
                ?: DownloadProgress(totalFiles = totalFiles)
        )
    }

    suspend fun resetProgress() {
        _downloadProgress.emit(DownloadProgress(0, 0, 0, "", 0L, 0L)) // Reset the progress state
    }

    /**
     * Falls back to the remote URL until the final file exists; a .tmp file does not count.
     */
    fun getCachedMediaUri(originalUrl: String): String =
        getCacheFile(originalUrl).takeIf { it.exists() }?.toUriString() ?: originalUrl

    fun isAlreadyCached(url: String): Boolean = getCacheFile(url).exists()

    private fun getCacheFile(url: String): File = File(cacheDir, generateFileName(url))

    /**
     * The name is the 32-char hex MD5 of the URL plus the text after the last dot when it is at
     * most five chars and holds no slash, e.g. ".../clip.mp4" gives "<hash>.mp4". A URL with no
     * dot gets the bare hash.
     */
    private fun generateFileName(url: String): String {
        val hash = MessageDigest.getInstance("MD5")
            .digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val extension = url.substringAfterLast('.', "").takeIf { it.length <= 5 && '/' !in it }
        val suffix = extension.orEmpty()
        return if (suffix.isNotEmpty()) "$hash.$suffix" else hash
    }

    /**
     * This also deletes .tmp files, so later downloads start from zero. Errors are logged, not
     * thrown, and the cache size is not re-emitted.
     */
    suspend fun clearAllCache() = withContext(Dispatchers.IO) {
        try {
            cacheDir.listFiles()?.forEach { it.delete() }
            Timber.d("All cached files cleared")
        } catch (e: Exception) {
            Timber.e(e, "Failed to clear cache")
        }
    }

    suspend fun updateCacheSize() {
        val size = calculateCacheSize()  // Calculate the total size of all cached files
        _cacheSize.emit(size)  // Emit the size to the flow
    }

    /**
     * walk() also counts .tmp files.
     */
    private fun calculateCacheSize(): Long {
        var totalSize = 0L
        cacheDir.walk()
            .filter { it.isFile }  // Only count files, ignore directories
            .forEach { file ->
                totalSize += file.length()  // Add the size of each file to the total
            }
        Timber.d("Cache size updated: $totalSize bytes")
        return totalSize
    }

    private fun File.toUriString(): String = Uri.fromFile(this).toString()

    private companion object {
        const val BUFFER_SIZE = 64 * 1024
    }
}
