/*
 * Weather service coordinates as latitude and longitude doubles, with no range checks.
 */
package net.evnedex.idesk.domain.model

data class BroadcastWeatherServiceOptionsEntity(
    val lat: Double,
    val lng: Double
)
