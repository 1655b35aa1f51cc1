/*
 * Picks the remote call by cell type. Airport goes to the airport schedule, while Railway and
 * every other type go to the railway schedule. The event type, code and date are passed through
 * unchanged.
 */
package net.evnedex.idesk.domain.repository

import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Named
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.datasource.yandex_schedule.YandexScheduleDataSource
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity

/**
 * The named qualifier selects which YandexScheduleDataSource binding is injected here.
 */
class YandexScheduleRepositoryImpl @Inject constructor(
    @Named("yandexScheduleRemoteDataSource")
    private val remoteDataSource: YandexScheduleDataSource,
) : YandexScheduleRepository {

    override suspend fun schedule(
        type: CellType,
        eventType: EventType,
        code: String,
        date: LocalDate,
    ): YandexScheduleEntity? = when (type) {
        // For example, an Airport cell with a given code and date asks for that airport's schedule
        // on that date; any other type falls to the railway call below.
        CellType.Airport -> remoteDataSource.airportSchedule(eventType, code, date)
        CellType.Railway -> remoteDataSource.railwaySchedule(eventType, code, date)
        else -> remoteDataSource.railwaySchedule(eventType, code, date)
    }

}
