package net.evnedex.idesk.domain.model.cells.events

import java.time.LocalDate
import java.time.LocalTime

/** Сессия события на дату. */
data class EventSession(
    val date: LocalDate,
    val start: LocalTime,
    val end: LocalTime,
)
