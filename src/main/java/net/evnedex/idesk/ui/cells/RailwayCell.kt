package net.evnedex.idesk.ui.cells

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.cells.RailwayCellEntity
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleCell

/**
 * Upper bound on how many distinct station codes are handed to the schedule cell; any further
 * codes are dropped.
 */
const val MAX_SCHEDULE_STATIONS = 4

@Composable
fun RailwayCell(
  modifier: Modifier,
  value: RailwayCellEntity,
  orientation: LayoutOrientation,
) {
  // Duplicates are removed before the cap, so repeats don't use up slots: codes a, a, b, c, d, e
  // give a, b, c, d.
  val stationCodes = value.railwayCodes
    .map { it.code }
    .distinct()
    .take(MAX_SCHEDULE_STATIONS)

  // With no codes the composable emits nothing at all.
  if (stationCodes.isEmpty()) return

  // timeout is never below 30: a timeout of 10 becomes 30, while 60 stays 60.
  YandexScheduleCell(
    modifier = modifier,
    cellType = value.cellType,
    orientation = orientation,
    stationIds = stationCodes,
    timeout = value.timeout.takeIf { it > 30L } ?: 30L,
  )
}
