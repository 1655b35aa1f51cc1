package net.evnedex.idesk.domain.model.cells.events

import java.time.LocalDateTime
import java.time.LocalTime

/** Pure, idempotent scheduling for the events-display cell. */
object EventsSchedule {

    /** List-layout page capacity per orientation. */
    const val ROWS_PORTRAIT = 14
    const val ROWS_LANDSCAPE = 8

    /** Groups layout: halls per mini-table, minis per page, per orientation. */
    const val HALLS_PER_GROUP = 4
    const val GROUPS_PORTRAIT = 2
    const val GROUPS_LANDSCAPE = 3

    /** Doorplate "next events" depth. */
    private const val DOORPLATE_NEXT = 2

    /**
     * Today's occurrences still relevant at [now], sorted by start and event id. Keeps sessions of
     * today that have not ended yet and whose show-before window is open. [hallId] scopes to one
     * hall (doorplate), null = every event (list layout).
     */
    fun upcomingToday(
        events: List<EventItem>,
        now: LocalDateTime,
        hallId: Long? = null,
    ): List<EventOccurrence> {
        val day = now.toLocalDate()
        // The session end is exclusive: a session ending exactly at now is dropped.
        val time = now.toLocalTime()
        return events
            .filter { hallId == null || hallId in it.hallIds }
            .flatMap { ev ->
                ev.sessions
                    .filter { it.date == day && time.isBefore(it.end) && isShown(ev, it, time) }
                    .map { EventOccurrence(ev, it, null) }
            }
            .sortedWith(compareBy({ it.session.start }, { it.event.id }))
    }

    /**
     * Is the show-before window open? Always true without a window; otherwise true from
     * [EventItem.showBeforeMin] minutes before the start, or when that moment wraps past midnight.
     */
    private fun isShown(event: EventItem, session: EventSession, time: LocalTime): Boolean {
        if (event.showBeforeMin == 0) return true
        val openFrom = session.start.minusMinutes(event.showBeforeMin.toLong())
        // LocalTime wraps at midnight: start 00:30 with a 60-minute window gives openFrom 23:30,
        // after the start, so the session shows all day. A negative window also lands here.
        return !time.isBefore(openFrom) || openFrom.isAfter(session.start)
    }

    /** Doorplate state for a cell bound to [hallId]. */
    fun doorplate(events: List<EventItem>, hallId: Long?, now: LocalDateTime): DoorplateState {
        if (hallId == null) return DoorplateState.Empty
        val today = upcomingToday(events, now, hallId)
        if (today.isEmpty()) return DoorplateState.Empty
        // Ongoing wins; otherwise the next one today.
        val main = today.firstOrNull { it.isOngoing(now) } ?: today.first()
        val next = today.drop(today.indexOf(main) + 1).take(DOORPLATE_NEXT)
        return DoorplateState.Main(main, next)
    }

    /** Flat row list for the List layout: one row per hall (halls[] repeats the row). */
    fun listRows(
        events: List<EventItem>,
        halls: List<EventsHall>,
        now: LocalDateTime,
    ): List<EventOccurrence> {
        // Position in [halls] breaks ties between rows with the same start; hall ids absent from
        // [halls] produce no row.
        val hallOrder = halls.withIndex().associate { (i, h) -> h.id to i }
        return upcomingToday(events, now)
            .flatMap { occ ->
                occ.event.hallIds.mapNotNull { hallId ->
                    halls.find { it.id == hallId }?.let { occ.copy(hall = it) }
                }
            }
            .sortedWith(compareBy(
                { it.session.start },
                { it.hall?.let { h -> hallOrder[h.id] } ?: Int.MAX_VALUE },
                { it.event.id },
            ))
    }

    /** Chunk a row list into pages by capacity. */
    fun <T> pages(rows: List<T>, isPortrait: Boolean): List<List<T>> =
        rows.chunked(if (isPortrait) ROWS_PORTRAIT else ROWS_LANDSCAPE).ifEmpty { listOf(emptyList()) }

    /** Chunk groups into mini-tables per page; groups with > [HALLS_PER_GROUP] halls split into
     *  several copies of the group, each with a part of the halls. */
    fun groupPages(groups: List<EventsGroup>, isPortrait: Boolean): List<List<EventsGroup>> {
        // Nine halls become minis of 4, 4 and 1; a group without halls stays as one mini.
        val minis = groups.flatMap { g ->
            g.halls.chunked(HALLS_PER_GROUP).map { g.copy(halls = it) }.ifEmpty { listOf(g) }
        }
        // No groups still yields one empty page.
        return minis.chunked(if (isPortrait) GROUPS_PORTRAIT else GROUPS_LANDSCAPE)
            .ifEmpty { listOf(emptyList()) }
    }

    /** The ongoing session for one hall, or else the next upcoming one today. */
    fun nextInHall(events: List<EventItem>, hallId: Long, now: LocalDateTime): EventOccurrence? {
        val today = upcomingToday(events, now, hallId)
        return today.firstOrNull { it.isOngoing(now) } ?: today.firstOrNull()
    }

    /**
     * Expand [pageCount] pages × the chosen [languages] into an ordered frame cycle.
     *  - [alternate] && >1 language → page-major interleave `page0:RU, page0:EN, page1:RU, …` so each
     *    page is shown once per language.
     *  - otherwise every frame shows all [languages] at once (one language → a single frame set).
     */
    fun frames(pageCount: Int, languages: List<EventLanguage>, alternate: Boolean): List<EventsFrame> {
        // A page count of zero or less still produces one frame.
        val pages = 0 until pageCount.coerceAtLeast(1)
        // With no languages selected, Ru is used alone.
        val langs = languages.ifEmpty { listOf(EventLanguage.Ru) }
        return if (alternate && langs.size > 1) {
            // Two pages and two languages give four single-language frames.
            pages.flatMap { p -> langs.map { lang -> EventsFrame(p, listOf(lang)) } }
        } else {
            pages.map { p -> EventsFrame(p, langs) }
        }
    }

    /**
     * Current frame + milliseconds remaining in it, derived from a monotonic [elapsedMs].
     */
    fun frameAt(elapsedMs: Long, frameCount: Int, intervalMs: Long): Pair<Int, Long> {
        // One frame or a non-positive interval never rotates; a negative interval reports zero
        // remaining.
        if (frameCount <= 1 || intervalMs <= 0L) return 0 to intervalMs.coerceAtLeast(0L)
        // Example: elapsed 7500, interval 2000 and three frames give 7500 / 2000 = 3, and 3 % 3 =
        // frame 0.
        val frame = (elapsedMs.coerceAtLeast(0L) / intervalMs % frameCount).toInt()
        // Same example: 2000 - 7500 % 2000 = 500 ms left. The result always falls in
        // 1..intervalMs.
        val remaining = intervalMs - (elapsedMs.coerceAtLeast(0L) % intervalMs)
        return frame to remaining
    }
}
