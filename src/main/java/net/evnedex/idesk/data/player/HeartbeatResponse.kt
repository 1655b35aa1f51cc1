package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response to the player heartbeat. */
@Serializable
data class HeartbeatResponse(
    @SerialName("server_time") val serverTime: String? = null,
    @SerialName("heartbeat_interval_sec") val heartbeatIntervalSec: Int = 60,
    @SerialName("content_version") val contentVersion: String? = null,
    @SerialName("settings_version") val settingsVersion: Int = 0,
    val timezone: String? = null,
    @SerialName("utc_offset_sec") val utcOffsetSec: Int? = null,
    @SerialName("next_transition_at") val nextTransitionAt: String? = null,
    @SerialName("next_utc_offset_sec") val nextUtcOffsetSec: Int? = null,
    val commands: List<PlayerCommand> = emptyList(),
    @SerialName("preview_remaining_sec") val previewRemainingSec: Int = 0,
    @SerialName("preview_interval_sec") val previewIntervalSec: Int = DEFAULT_PREVIEW_INTERVAL_SEC,
    @SerialName("support_remaining_sec") val supportRemainingSec: Int = 0,
    val update: PlayerUpdate? = null,
    @SerialName("auto_update") val autoUpdate: Boolean = true,
)
