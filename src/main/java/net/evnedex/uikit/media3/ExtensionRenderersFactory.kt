package net.evnedex.uikit.media3

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * DefaultRenderersFactory с включёнными рендерерами расширений (EXTENSION_RENDERER_MODE_ON):
 * нативные рендереры остаются приоритетными, декодеры расширений (FFmpeg) используются как запасные.
 */
fun createExtensionRenderersFactory(context: Context): DefaultRenderersFactory {
    logFfmpegExtensionOnce()
    return DefaultRenderersFactory(context)
        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
}

/**
 * Пишет в лог, доступен ли модуль декодера FFmpeg (проверка через рефлексию).
 * Пишет один раз за жизнь процесса.
 */
private val ffmpegExtensionLogged = AtomicBoolean(false)

private fun logFfmpegExtensionOnce() {
    // compareAndSet lets exactly one caller across all threads run the check. Every later call
    // returns at once, even if that first check failed.
    if (!ffmpegExtensionLogged.compareAndSet(false, true)) return
    runCatching {
        // Reflection keeps this compiling without the FFmpeg module. A missing class throws, which
        // lands in onFailure.
        val cls = Class.forName("androidx.media3.decoder.ffmpeg.FfmpegLibrary")
        val available = cls.getMethod("isAvailable").invoke(null) as Boolean
        // Separate runCatching: if only getVersion fails, the log shows version=null instead of
        // the "not connected" message.
        val version = runCatching { cls.getMethod("getVersion").invoke(null) as String }.getOrNull()
        Timber.i("FFmpeg decoder extension: available=%s, version=%s", available, version)
    }.onFailure {
        Timber.i("FFmpeg decoder extension не подключено (libs/media3-decoder-ffmpeg-1.3.0.aar отсутствует)")
    }
}
