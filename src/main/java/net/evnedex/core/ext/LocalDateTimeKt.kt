@file:JvmName("LocalDateTimeKt")

package net.evnedex.core.ext

import java.time.format.DateTimeFormatter
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

/**
 * Wall-clock time of the device in its current default zone.
 */
fun LocalDateTime.Companion.now(): LocalDateTime =
    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

/**
 * Formats with a java.time pattern such as "dd.MM.yyyy" or "HH:mm".
 */
fun LocalDateTime.formatToString(pattern: String): String =
    DateTimeFormatter.ofPattern(pattern).format(toJavaLocalDateTime())
