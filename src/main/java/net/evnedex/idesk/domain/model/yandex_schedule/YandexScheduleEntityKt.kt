@file:JvmName("YandexScheduleEntityKt")

package net.evnedex.idesk.domain.model.yandex_schedule

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

/**
 * Преобразует Date в строку
 *
 * @param pattern паттерн
 * @return строку
 */
fun Date.toString(pattern: String): String = LocalDateTime
    .ofInstant(toInstant(), ZoneId.systemDefault())
    .toString(pattern)

/**
 * Преобразует LocalDateTime в строку
 *
 * @param pattern паттерн
 * @return строку
 */
fun LocalDateTime.toString(pattern: String): String {
    // An invalid pattern throws IllegalArgumentException here. Zone or offset letters such as "z"
    // fail in format, because a LocalDateTime carries no zone.
    val formatter = DateTimeFormatter.ofPattern(pattern)
    return formatter.format(this)
}
