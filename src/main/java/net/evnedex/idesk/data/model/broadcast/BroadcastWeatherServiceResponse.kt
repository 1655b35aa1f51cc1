/*
 * Serializable weather-service setting in which a missing options field decodes to null.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable

@Serializable
data class BroadcastWeatherServiceResponse(
    val enabled: Boolean,
    val options: BroadcastWeatherServiceOptionsResponse? = null,
)
