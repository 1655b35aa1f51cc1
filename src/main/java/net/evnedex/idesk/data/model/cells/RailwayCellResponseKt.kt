/*
 * Turns decoded railway cell responses into domain entities, copying each field as is and
 * converting every nested code with the second mapper.
 */
@file:JvmName("RailwayCellResponseKt")

package net.evnedex.idesk.data.model.cells

import net.evnedex.idesk.domain.model.cells.RailwayCellCodeEntity
import net.evnedex.idesk.domain.model.cells.RailwayCellEntity

/**
 * Codes keep their order, and an empty code list gives an empty list.
 */
fun RailwayCellResponse.toEntity(): RailwayCellEntity = RailwayCellEntity(
    id = id,
    timeout = timeout,
    sort = sort,
    boardId = boardId,
    cellType = cellType,
    railwayCodes = railwayCodes.map { it.toEntity() }
)

/**
 * Only code and name are carried over to the entity.
 */
fun RailwayCellCodeResponse.toEntity(): RailwayCellCodeEntity = RailwayCellCodeEntity(
    code = code,
    name = name
)
