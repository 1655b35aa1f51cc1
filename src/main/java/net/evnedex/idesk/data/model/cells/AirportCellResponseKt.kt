/*
 * Converts decoded airport cell responses into domain entities field by field.
 */
@file:JvmName("AirportCellResponseKt")

package net.evnedex.idesk.data.model.cells

import net.evnedex.idesk.domain.model.cells.AirportCellCodeEntity
import net.evnedex.idesk.domain.model.cells.AirportCellEntity

/**
 * Nested codes go through the AirportCellCodeResponse overload below, keeping their order and
 * count.
 */
fun AirportCellResponse.toEntity() = AirportCellEntity(
    id = id,
    timeout = timeout,
    sort = sort,
    boardId = boardId,
    cellType = cellType,
    airportCodes = airportCodes.map { it.toEntity() }
)

fun AirportCellCodeResponse.toEntity() = AirportCellCodeEntity(
    code = code,
    name = name
)
