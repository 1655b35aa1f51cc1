/*
 * Holds a serialized "enabled" flag; with no default, decoding fails if the key is missing.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BroadcastTimeServiceResponse(
    @SerialName("enabled")
    val enabled: Boolean,
)
