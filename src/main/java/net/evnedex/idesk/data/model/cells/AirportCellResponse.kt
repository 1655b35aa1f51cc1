/*
 * Holds one airport cell as decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * these properties.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

@Serializable
data class AirportCellResponse
/**
 * Only sort has a default, so a missing sort decodes as null, while any other missing key makes
 * decoding fail.
 */
constructor(
    val id: Long,
    val timeout: Long,
    val sort: Long? = null,
    @SerialName("board_id")
    val boardId: Long,
    @SerialName("cell_type")
    override val cellType: CellType,
    @SerialName("airport_codes")
    val airportCodes: List<AirportCellCodeResponse>
) : CellResponse
