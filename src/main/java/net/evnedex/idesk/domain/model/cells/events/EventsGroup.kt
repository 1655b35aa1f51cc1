package net.evnedex.idesk.domain.model.cells.events

/** Группа залов со своей стрелкой направления. */
data class EventsGroup(
    val title: LocalizedText,
    val arrow: EventArrow,
    val note: LocalizedText?,
    val halls: List<EventsHall>,
)
