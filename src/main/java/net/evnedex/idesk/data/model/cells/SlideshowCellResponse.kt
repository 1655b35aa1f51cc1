/*
 * Holds a slideshow cell decoded by kotlinx.serialization. It reads the JSON keys board_id and
 * cell_type, and it fills the cellType property required by CellResponse.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

@Serializable
data class SlideshowCellResponse(
    val id: Long,
    @SerialName("board_id")
    val boardId: Long,  
    @SerialName("cell_type")
    override val cellType: CellType,
    val playlist: List<SlideshowPlaylistItemResponse>
) : CellResponse
