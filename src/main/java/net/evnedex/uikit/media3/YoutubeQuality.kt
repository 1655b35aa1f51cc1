package net.evnedex.uikit.media3

/**
 * Качество видео YouTube в названиях IFrame API, от лучшего к худшему; [AUTO] — выбор плеера.
 */
enum class YoutubeQuality {
    HIGHRES,
    HD2160,
    HD1440,
    HD1080,
    HD720,
    LARGE,
    MEDIUM,
    SMALL,
    TINY,
    AUTO,
}
