/*
 * Converts a decoded weather reading into the domain weather entity.
 */
@file:JvmName("WeatherResponseKt")

package net.evnedex.idesk.data.model.weather

import net.evnedex.idesk.domain.model.weather.WeatherEntity

/**
 * Each value is copied unchanged, with no rounding or unit conversion.
 */
fun WeatherResponse.toEntity() = WeatherEntity(
    dt = dt,
    temp = temp,
    pressure = pressure,
    humidity = humidity,
    windSpeed = windSpeed,
    windDeg = windDeg,
    clouds = clouds
)
