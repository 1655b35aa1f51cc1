/*
 * Holds a slideshow cell's playlist and draws it through the SlideshowCell composable, which
 * receives this entity plus the board's layout, the screen orientation and the visibility flag.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.SlideshowCell

data class SlideshowCellEntity(
    val id: Long,
    val boardId: Long,
    override val cellType: CellType,
    val playlist: List<SlideshowPlaylistItemEntity>
) : CellEntity {

    @Composable
    override fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean
    ) {
        // The board's layout goes in as orientation while screenOrientation is passed on
        // separately, so SlideshowCell receives both values.
        SlideshowCell(
            modifier = modifier,
            value = this,
            orientation = board.layout,
            screenOrientation = screenOrientation,
            isVisible = isVisible
        )
    }
}
