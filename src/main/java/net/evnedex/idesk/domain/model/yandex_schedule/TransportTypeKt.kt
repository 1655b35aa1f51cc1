/*
 * Lowercases the text before matching an entry name; unmatched text becomes Plane.
 */
package net.evnedex.idesk.domain.model.yandex_schedule

fun String.toTransportType(): TransportType =
    TransportType.entries.firstOrNull { lowercase() == it.name.lowercase() } ?: TransportType.Plane
