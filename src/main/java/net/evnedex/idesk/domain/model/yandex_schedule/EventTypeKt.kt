/*
 * Matches text against lowercased entry names exactly, so "Arrival" falls back to Departure.
 */
package net.evnedex.idesk.domain.model.yandex_schedule

fun String.toEventType(): EventType =
    EventType.entries.firstOrNull { it.name.lowercase() == this } ?: EventType.Departure
