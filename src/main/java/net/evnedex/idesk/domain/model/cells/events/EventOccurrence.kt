package net.evnedex.idesk.domain.model.cells.events

import java.time.LocalDateTime

/** Показ: событие, конкретная сессия и зал. */
data class EventOccurrence(
    val event: EventItem,
    val session: EventSession,
    /** Зал показа; может отсутствовать. */
    val hall: EventsHall?,
) {
    /** Идёт прямо сейчас. */
    fun isOngoing(now: LocalDateTime): Boolean =
        now.toLocalDate() == session.date &&
            !now.toLocalTime().isBefore(session.start) &&
            now.toLocalTime().isBefore(session.end)
}
