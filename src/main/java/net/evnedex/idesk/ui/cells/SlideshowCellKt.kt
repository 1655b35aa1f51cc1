/*
 * Keeps one preview lambda for SlideshowCell that builds a slideshow template of three image items
 * with empty media strings and draws it in a vertical layout with the screen orientation set to
 * Ninety.
 */
package net.evnedex.idesk.ui.cells

import androidx.compose.runtime.Composable
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.data.model.cells.MediaType
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowPlaylistItemEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation

/**
 * Singleton composable lambdas for [SlideshowCell] previews.
 */
object ComposableSingletonsSlideshowCellKt {
    /**
     * Item durations rise from 15 to 30 to 45, so the three slides differ only in duration; the
     * two leading 0L arguments are fixed, and the lambda reads no outside state.
     */
    internal var threeImageSlidesPreview: @Composable () -> Unit = {
        val template = SlideshowCellEntity(
            0L,
            0L,
            CellType.Slideshow,
            listOf(
                SlideshowPlaylistItemEntity(duration = 15L, type = MediaType.Image, media = ""),
                SlideshowPlaylistItemEntity(duration = 30L, type = MediaType.Image, media = ""),
                SlideshowPlaylistItemEntity(duration = 45L, type = MediaType.Image, media = ""),
            )
        )
        // The modifier and the template-preview flag are left at their default values.
        SlideshowCell(
            value = template,
            orientation = LayoutOrientation.Vertical,
            screenOrientation = ScreenOrientation.Ninety,
        )
    }
}
