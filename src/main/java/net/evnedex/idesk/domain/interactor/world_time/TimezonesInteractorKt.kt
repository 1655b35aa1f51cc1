@file:JvmName("TimezonesInteractorKt")

package net.evnedex.idesk.domain.interactor.world_time

import java.time.OffsetDateTime

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toKotlinLocalDateTime

fun android.icu.util.TimeZone.toKotlinTimeZone(): TimeZone {
    // TimeZone.of throws if kotlinx.datetime does not recognise the ICU id.
    return TimeZone.of(this.id)
}

fun parseStationLocalTime(isoDate: String): LocalDateTime? {
    // Парсим ISO-дату с offset (вида +03:00) и берём локальное время напрямую.
    val offset = runCatching {
        OffsetDateTime.parse(isoDate).toLocalDateTime().toKotlinLocalDateTime()
    }
    // Резерв на ISO без offset (чистое LocalDateTime «2026-07-02T18:00:00»).
    val local = offset.recoverCatching {
        java.time.LocalDateTime.parse(isoDate).toKotlinLocalDateTime()
    }
    // Null only when both formats fail; the parsed offset is dropped, not converted to the device
    // zone.
    return local.getOrNull()
}
