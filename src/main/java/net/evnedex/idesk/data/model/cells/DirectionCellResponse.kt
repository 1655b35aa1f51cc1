/*
 * Holds a direction cell decoded from JSON. It maps snake_case keys onto camelCase properties and
 * meets the CellResponse contract through cellType.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

/**
 * Because mediaPath defaults to null, JSON without a media_path key still decodes.
 */
@Serializable
data class DirectionCellResponse(
    val id: Long,
    val name: String,
    val type: Direction,
    @SerialName("board_id")
    val boardId: Long,
    @SerialName("cell_type")
    override val cellType: CellType,
    @SerialName("media_path")
    val mediaPath: String? = null
) : CellResponse
