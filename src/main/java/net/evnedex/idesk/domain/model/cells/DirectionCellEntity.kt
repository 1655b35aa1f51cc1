/*
 * Holds a direction cell and draws it full-size, choosing how much room its media gets from the
 * total of the board's schema.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.Direction
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.DirectionCell

data class DirectionCellEntity(
    val id: Long,
    val name: String,
    val type: Direction,
    val boardId: Long,
    override val cellType: CellType,
    val media: String?,
) : CellEntity {

    @Composable
    override fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean
    ) {
        val cellModifier = modifier.fillMaxSize()

        // Sums all schema entries; for example, a schema adding up to 2f yields a weight of 0.75f
        // below.
        val displayedSchemaValue = board.schema.sum()

        // Matches exact float totals, so only 1f and 2f pick 1f and 0.75f; any other total, such
        // as 3f or 0f, gives 0.5f.
        val cellWeight = when (displayedSchemaValue) {
            1f -> 1f
            2f -> 0.75f
            else -> 0.5f
        }
        DirectionCell(
            modifier = cellModifier,
            value = this,
            mediaWeight = cellWeight
        )
    }
}
