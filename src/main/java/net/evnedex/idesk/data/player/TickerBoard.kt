/*
 * Models a serializable board whose id maps to the board_id key.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing items decode as an empty list.
 */
@Serializable
data class TickerBoard(
    @SerialName("board_id") val boardId: Long,
    val items: List<TickerItem> = emptyList()
)
