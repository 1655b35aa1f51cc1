/*
 * Loads a station's airport or railway schedule for one day from the network and keeps a disk copy
 * as a fallback. Both public methods pass a request lambda to load. load runs it and saves a
 * non-empty response under a key built from the query. Otherwise it returns the cached copy when
 * there is one. Responses become entities through the timezones interactor.
 */
package net.evnedex.idesk.domain.datasource.yandex_schedule

import io.ktor.client.HttpClient
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import net.evnedex.idesk.data.api.transportScheduleAirport
import net.evnedex.idesk.data.api.transportScheduleRailway
import net.evnedex.idesk.data.model.yandex_schedule.ScheduleDiskCache
import net.evnedex.idesk.data.model.yandex_schedule.YandexScheduleResponse
import net.evnedex.idesk.data.model.yandex_schedule.toEntity
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity
import timber.log.Timber

class YandexScheduleRemoteDataSource @Inject constructor(
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val timezonesInteractor: TimezonesInteractor,
    private val diskCache: ScheduleDiskCache,
) : YandexScheduleDataSource {

    /**
     * The date is sent as its start-of-day timestamp, while the transport label only shapes the
     * cache key and the log line.
     */
    override suspend fun airportSchedule(
        eventType: EventType,
        stationId: String,
        date: LocalDate,
    ): YandexScheduleEntity? = load(
        transport = "airport",
        eventType = eventType,
        stationId = stationId,
        date = date,
        request = { httpClient.transportScheduleAirport(eventType, stationId, date.atStartOfDay()).data },
    )

    override suspend fun railwaySchedule(
        eventType: EventType,
        stationId: String,
        date: LocalDate,
    ): YandexScheduleEntity? = load(
        transport = "railway",
        eventType = eventType,
        stationId = stationId,
        date = date,
        request = { httpClient.transportScheduleRailway(eventType, stationId, date.atStartOfDay()).data },
    )

    private suspend fun load(
        transport: String,
        eventType: EventType,
        stationId: String,
        date: LocalDate,
        request: suspend () -> YandexScheduleResponse?,
    ): YandexScheduleEntity? {
        // The same query inputs give the same key for both save and load.
        val key = ScheduleDiskCache.key(transport, eventType.name.lowercase(), stationId, date)
        val networkResponse = try {
            request()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "schedule: $transport $stationId $date — network error, using disk cache")
            null
        }
        // Non-empty network data is cached; otherwise the disk cache is preferred.
        if (networkResponse != null && networkResponse.schedules.isNotEmpty()) {
            diskCache.save(key, networkResponse)
            return networkResponse.toEntity(timezonesInteractor)
        }
        val cached = diskCache.load(key)
        // With no cached copy, a response with an empty schedule list still yields an entity,
        // while a failed request yields null. For example, an empty network reply with an empty
        // disk cache returns an empty schedule, not null.
        return (cached ?: networkResponse)?.toEntity(timezonesInteractor)
    }
}
