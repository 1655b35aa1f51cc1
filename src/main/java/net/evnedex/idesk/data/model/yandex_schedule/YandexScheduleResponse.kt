package net.evnedex.idesk.data.model.yandex_schedule

import kotlinx.serialization.Serializable

/**
 * type defaults to null, so payloads without that key still decode.
 */
@Serializable
data class YandexScheduleResponse(
    val date: String,
    val type: String? = null,
    val station: YandexScheduleStationResponse,
    val schedules: List<YandexScheduleScheduleResponse>,
)
