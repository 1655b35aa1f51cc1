package net.evnedex.core.domain

import android.icu.util.TimeZone

/**
 * A time zone with the name it is listed under, e.g. "GMT+03:00".
 */
data class TimeZoneWrapper(
    val name: String,
    val timeZone: TimeZone,
)

fun TimeZone.wrap(): TimeZoneWrapper = TimeZoneWrapper(name = displayName, timeZone = this)
