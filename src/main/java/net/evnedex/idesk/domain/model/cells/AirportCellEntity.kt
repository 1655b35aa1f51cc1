/*
 * Holds one airport cell's data for a board, with its timeout, optional sort value and airport
 * codes. It draws itself by passing itself and the board's layout to AirportCell.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.AirportCell

data class AirportCellEntity(
  val id: Long,
  val timeout: Long,
  val sort: Long?,
  val boardId: Long,
  override val cellType: CellType,
  val airportCodes: List<AirportCellCodeEntity>
) : CellEntity {

  @Composable
  override fun Content(
    modifier: Modifier,
    board: BroadcastBoardEntity,
    screenOrientation: ScreenOrientation,
    isVisible: Boolean
  ) {
    // fillMaxSize is chained onto the caller's modifier, so the cell takes all the space its board
    // slot gives it.
    AirportCell(modifier.fillMaxSize(), this, board.layout)
  }

}
