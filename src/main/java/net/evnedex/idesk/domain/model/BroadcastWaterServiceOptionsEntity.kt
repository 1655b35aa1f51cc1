/*
 * Water service coordinates as latitude and longitude doubles, with no range checks.
 */
package net.evnedex.idesk.domain.model

data class BroadcastWaterServiceOptionsEntity(
    val lat: Double,
    val lng: Double,
)
