/*
 * Decodes an enabled flag plus coordinates; missing options decode as null.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable

@Serializable
data class BroadcastWaterServiceResponse(
    val enabled: Boolean,
    val options: BroadcastWaterServiceOptionsResponse? = null,
)
