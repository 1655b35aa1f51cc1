package net.evnedex.uikit.media3

/**
 * Источник видео, распознанный [StreamLink] по ссылке.
 */
sealed class StreamSource {
    /** Ссылку нельзя воспроизвести; [reason] объясняет почему. */
    data class Unsupported(val reason: String) : StreamSource()

    data class YouTube(val videoId: String) : StreamSource()

    data class Rtsp(val uri: String) : StreamSource()

    /** UDP (в т.ч. multicast) MPEG-TS поток; [uri] — `udp://host:port`. */
    data class Udp(val host: String, val port: Int, val uri: String) : StreamSource()

    data class Hls(val uri: String) : StreamSource()

    data class Dash(val uri: String) : StreamSource()

    /** Обычный файл (mp4, webm, …) по http(s) или file. */
    data class Progressive(val uri: String) : StreamSource()

    /** Страница встраиваемого плеера RuTube. */
    data class RuTube(val embedUrl: String) : StreamSource()

    /** Страница встраиваемого плеера VK Видео. */
    data class VkVideo(val embedUrl: String) : StreamSource()
}
