/*
 * Decodes a command's outcome from JSON, where a missing error, finished_at or result becomes
 * null.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Результат выполнения команды. */
@Serializable
data class CommandResult(
    val id: Long,
    val status: String,
    val error: String? = null,
    @SerialName("finished_at") val finishedAt: String? = null,
    val result: JsonObject? = null
) {
    /**
     * Named status strings, though status itself accepts any string when decoded.
     */
    companion object {
        const val DONE = "done"
        const val FAILED = "failed"
    }
}
