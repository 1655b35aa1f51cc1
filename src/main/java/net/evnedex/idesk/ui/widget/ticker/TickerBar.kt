package net.evnedex.idesk.ui.widget.ticker

import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import java.util.Locale
import net.evnedex.idesk.data.player.TickerItem

/**
 * Five spaces either side of the bullet keep entries apart while scrolling.
 */
private const val SEPARATOR = "     •     "

/** Height of the translucent ticker strip. */
val TICKER_BAR_HEIGHT = 64.dp

/** Opacity of the black background behind the text. */
private const val TICKER_BACKGROUND_ALPHA = 0.6f

/**
 * 32 sp text gives a 35.2 sp glyph cell, which still fits the 36 sp line height.
 */
private val TICKER_FONT_SIZE = 32.sp

/** Glyph cell: a touch taller than the text it sits in. */
private val TICKER_ICON_PLACEHOLDER = TICKER_FONT_SIZE.value.run { (this * 1.1f).sp }

/* ----- pure formatting ----- */

private val RU = Locale("ru", "RU")

/** Currency codes mapped to their signs for the ticker. */
private val CURRENCY_SIGNS = mapOf("RUB" to "₽", "USD" to "$", "EUR" to "€", "CNY" to "¥", "GBP" to "£")

/**
 * Rounding comes before the sign test, so -0.4 reads "0°" rather than a signed zero; 8.7 gives
 * "+9°" and -2.6 gives "−3°", with a minus sign rather than a hyphen.
 */
fun formatTemperature(value: Double): String {
    val rounded = value.roundToInt()
    val body = kotlin.math.abs(rounded)
    return when {
        rounded > 0 -> "+$body°"
        rounded < 0 -> "−$body°"
        else -> "0°"
    }
}

/** One ticker entry as plain text, or null for an item that cannot be shown. */
private fun formatItemText(item: TickerItem): String? = when (item.type) {
    "news" -> item.text?.trim()?.takeIf { it.isNotEmpty() }

    "weather" -> item.temp?.let { temp ->
        val legend = listOfNotNull(item.label, formatTemperature(temp)).joinToString(" ")
        // A coded condition is conveyed by the glyph instead of its text — never
        // both, or it reads twice.
        if (weatherIcon(item.icon) != null) legend
        else listOfNotNull(legend, item.description).joinToString(", ")
    }

    "water" -> item.temp?.let { listOfNotNull(item.label, formatTemperature(it)).joinToString(" ") }

    "currency" -> if (item.from != null && item.to != null && item.rate != null) {
        "${item.from} ${String.format(RU, "%.2f", item.rate)} ${CURRENCY_SIGNS[item.to] ?: item.to}"
    } else {
        // A missing field drops the item; USD to RUB at 81.25 reads "USD 81,25 ₽", with the
        // Russian decimal comma.
        null
    }

    // Unknown kinds are skipped.
    else -> null
}

fun formatTicker(items: List<TickerItem>): String =
    items.mapNotNull(::formatItemText).joinToString(SEPARATOR)

/** One ticker entry as display segments; weather and water carry a glyph. */
fun tickerItemSegments(item: TickerItem): List<TickerSegment>? {
    // Water always shows the water glyph, whatever its icon field says; without a temperature it
    // is skipped.
    if (item.type == "water") {
        val waterTemp = item.temp ?: return null
        return buildList {
            if (item.label != null) add(TickerSegment.Text("${item.label} "))
            add(TickerSegment.Glyph(WeatherIcon.WATER))
            add(TickerSegment.Text(" " + formatTemperature(waterTemp)))
        }
    }

    // Kinds other than weather and water render as their plain text form.
    if (item.type != "weather") return formatItemText(item)?.let { listOf(TickerSegment.Text(it)) }

    val temp = item.temp ?: return null
    val icon = weatherIcon(item.icon)

    // Without an icon there is no glyph to stand in for the condition, so the
    // text form must carry it.
    if (icon == null) return formatItemText(item)?.let { listOf(TickerSegment.Text(it)) }

    return buildList {
        if (item.label != null) add(TickerSegment.Text("${item.label} "))
        add(TickerSegment.Glyph(icon))
        add(TickerSegment.Text(" " + formatTemperature(temp)))
    }
}

/**
 * How many copies of the ticker cover [containerPx] once one cycle measures
 * [cyclePx]: enough copies to fill the bar plus one more. One before the first
 * measure, and one when the cycle is already wider than the bar.
 */
fun tickerRepeats(containerPx: Int, cyclePx: Int): Int =
    if (containerPx <= 0 || cyclePx <= 0 || cyclePx > containerPx) 1
    else containerPx / cyclePx + 1

fun tickerSegments(items: List<TickerItem>): List<TickerSegment> = buildList {
    for (item in items) {
        val segments = tickerItemSegments(item) ?: continue
        // Separators go only between shown items, so a skipped item leaves no doubled gap.
        if (isNotEmpty()) add(TickerSegment.Text(SEPARATOR))
        addAll(segments)
    }
}

/* ----- rendering ----- */

@Composable
fun TickerBar(items: List<TickerItem>, modifier: Modifier = Modifier) {
    // Each copy ends with its own separator, so repeats and the marquee's wrap-around join with
    // the same gap; empty items still yield one separator.
    val segments = remember(items) { tickerSegments(items) + TickerSegment.Text(SEPARATOR) }

    var containerPx by remember { mutableStateOf(0) }
    // Keyed on segments so new items drop the old width; until remeasured, repeats falls back to
    // 1.
    var cyclePx by remember(segments) { mutableStateOf(0) }
    // A bar of 1000 px and a cycle of 300 px give 1000 / 300 + 1 = 4 copies, 1200 px in all.
    val repeats = tickerRepeats(containerPx, cyclePx)

    // Glyph ids come from the position within one cycle, so every copy reuses the same ids and a
    // single inline map serves all repeats.
    val marqueeText = remember(segments, repeats) {
        buildAnnotatedString {
            repeat(repeats) {
                segments.forEachIndexed { index, segment ->
                    when (segment) {
                        is TickerSegment.Text -> append(segment.text)
                        is TickerSegment.Glyph -> appendInlineContent("icon$index", " ")
                    }
                }
            }
        }
    }

    // Depends only on segments, so a change in repeats does not rebuild the icons.
    val inlineContent = remember(segments) {
        buildMap {
            segments.forEachIndexed { index, segment ->
                if (segment is TickerSegment.Glyph) {
                    put(
                        "icon$index",
                        InlineTextContent(
                            Placeholder(
                                width = TICKER_ICON_PLACEHOLDER,
                                height = TICKER_ICON_PLACEHOLDER,
                                placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                            ),
                        ) {
                            Icon(
                                painter = painterResource(segment.icon.drawableRes),
                                contentDescription = null, // the label words sit beside it
                                modifier = Modifier.fillMaxSize(),
                                tint = Color.White, // matches the text colour below
                            )
                        },
                    )
                }
            }
        }
    }

    // The whole strip's width, padding included, drives how many copies are laid out.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(TICKER_BAR_HEIGHT)
            .background(Color.Black.copy(alpha = TICKER_BACKGROUND_ALPHA))
            .onSizeChanged { containerPx = it.width },
        contentAlignment = Alignment.CenterStart,
    ) {
        // Marquee spacing is zero because the trailing separator already spaces the copies. The
        // layout width divided by repeats gives one cycle; writing it back only when it changes
        // keeps the measure from looping.
        Text(
            text = marqueeText,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .basicMarquee(
                    iterations = Int.MAX_VALUE,
                    repeatDelayMillis = 0,
                    initialDelayMillis = 1_000,
                    spacing = MarqueeSpacing(0.dp),
                    velocity = 80.dp,
                ),
            color = Color.White,
            style = TextStyle(
                fontSize = TICKER_FONT_SIZE,
                fontWeight = FontWeight.Medium,
                lineHeight = 36.sp,
            ),
            softWrap = false,
            maxLines = 1,
            inlineContent = inlineContent,
            // Each copy is one cycle; measure it so the repeats cover the bar.
            onTextLayout = { result ->
                val measured = result.size.width / repeats
                if (measured > 0 && measured != cyclePx) cyclePx = measured
            },
        )
    }
}

@Preview
@Composable
private fun TickerBar_preview() {
    TickerBar(
        items = listOf(
            TickerItem(type = "currency", from = "USD", to = "RUB", rate = 81.25),
            TickerItem(type = "currency", from = "EUR", to = "RUB", rate = 94.10),
            TickerItem(type = "weather", label = "Калининград", temp = 8.7, description = "переменная облачность", icon = "04d"),
            TickerItem(type = "weather", label = "Светлогорск", temp = -2.6, description = "ясно", icon = "01n"),
            TickerItem(type = "weather", label = "Зеленоградск", temp = 11.3, description = "пасмурно"),
            TickerItem(type = "water", label = "Зеленоградск", temp = 14.7),
        ),
    )
}
