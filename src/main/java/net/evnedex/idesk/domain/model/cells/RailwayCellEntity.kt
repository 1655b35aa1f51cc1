/*
 * Holds a railway cell's settings and its list of railway code entries. It draws the cell by
 * passing itself and the board's layout to the RailwayCell composable.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.RailwayCell

data class RailwayCellEntity(
    val id: Long,
    val timeout: Long,
    val sort: Long?,
    val boardId: Long,
    override val cellType: CellType,
    val railwayCodes: List<RailwayCellCodeEntity>
) : CellEntity {
    @Composable
    override fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean
    ) {
        // fillMaxSize is chained onto the caller's modifier, so the caller's constraints apply
        // first and the railway view then takes all the space left to it.
        RailwayCell(
            modifier.fillMaxSize(),
            this,
            board.layout
        )
    }
}
