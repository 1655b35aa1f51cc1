/*
 * Common contract for board cells: each exposes its cell type and may draw itself.
 */
package net.evnedex.idesk.domain.model.cells.base

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation

interface CellEntity {
    /**
     * The default draws nothing, so a cell that does not override Content renders empty.
     */
    @Composable
    fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean,
    ) = Unit

    val cellType: CellType
}
