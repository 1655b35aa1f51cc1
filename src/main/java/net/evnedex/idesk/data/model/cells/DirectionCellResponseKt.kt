/*
 * Converts decoded direction cells into domain entities. It also turns instant strings into local
 * date-times in the device's default time zone.
 */
@file:JvmName("DirectionCellResponseKt")

package net.evnedex.idesk.data.model.cells

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import net.evnedex.idesk.domain.model.cells.DirectionCellEntity
import net.evnedex.idesk.di.toServerUrl

/**
 * A relative mediaPath is resolved against the API host; a null one stays null.
 */
fun DirectionCellResponse.toEntity(): DirectionCellEntity = DirectionCellEntity(
    id = id,
    name = name,
    type = type,
    boardId = boardId,
    cellType = cellType,
    media = mediaPath?.toServerUrl()
)

/**
 * The instant is shifted into the system default zone, and then the offset is dropped. Text that
 * cannot be parsed throws DateTimeParseException.
 */
fun localDateTimeParseNotNull(date: String): LocalDateTime = OffsetDateTime.ofInstant(
    Instant.parse(date),
    ZoneId.systemDefault()
).toLocalDateTime()

/**
 * A null input returns null. A non-null but malformed string still throws.
 */
fun localDateTimeParseNullable(date: String?): LocalDateTime? =
    if (date != null) localDateTimeParseNotNull(date) else null
