/*
 * The two event kinds a schedule board shows: departures and arrivals.
 */
package net.evnedex.idesk.domain.model.yandex_schedule

enum class EventType {
    Departure,
    Arrival,
}
