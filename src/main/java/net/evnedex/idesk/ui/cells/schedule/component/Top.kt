/*
 * Draws a schedule header strip: a bordered row with the transport icon, the station type and
 * name, an optional page label and the current date and time. topData.orientation decides where
 * the station type goes. In Horizontal it sits beside the icon on up to two lines. In Vertical it
 * sits above the station name in the middle column. A minute counter re-reads topData.getToday(),
 * so the clock refreshes with no outside state. The two previews show the same train station in
 * each orientation.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.evnedex.core.ext.formatToString
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.uikit.theme.grayBorder
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.white
import net.evnedex.uikit.theme.IdeskTheme

@Composable
fun Top(
    topData: TopData,
    transportType: TransportType,
    stationName: String,
    stationType: String,
    pageLabel: String? = null
) {

    // Counts elapsed minutes since this composable entered composition. It is both the effect key
    // and the remember key below.
    var timer by remember { mutableIntStateOf(0) }

    // Bumps the timer once a minute so the displayed date and time are refreshed
    LaunchedEffect(timer) {
        // Each run waits 60 seconds. The increment then changes the key, so Compose cancels this
        // effect and starts a new one, which forms a minute-long loop for as long as the header is
        // shown.
        delay(60000L)
       timer += 1
    }

    // Keyed on timer, so a new value is read from getToday() once per tick. Between ticks,
    // recomposition reuses the stored value.
    val today by remember(timer) { derivedStateOf { topData.getToday() } }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 2.dp,
                color = mainBlue,
                shape = RoundedCornerShape(20.dp)
            )
            .padding(topData.paddings),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        Icon(
            painter = painterResource(id = transportType.iconRes),
            contentDescription = null,
            modifier = Modifier
                .size(topData.iconSize)
                .align(Alignment.CenterVertically),
            tint = white
        )

        // Horizontal layouts put the station type beside the icon, not inside the name column.
        if(topData.orientation == LayoutOrientation.Horizontal) {
            // Only the first space becomes a line break, so the text fits the two-line limit. For
            // example "Bus stop" becomes "Bus" over "stop". A text with no space, like the
            // preview's "Электричка", stays on one line.
            val splitString = stationType
                .replaceFirst(' ', '\n')

            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 16.dp),
                text = splitString,
                color = white,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = topData.normalLato

            )
        }
        // weight(1f) gives this column all the width left over. That pushes the page label and the
        // clock to the right end, and long names are cut with an ellipsis instead of squeezing the
        // clock.
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if(topData.orientation == LayoutOrientation.Vertical) {
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally),
                    text = stationType,
                    color = white,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = topData.normalLato
                )
            }
            // The 8 dp top gap is used only in Vertical, where the station type sits above this
            // line.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = if(topData.orientation == LayoutOrientation.Vertical) 8.dp else 0.dp),
                text = stationName,
                color = white,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = topData.montserratSemiBold
            )
        }

        // The label is drawn only when pageLabel is non-null. With null, the clock follows the
        // name column directly.
        pageLabel?.let {
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 24.dp),
                text = pageLabel,
                color = grayBorder,
                maxLines = 1,
                style = topData.variantNormalLato

            )
        }

        // Both lines align to End, so the shorter time ends flush under the wider date.
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.End),
                text = today.formatToString(pattern = "dd.MM.yyyy"),
                color = white,
                style = topData.variantNormalLato
            )

            Text(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 8.dp),
                text = today.formatToString(pattern = "HH:mm"),
                color = white,
                style = topData.montserratSemiBold
            )
        }
    }

}

/**
 * Vertical preview: the station type appears centred above the station name.
 */
@Preview(showSystemUi = false)
@Composable
internal fun Top_preview_orientation_vertical() {
    IdeskTheme {
        Column {
            Top(
                topData = TopData(
                    orientation = LayoutOrientation.Vertical
                ),
                transportType = TransportType.Train,
                stationName = "Цветочная",
                stationType = "Электричка"
            )
        }
    }
}

/**
 * Horizontal preview: the station type appears beside the icon. Its text has no space, so it keeps
 * a single line.
 */
@Preview(showSystemUi = false)
@Composable
internal fun Top_preview_orientation_horizontal() {
    IdeskTheme {
        Column {
            Top(
                topData = TopData(
                    orientation = LayoutOrientation.Horizontal
                ),
                transportType = TransportType.Train,
                stationName = "Цветочная",
                stationType = "Электричка"
            )
        }
    }
}
