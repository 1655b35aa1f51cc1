package net.evnedex.idesk.domain.model.cells.events

/** Состояние дверной таблички. */
sealed interface DoorplateState {

    /** Есть событие для показа: main — основное, next — следующие. */
    data class Main(val main: EventOccurrence, val next: List<EventOccurrence>) : DoorplateState

    /** Показывать нечего. */
    data object Empty : DoorplateState
}
