package net.evnedex.uikit.media3

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import net.evnedex.core.MemoryProfile

/**
 * Создаёт [LoadControl] с буфером, заданным профилем памяти [MemoryProfile].
 *
 * Таргет буфера в байтах ограничивает ОЗУ под буфер плеера (см. [MemoryProfile.targetBufferBytes]).
 */
fun createBufferLoadControl(profile: MemoryProfile): LoadControl {
    // false means the byte target wins. Loading stops at targetBufferBytes even before bufferMinMs
    // is reached. Profile durations need max ≥ min ≥ the playback values, or the builder throws.
    return DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            profile.bufferMinMs,
            profile.bufferMaxMs,
            profile.bufferForPlaybackMs,
            profile.bufferForPlaybackAfterRebufferMs,
        )
        .setTargetBufferBytes(profile.targetBufferBytes)
        .setPrioritizeTimeOverSizeThresholds(false)
        .build()
}
