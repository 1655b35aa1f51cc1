/*
 * Renders a schedule table in Compose as a header row of column titles above a body of item rows.
 * ScheduleRows measures the space it is given, asks ScheduleFrames.rowsThatFit how many rows of
 * ROW_HEIGHT fit, and draws only that many TableItem rows. Rows alternate their background and dim
 * past entries. TableHeader and TableItem use the same column layout: an 80dp time column, a 120dp
 * number column, a weighted route column and an optional 80dp gate column, with 24dp gaps between
 * them. A width change in one function must be made in the other too, or the columns drift apart.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.evnedex.core.ext.formatToString
import net.evnedex.idesk.domain.model.yandex_schedule.ScheduleFrames
import net.evnedex.idesk.domain.model.yandex_schedule.ScheduleWindow
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleScheduleEntity
import net.evnedex.uikit.R
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.dark
import net.evnedex.uikit.theme.grayBorder
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.lightDark
import net.evnedex.uikit.theme.white

/**
 * Opacity for rows whose departure has already passed. It is applied to the whole row, background
 * included.
 */
private const val PAST_ROW_ALPHA = 0.5f

// Высота строки таблицы.
val ROW_HEIGHT = 44.dp

/**
 * Таблица расписаний с адаптацией под формат экрана:
 *
 * Сначала считаем, сколько полных строк высотой [ROW_HEIGHT] поместится в доступной высоте,
 * потом рисуем только их.
 */
@Composable
fun ScheduleRows(
    rows: List<ScheduleWindow.Row>,
    showGate: Boolean = true
) = BoxWithConstraints(Modifier.fillMaxSize()) {
    // Both heights are passed as plain dp floats, so the count does not depend on screen density.
    // This relies on TableItem keeping its default ROW_HEIGHT, because the height argument is
    // never passed from here.
    val fitCount = ScheduleFrames.rowsThatFit(maxHeight.value, ROW_HEIGHT.value)
    Column {
        // take returns the whole list when fitCount exceeds its size and throws on a negative
        // count. Index 0 gets isOdd = true and so the lightDark background, index 1 gets dark, and
        // the pattern repeats.
        rows.take(fitCount).forEachIndexed { index, row ->
            TableItem(
                isOdd = index % 2 == 0,
                schedule = row.item,
                isPast = row.isPast,
                showGate = showGate,
            )
        }
    }
}

/**
 * Column titles for the table. The time and number widths here must match TableItem so the headers
 * sit above their cells.
 */
@Composable
fun TableHeader(
    transportType: TransportType,
    headerTextStyle: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 24.sp
    )
) = Row(
    modifier = Modifier
        .background(dark)
        .height(48.dp)
        .padding(horizontal = 24.dp)
        .fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.Top
) {
    Text(
        text = stringResource(R.string.schedule_column_time),
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .width(80.dp),
        color = grayBorder,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = headerTextStyle
    )

    // The 24dp spacers mirror the ones in TableItem; changing one without the other misaligns the
    // columns.
    Spacer(modifier = Modifier.width(24.dp))

    // The second column title comes from the transport type's own string resource, so it changes
    // with the kind of transport.
    Text(
        text = stringResource(transportType.transportNameRes),
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .width(120.dp),
        color = grayBorder,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = headerTextStyle
    )

    Spacer(modifier = Modifier.width(24.dp))

    // weight(1f) gives the route column all width left after the fixed columns, so a long title is
    // ellipsized rather than pushing the gate column off screen.
    Text(
        text = stringResource(R.string.schedule_column_route),
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .fillMaxWidth()
            .weight(1f),
        color = grayBorder,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = headerTextStyle
    )

    // The gate title is shown only for planes. TableItem decides this from its showGate flag
    // instead, so callers must pass a matching value or the header and rows will have different
    // column counts.
    if (transportType.hasGateColumn) {
        Spacer(modifier = Modifier.width(24.dp))

        Text(
            text = stringResource(R.string.schedule_column_gate),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .width(80.dp),
            color = grayBorder,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = headerTextStyle
        )
    }
}

/**
 * True only for TransportType.Plane; every other type has no gate column.
 */
val TransportType.hasGateColumn
    get() = this == TransportType.Plane

@Composable
@Preview
private fun TableHeader_preview() = IdeskTheme {
}

/**
 * One table row. The alpha modifier comes before background in the chain, so past rows dim their
 * fill as well as their text.
 */
@Composable
fun TableItem(
    isOdd: Boolean,
    schedule: YandexScheduleScheduleEntity,
    isPast: Boolean = false,
    showGate: Boolean = true,
    height: Dp = ROW_HEIGHT,
    timeItemTextStyle: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 22.sp,
        lineHeight = 26.4.sp
    ),
    numberItemTextStyle: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 18.sp,
        lineHeight = 21.6.sp
    ),
    cityToCityItemStyle: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 24.sp
    ),
    exitTextStyle: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 24.sp
    )
) = Row(
    modifier = Modifier
        .height(height)
        .alpha(if (isPast) PAST_ROW_ALPHA else 1f)
        .background(if (isOdd) lightDark else dark)
        .padding(horizontal = 24.dp)
        .fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.Top
) {
    // A null time yields an empty string, so the 80dp cell still takes its space and the later
    // columns stay aligned.
    Text(
        text = schedule.time?.let { it.formatToString("HH:mm") } ?: "",
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .width(80.dp),
        color = white,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = timeItemTextStyle,
    )

    Spacer(modifier = Modifier.width(24.dp))

    // The fixed 120dp column bounds the marquee, so a long number scrolls inside this width
    // instead of widening the row.
    Column(
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .width(120.dp)
    ) {
        // Because basicMarquee is given Integer.MAX_VALUE iterations, text that overflows keeps
        // scrolling for as long as the row is shown. Text that fits does not move.
        Text(
            text = schedule.number,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .basicMarquee(iterations = Integer.MAX_VALUE)
                .fillMaxWidth(),
            color = white,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = numberItemTextStyle,
        )
    }

    Spacer(modifier = Modifier.width(24.dp))

    // The route column takes the leftover width through weight(1f), as in the header. It has no
    // ellipsis, and a title that overflows scrolls instead.
    Column(
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .fillMaxWidth()
            .weight(1f)
    ) {
        Text(
            text = schedule.title,
            modifier = Modifier.basicMarquee(iterations = Integer.MAX_VALUE),
            color = white,
            style = cityToCityItemStyle,
            maxLines = 1,
        )
    }

    // This gate cell is controlled by showGate, not by hasGateColumn; ScheduleRows passes showGate
    // through, true by default.
    if (showGate) {
        Spacer(modifier = Modifier.width(24.dp))

        Text(
            text = "-",
            modifier = Modifier
                .basicMarquee(iterations = Integer.MAX_VALUE)
                .align(Alignment.CenterVertically)
                .width(80.dp),
            color = white,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = exitTextStyle
        )
    }
}

@Composable
@Preview
private fun TableItem_preview() = IdeskTheme {
}
