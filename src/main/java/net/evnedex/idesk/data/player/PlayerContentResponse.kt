/*
 * Holds the decoded player content payload; the version fields and settings are typed, while
 * broadcast stays an untyped JSON object.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so absent keys decode as null, a settings version of 0 or a
 * default PlayerSettings.
 */
@Serializable
data class PlayerContentResponse(
    @SerialName("content_version") val contentVersion: String? = null,
    @SerialName("settings_version") val settingsVersion: Int = 0,
    val settings: PlayerSettings = PlayerSettings(),
    val broadcast: JsonObject? = null,
)
