/*
 * Holds the required Double fields lat and lng, serialized via kotlinx.serialization.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable

@Serializable
data class BroadcastWaterServiceOptionsResponse(
    val lat: Double,
    val lng: Double,
)
