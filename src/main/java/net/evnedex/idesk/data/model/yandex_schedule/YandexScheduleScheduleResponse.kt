/*
 * Holds one serializable schedule entry: number, title, carrier, running days and optional
 * vehicle, departure and arrival.
 */
package net.evnedex.idesk.data.model.yandex_schedule

import kotlinx.serialization.Serializable

/**
 * Vehicle, departure and arrival default to null, so they may be absent when decoding; the other
 * fields are required.
 */
@Serializable
data class YandexScheduleScheduleResponse(
    val number: String,
    val title: String,
    val carrier: String,
    val vehicle: String? = null,
    val departure: String? = null,
    val arrival: String? = null,
    val days: String
)
