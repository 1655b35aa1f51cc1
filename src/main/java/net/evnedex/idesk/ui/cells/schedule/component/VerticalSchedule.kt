/*
 * Lays out one station's schedule board for a vertical cell and computes how many table rows that
 * layout can hold. VerticalSchedule stacks the Top block, then, for each event type shown, a
 * spacer and a weighted ScheduleContainer holding TableHeader and ScheduleRows fed from the board.
 * rowsPerHalf subtracts the same fixed heights from a cell height, so the private size constants
 * and the composable's structure must change together. previewBoard supplies sample data to the
 * two previews.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlinx.datetime.LocalDateTime

import net.evnedex.core.ext.now
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.ScheduleFrames
import net.evnedex.idesk.domain.model.yandex_schedule.ScheduleWindow
import net.evnedex.idesk.domain.model.yandex_schedule.StationType
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleScheduleEntity
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleStationEntity
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleViewModel
import net.evnedex.uikit.theme.dark
import net.evnedex.uikit.theme.IdeskTheme

/**
 * Fixed vertical sizes shared by rowsPerHalf and the layout below; changing one without the other
 * makes the computed row count disagree with what is drawn.
 */
private val OUTER_PADDING = 20.dp
private val TOP_HEIGHT = 88.dp
private val GAP = 20.dp
private val CONTAINER_TITLE_HEIGHT = 64.dp
private val TABLE_HEADER_HEIGHT = 48.dp

/**
 * How many table rows fit into each half of a vertical cell that shows departures and arrivals
 * at once.
 *
 * Must mirror [VerticalSchedule]'s composition and its [ScheduleContainer].
 */
fun rowsPerHalf(cellHeight: Dp): Int {
    // Worked example for a 1400dp cell: 1400 - 2 * 20 = 1360dp inside the vertical padding.
    val innerHeight = cellHeight - OUTER_PADDING * 2
    // GAP is subtracted twice because each of the two halves is preceded by its own spacer: 1360 -
    // 88 - 20 - 20 = 1232dp.
    val forBothHalves = innerHeight - TOP_HEIGHT - GAP - GAP
    // Equal weights give each container half, minus its title and table header: 1232 / 2 - 64 - 48
    // = 504dp left for rows.
    val perHalf = forBothHalves / 2 - CONTAINER_TITLE_HEIGHT - TABLE_HEADER_HEIGHT
    // Only plain dp values are passed on; turning the budget into a whole number of rows is left
    // to ScheduleFrames.rowsThatFit.
    return ScheduleFrames.rowsThatFit(perHalf.value, ROW_HEIGHT.value)
}

/** Whether each half of a cell showing both event types fits at least five rows. */
fun canSplit(cellHeight: Dp): Boolean = rowsPerHalf(cellHeight) >= 5

/**
 * Station schedule laid out for a vertical cell: the top block, then one table per event type.
 *
 * [type] selects which event type this cell shows; null shows departures and arrivals one above
 * the other (see [canSplit]).
 */
@Composable
fun VerticalSchedule(
    board: YandexScheduleViewModel.StationBoard,
    type: EventType?,
    pageLabel: String?,
    getToday: () -> LocalDateTime,
) {
    val transport = board.station.transportType

    // The horizontal 20dp padding does not affect height; the vertical OUTER_PADDING is the value
    // rowsPerHalf subtracts twice.
    Column(
        modifier = Modifier
            .safeDrawingPadding()
            .background(dark)
            .padding(horizontal = 20.dp, vertical = OUTER_PADDING),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Top(
            topData = TopData(
                orientation = LayoutOrientation.Vertical,
                getToday = getToday,
            ),
            transportType = transport,
            stationName = board.station.title.uppercase(),
            stationType = scheduleTitle(transport).uppercase(),
            pageLabel = pageLabel,
        )

        // A null type yields two entries with departures above arrivals; a given type yields just
        // that one.
        val sorties = when (type) {
            null -> listOf(EventType.Departure, EventType.Arrival)
            else -> listOf(type)
        }

        // weight(1f) on every container splits the height left after Top and the spacers equally,
        // so two entries get half each and a single entry takes all of it.
        sorties.forEach { sortie ->
            Spacer(modifier = Modifier.height(GAP))
            ScheduleContainer(
                modifier = Modifier.weight(1f),
                type = sortie,
                transportType = transport,
            ) {
                // The header is built from the same transport type that decides showGate below.
                TableHeader(transportType = transport)
                ScheduleRows(
                    rows = board.rows(sortie),
                    showGate = transport.hasGateColumn,
                )
            }
        }
    }
}

/**
 * Builds twelve sample rows that share the current time for arrival and departure, flags indices 0
 * and 1 as past, and reuses one list for both departures and arrivals.
 */
fun previewBoard(): YandexScheduleViewModel.StationBoard {
    val now = LocalDateTime.now()
    // The number interpolates the index, so i = 3 gives "035М".
    val rows = (0 until 12).map { i ->
        ScheduleWindow.Row(
            item = YandexScheduleScheduleEntity(
                number = "0${i}5М",
                title = "Москва — Казань",
                carrier = "ФПК",
                vehicle = null,
                arrival = now,
                departure = now,
                days = "",
            ),
            isPast = i < 2,
        )
    }
    return YandexScheduleViewModel.StationBoard(
        station = YandexScheduleStationEntity(
            title = "Казанский вокзал",
            stationType = StationType.TrainStation,
            transportType = TransportType.Train,
        ),
        departures = rows,
        arrivals = rows,
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF090B09)
@Composable
private fun VerticalSchedule_single_preview() {
    IdeskTheme {
        VerticalSchedule(
            board = previewBoard(),
            type = EventType.Departure,
            pageLabel = "1 · ОТПРАВЛЕНИЕ",
            getToday = { LocalDateTime.now() },
        )
    }
}

/**
 * A null type previews the stacked layout; 1400dp is the cell height traced in rowsPerHalf.
 */
@Preview(showBackground = true, backgroundColor = 0xFF090B09, heightDp = 1400)
@Composable
private fun VerticalSchedule_split_preview() {
    IdeskTheme {
        VerticalSchedule(
            board = previewBoard(),
            type = null,
            pageLabel = null,
            getToday = { LocalDateTime.now() },
        )
    }
}
