package net.evnedex.idesk.player

import androidx.compose.runtime.staticCompositionLocalOf
import net.evnedex.idesk.domain.model.cells.AirportCellEntity
import net.evnedex.idesk.domain.model.cells.ArtboardCellEntity
import net.evnedex.idesk.domain.model.cells.DirectionCellEntity
import net.evnedex.idesk.domain.model.cells.EventsCellEntity
import net.evnedex.idesk.domain.model.cells.RailwayCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.VideoLinkCellEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity

/**
 * Carries a [PlaybackReporter] into the player composition tree. `null` when
 * none is provided.
 */
val LocalPlaybackReporter = staticCompositionLocalOf<PlaybackReporter?> { null }

/**
 * Carries the surface for non-fatal cell errors down the player composition
 * tree. `null` when none is provided.
 */
val LocalPlayerErrors = staticCompositionLocalOf<((String) -> Unit)?> { null }

/**
 * The stable identity of a cell for display reporting, or null for other cell
 * types: slideshow, artboard, video-link, and airport/railway/direction/event
 * cells qualify.
 */
fun CellEntity.cellIdOrNull(): Long? = when (this) {
    is SlideshowCellEntity -> id
    is ArtboardCellEntity -> id
    is VideoLinkCellEntity -> id
    is AirportCellEntity -> id
    is RailwayCellEntity -> id
    is DirectionCellEntity -> id
    is EventsCellEntity -> id
    else -> null
}
