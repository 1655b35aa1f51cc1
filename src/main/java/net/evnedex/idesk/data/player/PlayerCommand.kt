package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A remote maintenance command from the server. `payload` carries optional
 * per-type details and may be absent.
 */
@Serializable
data class PlayerCommand(
    val id: Long,
    val type: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    val payload: JsonObject? = null,
) {
    /**
     * Since type is a plain String, values not listed here still deserialize, so callers compare
     * against these constants and must handle anything else.
     */
    companion object {
        /** Known values of [type]. */
        const val RESTART = "restart"
        const val UPDATE = "update"
        const val DIAGNOSTICS = "diagnostics"
        const val COLLECT_LOGS = "collect_logs"
        const val SCREENSHOT = "screenshot"
        const val REFRESH = "refresh"
        const val OPEN_SETTINGS = "open_settings"
    }
}
