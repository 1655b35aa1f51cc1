/*
 * Holds one weather reading decoded from JSON, with every measurement typed as Long.
 */
package net.evnedex.idesk.data.model.weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is missing.
 */
@Serializable
data class WeatherResponse(
    val dt: Long,
    val temp: Long,
    val pressure: Long,
    val humidity: Long,
    @SerialName("wind_speed") val windSpeed: Long,
    @SerialName("wind_deg") val windDeg: Long,
    val clouds: Long
)
