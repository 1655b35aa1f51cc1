package net.evnedex.idesk.domain.model.yandex_schedule

/**
 * Pure, Android-free logic for the schedule board's moving window over the boarding list: which
 * fetched items are closed (already gone) and therefore shown dimmed, when to fetch the next day
 * because upcoming coverage runs low, and when to fetch the previous day.
 */
object ScheduleWindow {
    private const val MINUTE_MS = 60_000L

    /**
     * How many *upcoming* rows a local-day request must cover; below this the next day is loaded.
     */
    const val MIN_UPCOMING = 20

    /**
     * How far into the past, in minutes, rows stay listed per event type: 15 minutes for a
     * departure, one hour for an arrival.
     */
    const val DEPARTURE_PAST_MIN = 15L
    const val ARRIVAL_PAST_MIN = 60L

    /**
     * The when is exhaustive, so adding an EventType entry forces a new case here.
     */
    fun pastMinutes(type: EventType): Long = when (type) {
        EventType.Departure -> DEPARTURE_PAST_MIN
        EventType.Arrival -> ARRIVAL_PAST_MIN
    }

    /**
     * True when fetched [items] for a local day no longer hold [MIN_UPCOMING] upcoming rows, so the
     * caller should load the next local day.
     */
    fun needsNextDay(items: List<YandexScheduleScheduleEntity>, nowMs: Long): Boolean =
        items.count { it.atMs?.let { at -> at >= nowMs } == true } < MIN_UPCOMING

    /**
     * One board row with closedness resolved against `now`. A row whose instant lies before `now`
     * is closed (past) and shown dimmed, but still listed. A row with no resolved instant is never
     * past.
     */
    data class Row(val item: YandexScheduleScheduleEntity, val isPast: Boolean)

    /**
     * The rows that make up a board: the fetched [items] with anything older than the [pastMinutes]
     * cutoff for [type] dropped, deduped, sorted by instant, each flagged closed or upcoming. Items
     * with no instant sort last and stay non-past.
     */
    fun rows(
        items: List<YandexScheduleScheduleEntity>,
        type: EventType,
        nowMs: Long,
    ): List<Row> {
        /**
         * For example, an arrival board at 12:00 has a cutoff of 11:00. Rows from 11:00 to 12:00
         * stay listed but are dimmed.
         */
        val cutoff = nowMs - pastMinutes(type) * MINUTE_MS
        return items
            .filterNot { it.atMs != null && it.atMs < cutoff }
            .distinctBy { it.number to (it.atMs ?: it.time) }
            .sortedWith(compareBy(nullsLast()) { it.atMs })
            .map { Row(it, it.atMs != null && it.atMs < nowMs) }
    }

    /**
     * True when [minuteOfDay] falls within the first [ARRIVAL_PAST_MIN] minutes of the day, so the
     * window reaches past local midnight and the caller should load the previous local day.
     */
    fun needsPreviousDay(minuteOfDay: Int): Boolean = minuteOfDay < ARRIVAL_PAST_MIN
}
