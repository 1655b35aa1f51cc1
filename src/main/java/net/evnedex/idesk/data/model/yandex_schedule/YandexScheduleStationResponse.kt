/*
 * Holds a station's title plus its station and transport types, decoded from JSON with snake_case
 * keys.
 */
package net.evnedex.idesk.data.model.yandex_schedule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class YandexScheduleStationResponse(
    val title: String,
    @SerialName("station_type") val stationType: String,
    @SerialName("transport_type") val transportType: String
)
