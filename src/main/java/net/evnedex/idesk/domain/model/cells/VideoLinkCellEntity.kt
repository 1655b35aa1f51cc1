/*
 * Models a board cell that holds a video link and renders it by passing the whole entity to
 * VideoLinkCell, stretched to fill all the space it is given.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.VideoLinkCell

data class VideoLinkCellEntity(
    val id: Long,
    val link: String,
    val boardId: Long,
    override val cellType: CellType,
) : CellEntity {

    @Composable
    override fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean,
    ) {
        // Board and screen orientation are ignored here; only the visibility flag is passed on
        // with the entity.
        VideoLinkCell(modifier.fillMaxSize(), this, isVisible)
    }
}
