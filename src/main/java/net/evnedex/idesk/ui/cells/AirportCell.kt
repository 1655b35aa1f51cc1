/*
 * Renders an airport cell as a schedule cell, passing its airport codes as station IDs with
 * duplicates removed, and raising its timeout to at least 30.
 */
package net.evnedex.idesk.ui.cells

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.cells.AirportCellEntity
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleCell

@Composable
fun AirportCell(
    modifier: Modifier,
    value: AirportCellEntity,
    orientation: LayoutOrientation,
) {
    // At most four distinct airport codes are shown; nothing is drawn without any
    val stationCodes = value.airportCodes.map { it.code }.distinct().take(MAX_SCHEDULE_STATIONS)
    // Returning early means the schedule cell is not composed for a cell with no codes.
    if (stationCodes.isEmpty()) return
    // A timeout of 10 becomes 30, while 45 stays 45.
    YandexScheduleCell(
        modifier = modifier,
        cellType = value.cellType,
        orientation = orientation,
        stationIds = stationCodes,
        timeout = maxOf(value.timeout, 30L),
    )
}
