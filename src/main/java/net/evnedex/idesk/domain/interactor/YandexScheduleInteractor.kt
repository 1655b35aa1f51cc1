/*
 * Declares the schedule lookup that callers depend on, keyed by cell type, event type, a code and
 * a date.
 */
package net.evnedex.idesk.domain.interactor

import java.time.LocalDate

import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity

interface YandexScheduleInteractor {

    /**
     * May yield null instead of an entity.
     */
    suspend fun schedule(
        type: CellType,
        eventType: EventType,
        code: String,
        date: LocalDate
    ): YandexScheduleEntity?
}
