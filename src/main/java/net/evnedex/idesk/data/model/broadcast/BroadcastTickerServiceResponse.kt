/*
 * Holds a serialized "enabled" flag, which becomes false when the key is missing.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BroadcastTickerServiceResponse(
    @SerialName("enabled")
    val enabled: Boolean = false,
)
