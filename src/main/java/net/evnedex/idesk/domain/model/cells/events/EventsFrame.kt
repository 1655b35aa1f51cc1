package net.evnedex.idesk.domain.model.cells.events

/** Кадр дисплея: номер страницы и языки показа. */
data class EventsFrame(
    val page: Int,
    val languages: List<EventLanguage>,
)
