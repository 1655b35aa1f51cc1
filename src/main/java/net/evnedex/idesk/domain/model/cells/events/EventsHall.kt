package net.evnedex.idesk.domain.model.cells.events

/** Зал внутри группы. */
data class EventsHall(
    val id: Long,
    val name: LocalizedText,
    val location: LocalizedText?,
    val arrow: EventArrow,
    val note: LocalizedText?,
)
