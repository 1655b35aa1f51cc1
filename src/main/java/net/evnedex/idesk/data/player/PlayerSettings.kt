package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Настройки устройства: включены ли скриншоты и отчёты о воспроизведении, с какой периодичностью
 * они отправляются, включена ли телеметрия и принудительный поворот экрана.
 */
@Serializable
data class PlayerSettings(
    @SerialName("screenshot_enabled") val screenshotEnabled: Boolean = false,
    @SerialName("screenshot_interval_sec") val screenshotIntervalSec: Int = 300,
    @SerialName("playback_reporting_enabled") val playbackReportingEnabled: Boolean = false,
    @SerialName("playback_flush_interval_sec") val playbackFlushIntervalSec: Int = 300,
    /** Общий тумблер телеметрии. */
    @SerialName("telemetry_enabled") val telemetryEnabled: Boolean = true,
    /** Принудительный поворот экрана. null — без принудительного поворота. */
    @SerialName("screen_rotation") val screenRotation: Int? = null,
    /** Версия набора настроек на сервере. 0 — значение по умолчанию. */
    @SerialName("settings_version") val settingsVersion: Int = 0,
)
