/*
 * Converts any decoded cell to its domain entity by dispatching on the cell's runtime class to the
 * type-specific toEntity.
 */
package net.evnedex.idesk.data.model.cells.base

import net.evnedex.idesk.data.model.cells.AirportCellResponse
import net.evnedex.idesk.data.model.cells.ArtboardCellResponse
import net.evnedex.idesk.data.model.cells.DirectionCellResponse
import net.evnedex.idesk.data.model.cells.EventsCellResponse
import net.evnedex.idesk.data.model.cells.RailwayCellResponse
import net.evnedex.idesk.data.model.cells.SlideshowCellResponse
import net.evnedex.idesk.data.model.cells.VideoLinkCellResponse
import net.evnedex.idesk.data.model.cells.toEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity

fun CellResponse.toEntity(): CellEntity? {
    // Each branch smart-casts this, so the call binds to that class's own extension instead of
    // recursing; any other cell, such as EmptyCellResponse, yields null.
    return when (this) {
        is AirportCellResponse -> this.toEntity()
        is RailwayCellResponse -> this.toEntity()
        is DirectionCellResponse -> this.toEntity()
        is SlideshowCellResponse -> this.toEntity()
        is VideoLinkCellResponse -> this.toEntity()
        is ArtboardCellResponse -> this.toEntity()
        is EventsCellResponse -> this.toEntity()
        else -> null
    }
}
