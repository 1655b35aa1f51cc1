package net.evnedex.idesk.data.model.yandex_schedule

import kotlinx.serialization.Serializable
import java.time.OffsetDateTime
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleScheduleEntity
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleStationEntity
import net.evnedex.idesk.domain.model.yandex_schedule.toEventType
import net.evnedex.idesk.domain.model.yandex_schedule.toStationType
import net.evnedex.idesk.domain.model.yandex_schedule.toTransportType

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

/** Extension function to convert YandexScheduleResponse to YandexScheduleEntity. */
fun YandexScheduleResponse.toEntity(
    timezonesInteractor: TimezonesInteractor,
): YandexScheduleEntity {
    // A date that formatDate cannot handle falls back to the interactor's today, so the response
    // still converts.
    return YandexScheduleEntity(
        date = timezonesInteractor.formatDate(this.date) ?: timezonesInteractor.getToday(),
        type = this.type?.let { typeText -> typeText.toEventType() },
        station = this.station.toEntity(),
        schedules = this.schedules.map { scheduleResponse ->
            scheduleResponse.toEntity(timezonesInteractor)
        }
    )
}

/** Extension function to convert YandexScheduleStationResponse to YandexScheduleStationEntity. */
fun YandexScheduleStationResponse.toEntity(): YandexScheduleStationEntity {
    return YandexScheduleStationEntity(
        title = this.title,
        stationType = this.stationType.toStationType(),
        transportType = this.transportType.toTransportType() )
}

/** Extension function to convert YandexScheduleScheduleResponse to YandexScheduleScheduleEntity. */
fun YandexScheduleScheduleResponse.toEntity(
    timezonesInteractor: TimezonesInteractor,
): YandexScheduleScheduleEntity {
    // atMs parses the raw departure string, else arrival. It stays null when both are
    // absent or the chosen one fails to parse, even if the other would parse.
    return YandexScheduleScheduleEntity(
        number = this.number,
        title = this.title,
        carrier = this.carrier,
        vehicle = this.vehicle,
        departure = this.departure?.let {
            // Null when departure is absent or formatDate returns null.
            timezonesInteractor.formatDate(it)
        },
        arrival = this.arrival?.let {
            timezonesInteractor.formatDate(it)
        },
        days = this.days,
        atMs = (this.departure ?: this.arrival)?.let { parseInstantMs(it) })
}

/** Parses an ISO-8601 offset date-time into epoch milliseconds, or null if it can't be parsed. */
fun parseInstantMs(isoDate: String): Long? = runCatching {
    // Any parse failure, including a string without an offset, becomes null instead of throwing.
    OffsetDateTime.parse(isoDate).toInstant().toEpochMilli()
}.getOrNull()
