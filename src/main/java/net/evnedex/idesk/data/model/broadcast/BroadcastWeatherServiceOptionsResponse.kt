/*
 * Both lat and lng lack defaults, so decoding requires each key.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable

@Serializable
data class BroadcastWeatherServiceOptionsResponse(
    val lat: Double,
    val lng: Double,
)
