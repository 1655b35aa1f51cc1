package net.evnedex.idesk.player.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One entry in the player's journal. `occurredAt` is serialized as `occurred_at`;
 * the other fields keep their names.
 */
@Serializable
data class JournalEvent(
    @SerialName("occurred_at") val occurredAt: String,
    val type: String,
    val level: String = LEVEL_INFO,
    val message: String? = null,
    val data: JsonObject? = null,
    val count: Int = 1,
) {
    /**
     * Level strings for JournalEvent; `level` defaults to LEVEL_INFO, but as a plain String it
     * accepts values beyond these three.
     */
    companion object {
        const val LEVEL_INFO = "info"
        const val LEVEL_WARN = "warn"
        const val LEVEL_ERROR = "error"
    }
}
