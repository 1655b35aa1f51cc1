/*
 * Holds seven Long fields: dt plus temperature, pressure, humidity, wind and cloud values.
 */
package net.evnedex.idesk.domain.model.weather

data class WeatherEntity(
    val dt: Long,
    val temp: Long,
    val pressure: Long,
    val humidity: Long,
    val windSpeed: Long,
    val windDeg: Long,
    val clouds: Long,
)
