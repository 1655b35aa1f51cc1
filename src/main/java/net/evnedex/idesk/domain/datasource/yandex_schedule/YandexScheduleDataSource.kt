/*
 * Declares suspending lookups of one day's airport or railway schedule for a station and event
 * type, each returning a schedule entity or null.
 */
package net.evnedex.idesk.domain.datasource.yandex_schedule

import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity
import java.time.LocalDate

interface YandexScheduleDataSource {

    suspend fun airportSchedule(
        eventType: EventType,
        stationId: String,
        date: LocalDate,
    ): YandexScheduleEntity?

    suspend fun railwaySchedule(
        eventType: EventType,
        stationId: String,
        date: LocalDate,
    ): YandexScheduleEntity?
}
