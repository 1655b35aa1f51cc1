/*
 * Serializable body that pairs one board id with a list of cell ids.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys are board_id and cell_ids, set by SerialName.
 */
@Serializable
data class PlaybackStartRequest(
    @SerialName("board_id") val boardId: Long,
    @SerialName("cell_ids") val cellIds: List<Long>,
)
