/*
 * Contract for one day's schedule of a given event type at an airport or station code; a null
 * result means no schedule.
 */
package net.evnedex.idesk.domain.repository

import java.time.LocalDate
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity

interface YandexScheduleRepository {

    suspend fun schedule(
        type: CellType,
        eventType: EventType,
        code: String,
        date: LocalDate,
    ): YandexScheduleEntity?

}
