/*
 * Describes a video-link cell as decoded from JSON, holding the link and its cell_type;
 * ItemSerializer selects it for "video_link".
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

@Serializable
data class VideoLinkCellResponse(
    @SerialName("link") val link: String,
    @SerialName("cell_type") override val cellType: CellType,
) : CellResponse
