/*
 * Loads departure and arrival timetables for a list of stations, keeps the last good data per
 * station, and publishes filtered rows plus a page counter through a StateFlow. init starts three
 * loops on viewModelScope: a ten-minute reload, a one-minute republish, and a page tick. Data
 * flows fetch → load (merges days) → refresh (stores in raw) → publish (ScheduleWindow.rows into
 * StationBoard). raw, stationIds and step are shared by all loops.
 */
package net.evnedex.idesk.ui.cells.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.interactor.YandexScheduleInteractor
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.ScheduleWindow
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleEntity
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleScheduleEntity
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleStationEntity
import timber.log.Timber

@dagger.hilt.android.lifecycle.HiltViewModel
class YandexScheduleViewModel @Inject constructor(
    private val interactor: YandexScheduleInteractor,
    val timezonesInteractor: TimezonesInteractor
) : ViewModel() {

    private companion object {
        /**
         * 10 × 60,000 = 600,000 ms, so ten minutes.
         */
        const val REFRESH_MS = 10 * 60_000L
        const val MINUTE_MS = 60_000L
        /**
         * Lower bound for the page tick: a timeoutSec of 2 becomes 5, so 5,000 ms.
         */
        const val MIN_FRAME_SEC = 5L
    }

    /**
     * Later init calls return early, so only the first call's station list and timeout take
     * effect.
     */
    private var started = false
    private var stationIds: List<String> = emptyList()

    /**
     * Keyed by station id; holds the unfiltered lists from the last load that gave a station.
     */
    private val raw = mutableMapOf<String, StationRaw>()

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    fun init(cellType: CellType, stationIds: List<String>, timeoutSec: Long) {
        if (started) return
        started = true
        this.stationIds = stationIds
        Timber.d("YandexScheduleViewModel | stations: $stationIds, timeout: $timeoutSec")

        // Фоновые обновления тайм-таблиц
        viewModelScope.launch {
            while (true) {
                // Publishing after each station shows boards as each one loads, not after all of
                // them.
                stationIds.forEach {
                    refresh(cellType, it)
                    publish()
                }
                // The wait starts only after every station has loaded, so each round takes ten
                // minutes plus load time.
                delay(REFRESH_MS)
            }
        }

        // Обновление времени (редко)
        viewModelScope.launch {
            while (true) {
                // Republishes the same raw data so ScheduleWindow.rows drops rows as time passes
                // between reloads.
                delay(MINUTE_MS)
                publish()
            }
        }

        // UI тик для переворота таблиц той частоты, что указал
        viewModelScope.launch {
            while (true) {
                val intervalMs = timeoutSec.coerceAtLeast(MIN_FRAME_SEC) * 1000
                delay(intervalMs)
                // A new step makes Loaded unequal to the previous value, so the StateFlow emits
                // even when the boards are unchanged.
                step += 1
                publish()
            }
        }
    }

    private suspend fun refresh(cellType: CellType, stationId: String) {
        // Если загрузка не удалась -- остаёмся на прошлых данных
        val prevState = raw[stationId]
        val departures = load(cellType, EventType.Departure, stationId)
        val arrivals = load(cellType, EventType.Arrival, stationId)
        // With no station from either load or earlier data, raw is left alone and publish skips
        // this id.
        val station = departures?.station ?: arrivals?.station ?: prevState?.station ?: return

        // Each list falls back on its own: if departures fail but arrivals succeed, old departures
        // stay beside new arrivals; on a first failure the list is empty.
        val newDep = departures?.items ?: prevState?.departures ?: emptyList()
        val newArr = arrivals?.items ?: prevState?.arrivals ?: emptyList()
        raw[stationId] = StationRaw(station, newDep, newArr)
    }

    private suspend fun load(cellType: CellType, type: EventType, stationId: String): Fetched? {
        val today = timezonesInteractor.getToday()
        val todayDate = LocalDate.of(today.year, today.monthNumber, today.dayOfMonth)

        val dates = mutableListOf<LocalDate>()
        val nowMinutes = today.hour * 60 + today.minute

        // At 00:30, nowMinutes is 30; ScheduleWindow decides whether that minute also needs
        // yesterday's timetable.
        if (ScheduleWindow.needsPreviousDay(nowMinutes)) {
            dates += todayDate.minusDays(1)
        }
        dates += todayDate

        // Days that fail are dropped; load returns null only when every day failed.
        val entities = dates.mapNotNull { d -> fetch(cellType, type, stationId, d) }
        if (entities.isEmpty()) return null

        var merged = entities.flatMap { it.schedules }

        // The next day is decided from the merged list and the current time; if that fetch fails,
        // merged keeps what it already has.
        if (ScheduleWindow.needsNextDay(merged, timezonesInteractor.nowMs())) {
            fetch(cellType, type, stationId, todayDate.plusDays(1))
                ?.let { merged += it.schedules }
        }

        // Station comes from the first successful day, which is yesterday when it loaded.
        return Fetched(entities.first().station, merged)
    }

    private suspend fun fetch(
        cellType: CellType,
        eventType: EventType,
        stationId: String,
        date: LocalDate
    ): YandexScheduleEntity? =
        try {
            interactor.schedule(cellType, eventType, stationId, date)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "schedule: $stationId $eventType $date")
            null
        }

    private fun publish() {
        val nowMs = timezonesInteractor.nowMs()
        // Boards keep stationIds order; if none has data, uiState keeps its previous value,
        // Loading at first.
        val boards = stationIds.mapNotNull { id ->
            val s = raw[id] ?: return@mapNotNull null
            StationBoard(
                station = s.station,
                departures = ScheduleWindow.rows(s.departures, EventType.Departure, nowMs),
                arrivals = ScheduleWindow.rows(s.arrivals, EventType.Arrival, nowMs)
            )
        }
        if (boards.isNotEmpty()) _uiState.value = UiState.Loaded(boards, step)
    }

    private var step = 0

    sealed class UiState {
        object Loading : UiState()
        data class Loaded(val boards: List<StationBoard>, val step: Int) : UiState()
    }

    data class StationBoard(
        val station: YandexScheduleStationEntity,
        val departures: List<ScheduleWindow.Row>,
        val arrivals: List<ScheduleWindow.Row>
    ) {
        fun rows(type: EventType): List<ScheduleWindow.Row> =
            when (type) {
                EventType.Departure -> departures
                EventType.Arrival -> arrivals
            }
    }

    private data class Fetched(val station: YandexScheduleStationEntity, val items: List<YandexScheduleScheduleEntity>)

    /**
     * Lists stay unfiltered here; publish filters them for the current time on each call.
     */
    private data class StationRaw(
        val station: YandexScheduleStationEntity,
        val departures: List<YandexScheduleScheduleEntity>,
        val arrivals: List<YandexScheduleScheduleEntity>
    )
}
