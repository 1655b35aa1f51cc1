/*
 * Ties a board to day numbers, optional start/end times and a default flag.
 */
package net.evnedex.idesk.domain.model

import kotlinx.datetime.LocalTime

data class BroadcastBlockEntity(
    val days: List<Int>,
    val timeStart: LocalTime? = null,
    val timeEnd: LocalTime? = null,
    val isDefault: Boolean = false,
    val board: BroadcastBoardEntity,
)
