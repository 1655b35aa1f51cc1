package net.evnedex.idesk.domain.model.yandex_schedule

/**
 * What one carousel frame shows: which station, and whether the board is in departures or
 * arrivals mode. [type] is null only in the both-directions mode, where a frame carries no single
 * event type.
 */
data class ScheduleFrame(
    val station: Int,
    val type: EventType?,
)
