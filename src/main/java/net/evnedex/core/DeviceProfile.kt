package net.evnedex.core

import android.app.ActivityManager
import android.content.Context

/**
 * Derive the [MemoryProfile] from device capabilities. Callable without a Context:
 * pass [ActivityManager.isLowRamDevice] and [ActivityManager.MemoryInfo.totalMem].
 *
 * Threshold: devices with less than [LOW_RAM_THRESHOLD_BYTES] of system RAM are
 * treated as "low RAM", regardless of the [isLowRamDevice] flag.
 */
const val LOW_RAM_THRESHOLD_BYTES: Long = 1_536L * 1024L * 1024L

fun memoryProfile(isLowRamDevice: Boolean, totalMemBytes: Long): MemoryProfile {
    // Either signal alone selects low RAM; the threshold is 1,536 MiB (1,610,612,736 bytes), so a
    // 2 GiB device without the flag keeps the larger budgets.
    val lowRam = isLowRamDevice || totalMemBytes < LOW_RAM_THRESHOLD_BYTES
    return MemoryProfile(
        lowRam = lowRam,
        videoPlayerPoolSize = 1,
        bufferMinMs = if (lowRam) 3_000 else 5_000,
        bufferMaxMs = if (lowRam) 10_000 else 15_000,
        bufferForPlaybackMs = 1_500,
        bufferForPlaybackAfterRebufferMs = 3_000,
        targetBufferBytes = if (lowRam) 8 * 1024 * 1024 else 16 * 1024 * 1024,
        imageMemoryCachePercent = if (lowRam) 0.10 else 0.15,
        allowRgb565 = lowRam,
        imageCrossfade = !lowRam,
        bitmapFactoryMaxParallelism = 2,
    )
}

/** Convenience entry for app code that has a Context; falls back to the low-RAM profile without an ActivityManager. */
fun Context.memoryProfile(): MemoryProfile {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        ?: return memoryProfile(isLowRamDevice = true, totalMemBytes = 0L)
    val info = ActivityManager.MemoryInfo()
    // Fills info in place; reading totalMem before this call would give 0 and force the low-RAM
    // profile.
    am.getMemoryInfo(info)
    return memoryProfile(isLowRamDevice = am.isLowRamDevice, totalMemBytes = info.totalMem)
}
