/*
 * Holds one snapshot of a batch download's file and byte counters, all zero by default.
 */
package net.evnedex.idesk.data.mediaCache

data class DownloadProgress(
    val totalFiles: Int = 0,
    val downloadedFiles: Int = 0,
    val currentFileProgress: Int = 0,
    val currentFileUrl: String = "",
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
)
