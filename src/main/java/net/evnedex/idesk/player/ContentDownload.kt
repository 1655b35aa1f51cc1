package net.evnedex.idesk.player

/**
 * A content download in progress: how many of the broadcast's media files are
 * done, and progress inside the one currently downloading.
 */
data class ContentDownload(
    val doneFiles: Int,
    val totalFiles: Int,
    /** 0.0–1.0 within the file currently downloading (0 before its first byte). */
    val currentFileFraction: Float = 0f,
    val downloadedBytes: Long = 0,
) {
    /** Overall progress 0.0–1.0 — the done files plus the current file's slice. */
    val fraction: Float
        get() = if (totalFiles == 0) 1f
        else ((doneFiles + currentFileFraction) / totalFiles).coerceIn(0f, 1f)
}
