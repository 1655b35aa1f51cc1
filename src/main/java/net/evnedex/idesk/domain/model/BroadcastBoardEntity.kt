/*
 * Immutable board record combining layout, four service settings, cells and timestamps; as a data
 * class it compares by value and supports copy for edits.
 */
package net.evnedex.idesk.domain.model

import java.time.LocalDateTime

import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.cells.base.CellEntity

/**
 * Only tickerEnabled (false) and logoUrl (null) have defaults, so every other field must be
 * supplied.
 */
data class BroadcastBoardEntity(
    val id: Long,
    val name: String,
    val layout: LayoutOrientation,
    val schema: List<Float>,
    val weatherService: BroadcastWeatherServiceEntity,
    val waterService: BroadcastWaterServiceEntity,
    val currencyService: BroadcastCurrencyServiceEntity,
    val timeService: BroadcastTimeServiceEntity,
    val tickerEnabled: Boolean = false,
    val createdAt: LocalDateTime,
    val updatedAt: LocalDateTime,
    val cells: List<CellEntity>,
    val logoUrl: String?=null,
)
