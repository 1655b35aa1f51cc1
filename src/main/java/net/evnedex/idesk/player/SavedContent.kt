package net.evnedex.idesk.player

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import net.evnedex.idesk.data.player.PlayerSettings

/**
 * Persisted content: the player settings together with the latest
 * broadcast envelope.
 */
@Serializable
internal data class SavedContent(
    /** Version of the persisted broadcast, if any. */
    val version: String? = null,
    val settings: PlayerSettings = PlayerSettings(),
    val broadcast: JsonObject? = null,
)
