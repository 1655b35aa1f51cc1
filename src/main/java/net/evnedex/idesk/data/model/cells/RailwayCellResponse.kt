/*
 * Holds one railway cell decoded by kotlinx.serialization, with snake_case JSON keys mapped
 * through SerialName and the cell type exposed through CellResponse.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

/**
 * A missing sort key decodes to null, while a missing key for any other property makes decoding
 * fail.
 */
@Serializable
data class RailwayCellResponse(
    val id: Long,
    val timeout: Long,
    val sort: Long? = null,
    @SerialName("board_id")
    val boardId: Long,
    @SerialName("cell_type")
    override val cellType: CellType,
    @SerialName("railway_codes")
    val railwayCodes: List<RailwayCellCodeResponse>
) : CellResponse
