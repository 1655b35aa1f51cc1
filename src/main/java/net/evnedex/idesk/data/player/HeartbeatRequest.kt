/*
 * Holds a device status report serialized by kotlinx.serialization under snake_case keys: app
 * version, build and channel, applied content and settings versions, screen state and geometry,
 * CPU, memory, storage and uptime readings, clock and timezone state, command results and hardware
 * details.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.player.HardwareInfo

/**
 * Only appVersion is required; every other field has a default (null, an empty commandResults
 * list, or clockSynced false), so decoding accepts input that omits those keys, and callers can
 * build a request by naming just the readings they have.
 */
@Serializable
data class HeartbeatRequest(
    @SerialName("app_version") val appVersion: String,
    @SerialName("app_version_code") val appVersionCode: Int? = null,
    @SerialName("app_channel") val appChannel: String? = null,
    @SerialName("sdk_int") val sdkInt: Int? = null,
    @SerialName("autostart") val autostart: String? = null,
    @SerialName("applied_content_version") val appliedContentVersion: String? = null,
    @SerialName("applied_settings_version") val appliedSettingsVersion: Int? = null,
    @SerialName("screen_status") val screenStatus: String? = null,
    @SerialName("cpu_usage_percent") val cpuUsagePercent: Int? = null,
    @SerialName("memory_usage_percent") val memoryUsagePercent: Int? = null,
    @SerialName("storage_free_mb") val storageFreeMb: Long? = null,
    @SerialName("uptime_sec") val uptimeSec: Long? = null,
    @SerialName("last_error") val lastError: String? = null,
    @SerialName("fcm_token") val fcmToken: String? = null,
    @SerialName("command_results") val commandResults: List<CommandResult> = emptyList(),
    @SerialName("device_time") val deviceTime: String? = null,
    @SerialName("clock_synced") val clockSynced: Boolean = false,
    @SerialName("timezone") val timezone: String? = null,
    @SerialName("system_timezone") val systemTimezone: String? = null,
    @SerialName("screen_rotation") val screenRotation: Int? = null,
    @SerialName("screen_width") val screenWidth: Int? = null,
    @SerialName("screen_height") val screenHeight: Int? = null,
    @SerialName("hardware") val hardware: HardwareInfo? = null,
)
