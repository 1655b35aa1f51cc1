/*
 * Lays out a landscape station board: a header from Top, then arrivals and departures shown side
 * by side in two equal-width ScheduleContainer panels. Both panels share the board's transport
 * type and the two text styles below, and each panel fills its rows with board.rows for its own
 * event type. A preview at fold-device size is also declared.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDateTime
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleViewModel
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.dark
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.montserratFamily

/**
 * Panel title style; the 40sp line height is twice the 20sp font size, which gives the title extra
 * vertical room.
 */
private val scheduleContainerTextStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = montserratFamily,
    lineHeight = 40.sp,
)

/**
 * Column-title style handed to each TableHeader.
 */
private val tableHeaderTextStyle = TextStyle(
    fontSize = 18.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = latoFamily,
    lineHeight = 24.sp,
)

/**
 * getToday is passed to Top without being called, so the header asks for the current time itself;
 * a null pageLabel is passed on as is.
 */
@Composable
fun HorizontalSchedule(
    board: YandexScheduleViewModel.StationBoard,
    pageLabel: String?,
    getToday: () -> LocalDateTime,
) {
    val transportType = board.station.transportType

    // safeDrawingPadding comes before background, so the dark fill stays inside the system insets;
    // the 20dp padding is then applied inside that fill.
    Column(
        modifier = Modifier
            .safeDrawingPadding()
            .background(dark)
            .padding(
                vertical = 20.dp,
                horizontal = 20.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The station title and the scheduleTitle label are upper-cased here, and the orientation
        // is fixed to Horizontal.
        Top(
            topData = TopData(
                orientation = LayoutOrientation.Horizontal,
                getToday = getToday,
            ),
            transportType = transportType,
            stationName = board.station.title.uppercase(),
            stationType = scheduleTitle(transportType).uppercase(),
            pageLabel = pageLabel,
        )

        Spacer(Modifier.height(20.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The list order puts arrivals on the left. The spacer is added only when index > 0,
            // so the two panels get one 20dp gap between them and none at the ends.
            listOf(
                EventType.Arrival,
                EventType.Departure,
            ).forEachIndexed { index, type ->
                if (index > 0) Spacer(Modifier.width(20.dp))
                // Both panels use weight 1, so they split the space left after the gap evenly; for
                // example, a 1000dp row gives 490dp to each panel.
                ScheduleContainer(
                    modifier = Modifier.weight(1f),
                    type = type,
                    transportType = transportType,
                    textStyle = scheduleContainerTextStyle,
                ) {
                    TableHeader(
                        transportType = transportType,
                        headerTextStyle = tableHeaderTextStyle,
                    )
                    // The rows receive only transportType.hasGateColumn, while TableHeader
                    // receives the whole transport type.
                    ScheduleRows(board.rows(type), transportType.hasGateColumn)
                }
            }
        }
    }
}

/**
 * The preview is sized 1280×800dp and its body only applies IdeskTheme.
 */
@Composable
@Preview(
    device = "id:pixel_fold",
    widthDp = 1280,
    heightDp = 800,
)
private fun HorizontalSchedule_preview() {
    IdeskTheme {
    }
}
