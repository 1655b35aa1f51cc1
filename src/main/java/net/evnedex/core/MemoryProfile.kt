package net.evnedex.core

/**
 * Runtime-derived memory budget, chosen from the device's actual RAM.
 */
data class MemoryProfile(
    /** Conservative-mode flag. */
    val lowRam: Boolean,
    /** Video player pool size. */
    val videoPlayerPoolSize: Int,
    /** Player min/max buffer in milliseconds. */
    val bufferMinMs: Int,
    val bufferMaxMs: Int,
    /** Buffered duration needed before playback starts, initially and after a rebuffer. */
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
    /** Byte ceiling on top of the time-based buffers above. */
    val targetBufferBytes: Int,
    /** Fraction of memory the in-memory image cache may use for decoded bitmaps. */
    val imageMemoryCachePercent: Double,
    /** Whether images may be decoded as RGB_565 instead of ARGB_8888. */
    val allowRgb565: Boolean,
    /** Whether image swaps cross-fade. */
    val imageCrossfade: Boolean,
    /** Cap on the number of concurrent bitmap decodes. */
    val bitmapFactoryMaxParallelism: Int,
)
