/*
 * Fulfils the schedule interface by forwarding all four arguments unchanged to the injected
 * schedule repository and returning its nullable result as is.
 */
package net.evnedex.idesk.domain.interactor

import java.time.LocalDate

import javax.inject.Inject

import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity
import net.evnedex.idesk.domain.repository.YandexScheduleRepository

class YandexScheduleInteractorImpl @Inject constructor(
    private val repository: YandexScheduleRepository
) : YandexScheduleInteractor {

    /**
     * There is no caching, validation or fallback here, so a null from the repository reaches the
     * caller directly.
     */
    override suspend fun schedule(
        type: CellType,
        eventType: EventType,
        code: String,
        date: LocalDate
    ): YandexScheduleEntity? = repository.schedule(type, eventType, code, date)
}
