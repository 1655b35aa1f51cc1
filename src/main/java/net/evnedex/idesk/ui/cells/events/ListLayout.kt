/*
 * Renders an event schedule as a full-screen list: a header, then rows in a landscape table or a
 * portrait stack. ListLayout places EventsHeader above the rows and picks LandscapeRows or
 * PortraitRows by orientation, passing the same languages and `now` to both. Landscape rows show
 * the hall name and way note in every given language, but the title only in the first. Portrait
 * rows use only the first language. The first entry of `languages` acts as the primary language
 * throughout, so the list must not be empty, or `first()` throws NoSuchElementException.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDateTime
import net.evnedex.idesk.domain.model.cells.events.EventArrow
import net.evnedex.idesk.domain.model.cells.events.EventItem
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventOccurrence
import net.evnedex.idesk.domain.model.cells.events.EventsHall
import net.evnedex.idesk.domain.model.cells.events.EventsSchedule
import net.evnedex.uikit.theme.IdeskTheme

@Composable
fun ListLayout(logoUrl: String?, rows: List<EventOccurrence>,
               languages: List<EventLanguage>, allLanguages: List<EventLanguage>,
               alternateLanguages: Boolean, isPortrait: Boolean, isVisible: Boolean,
               pageLabel: String?, progress: (() -> Float)?, now: LocalDateTime) {

    Column(modifier = Modifier.fillMaxSize().padding(start = 32.dp, top = 28.dp, end = 32.dp, bottom = 32.dp)) {
        // The header takes its title from the first language and its subtitle from the second
        // language's `today`, or null when only one language is given. Language indicators are
        // passed only when the layout is portrait and alternation is on; otherwise the list is
        // empty.
        EventsHeader(
            logoUrl = logoUrl,
            title = languages.first().todayTitle(),
            titleLanguage = languages.first(), subtitle = languages
                .getOrNull(1)
                ?.today, subtitleLanguage = languages.getOrNull(1), isPortrait = isPortrait,
            isVisible = isVisible, pageLabel = pageLabel, progress = progress,
            indicatorLanguages = if (!isPortrait || !alternateLanguages) emptyList() else
                allLanguages, activeLanguage = languages.first()
        )
        // The rows get `weight(1f)` so they fill whatever height is left after the header and this
        // spacer.
        Spacer(Modifier.height(if (isPortrait) 32.dp else 28.dp))
        if (isPortrait)
            PortraitRows(rows, languages, now, Modifier.weight(1f))
        else
            LandscapeRows(rows, languages, now, Modifier.weight(1f))

    }
}

/**
 * Builds one header label from every language, for example "Event / Event-in-En" for two
 * languages, with the part after the first label dimmed. One language gives just its label, and an
 * empty list gives an empty string.
 */
private fun columnLabel(
    languages: List<EventLanguage>,
    label: (EventLanguage) -> String
): AnnotatedString = buildAnnotatedString {
    languages.forEachIndexed { i, lang ->
        if (i > 0) {
            // Secondary languages are dimmed, separator included
            withStyle(SpanStyle(color = EventsColors.Muted.copy(alpha = 0.75f))) {
                append(" / ")
                append(label(lang))
            }
        } else {
            append(label(lang))
        }
    }
}

/**
 * A header cell that always stays on one line and ends in an ellipsis when its label is too long
 * for the column width.
 */
@Composable
private fun ColumnLabelText(text: AnnotatedString, modifier: Modifier = Modifier) =
    Text(
        text = text, maxLines = 1, overflow = TextOverflow.Ellipsis,
        color = EventsColors.Muted,
        style = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Medium, fontFamily = eventsMontserrat),
        modifier = modifier
    )

/**
 * Each portrait row has this fixed height, whatever its content. The row stack does not scroll, so
 * the available height limits how many rows are visible.
 */
private val PORTRAIT_ROW_HEIGHT = 116.dp

@Composable
private fun LandscapeRows(rows: List<EventOccurrence>, languages: List<EventLanguage>,
                          now: LocalDateTime, modifier: Modifier = Modifier) {
    // The rows and cells in LandscapeRow use the same 28dp spacing.
    val gap = 28.dp
    Column(modifier = modifier.padding(horizontal = 28.dp)) {
        // These slot widths (112, flexible, 430, 250, 210) must match the cell widths in
        // LandscapeRow, or the labels no longer line up over their columns.
        Row(modifier = Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(gap)) {
            Spacer(Modifier.width(112.dp)) // логотип
            ColumnLabelText(columnLabel(languages) { it.columnEvent }, Modifier.weight(1f))
            ColumnLabelText(columnLabel(languages) { it.columnHall }, Modifier.width(430.dp))
            ColumnLabelText(columnLabel(languages) { it.columnTime }, Modifier.width(250.dp))
            ColumnLabelText(columnLabel(languages) { it.columnWay }, Modifier.width(210.dp))
        }
        // Even indices get `alternate = true`, so the first row uses RowAlt. The portrait stripes
        // run the other way, with even rows using Row. Only the first and last rows get rounded
        // corners.
        rows.forEachIndexed { i, occurrence ->
            LandscapeRow(occurrence, languages, now, i % 2 == 0, i == 0, i == rows.lastIndex)
        }
    }
}

@Composable
private fun LandscapeRow(occurrence: EventOccurrence, languages: List<EventLanguage>,
                         now: LocalDateTime, alternate: Boolean, isFirst: Boolean,
                         isLast: Boolean) {
    // Clipping comes before the background so the fill follows the rounded shape. A single-row
    // list is both first and last, so all four corners are rounded.
    Row(
        modifier = Modifier.fillMaxWidth().height(97.dp)
            .clip(RoundedCornerShape(topStart = if (isFirst) 20.dp else 0.dp,
                topEnd = if (isFirst) 20.dp else 0.dp,
                bottomEnd = if (isLast) 20.dp else 0.dp,
                bottomStart = if (isLast) 20.dp else 0.dp)
            )
            .background(if (alternate) EventsColors.RowAlt else EventsColors.Row),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement
            .spacedBy(28.dp)
    ) {

        Box(modifier = Modifier.width(112.dp), contentAlignment = Alignment.Center) {
            LogoPlaque(occurrence.event.logoUrl, occurrence.event.isPrivate, Modifier.size(80.dp))
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The title uses only the primary language, while the hall column below stacks all
            // languages.
            EventTitle(occurrence.event, languages.first())
        }
        Column(modifier = Modifier.width(430.dp)) {
            val hall = occurrence.hall
            // Hall names are stacked one per language. The first is 32sp SemiBold in the text
            // color, and the rest are 22sp Medium and muted. A missing hall or translation gives
            // an empty string.
            languages.forEachIndexed { i, lang ->
                val hallName = hall?.name?.get(lang) ?: ""
                // The line height scales with the size: 32sp gives 36.8sp and 22sp gives 25.3sp,
                // which keeps the stacked lines tight enough for the 97dp row.
                val defaultSize = if (i == 0) 32.sp else 22.sp
                val style = TextStyle(
                    fontSize = defaultSize,
                    fontWeight = if (i == 0) FontWeight.SemiBold else FontWeight.Medium,
                    fontFamily = lang.fontFamily(),
                    localeList = lang.localeList(),
                    lineHeight = defaultSize * 1.15f,
                )
                Text(
                    text = hallName, color = if (i == 0) EventsColors.Text else EventsColors.Muted,
                    style = style, maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Bottom alignment lines the small 24sp end time up with the bottom of the 42sp start
        // time. Only the start time turns accent-colored while the occurrence is ongoing.
        Row(modifier = Modifier.width(250.dp), verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start) {
            val ongoing = occurrence.isOngoing(now)
            Text(
                text = occurrence.session.start.hhmm(), color = if (ongoing) EventsColors.Accent else
                    EventsColors.Text, style = TextStyle(fontSize = 42.sp, fontWeight = FontWeight.Bold,
                    fontFamily = eventsMontserrat), maxLines = 1
            )
            Text(
                text = " – ${occurrence.session.end.hhmm()}", color = EventsColors.Muted,
                style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Medium, fontFamily = eventsMontserrat),
                maxLines = 1
            )
        }
        Row(
            modifier = Modifier.width(210.dp), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // With no hall, this cell stays empty: no arrow and no note.
            occurrence.hall?.let { hall ->
                ArrowBadge(hall.arrow)
                // The note can hold one line per distinct language text. Only two lines fit, and
                // the rest is cut with an ellipsis.
                wayNote(hall, languages)?.let { note ->
                    Text(
                        text = note, modifier = Modifier.padding(start = 16.dp), color = EventsColors.Muted,
                        style = TextStyle(
                            fontSize = 24.sp, fontWeight = FontWeight.SemiBold, fontFamily = eventsMontserrat,
                            lineHeight = 24.sp * 1.15f
                        ), maxLines = 2, overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Chooses between a one-line large title and a two-line smaller one, based on a measurement taken
 * against the width this box actually gets.
 */
@Composable
private fun EventTitle(
    item: EventItem,
    language: EventLanguage,
    portrait: Boolean = false
) {
    // The large size is 34sp in portrait and 36sp in landscape. The fallback sizes used below are
    // 27sp and 29sp.
    val defaultSize = if (portrait) 34.sp else 36.sp;
    val title = item.displayTitle(language)
    val measurer = rememberTextMeasurer()

    BoxWithConstraints {
        val style = titleStyle(language, item, defaultSize)
        // The maximum width in pixels is passed to the measurer, so the check uses exactly the
        // slot width the layout provides.
        val maxWidthPx = constraints.maxWidth
        // Falls back to a smaller two-line style when the title doesn't fit on one line
        val singleLine = remember(title, style, maxWidthPx) {
            !measurer
                .measure(
                    text = title, style = style,
                    softWrap = false, maxLines = 1, constraints = Constraints(maxWidth = maxWidthPx)
                )
                .hasVisualOverflow
        }
        Text(
            text = title, color = if (item.isPrivate) EventsColors.Muted else EventsColors.Text,
            style = if (!singleLine) {
                // Example: a landscape title that overflows at 36sp on one line is drawn at 29sp
                // over up to two lines. The smaller style is not measured, so an even longer title
                // still ends in an ellipsis.
                titleStyle(language, item, if (portrait) 27.sp else 29.sp)
            } else {
                style
            }, maxLines = if (singleLine) 1 else 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Private events get Medium weight and italics, except in Zh, which stays upright. Public events
 * are SemiBold. The line height is 1.2 times the size, for example 36sp gives 43.2sp.
 */
private fun titleStyle(language: EventLanguage, item: EventItem, size: TextUnit) = TextStyle(
    fontSize = size,
    fontWeight = if (item.isPrivate) FontWeight.Medium else FontWeight.SemiBold,
    fontStyle = if (item.isPrivate && language != EventLanguage.Zh) FontStyle.Italic else FontStyle.Normal,
    fontFamily = language.fontFamily(), localeList = language.localeList(),
    lineHeight = size * 1.2f,
)

/**
 * For each language, the hall's own note wins. Without one, Up and Down arrows fall back to that
 * language's floorUp or floorDown text, and other arrows give nothing. Nulls are dropped and
 * identical strings merged, so two languages with the same note give one line. The lines are
 * joined with newlines, and null is returned when no text remains.
 */
private fun wayNote(hall: EventsHall, languages: List<EventLanguage>): String? =
    languages.map { lang ->
        hall.note?.get(lang) ?: when (hall.arrow) {
            EventArrow.Up -> lang.floorUp
            EventArrow.Down -> lang.floorDown
            else -> null
        }
    }.filterNotNull().distinct().takeIf { it.isNotEmpty() }?.joinToString("\n")

@Composable
private fun PortraitRows(rows: List<EventOccurrence>, languages: List<EventLanguage>,
                         now: LocalDateTime, modifier: Modifier = Modifier) {
    // Portrait mode shows only the primary language, both in the title and in the meta line.
    val lang = languages.first()
    Column(modifier = modifier) {
        rows.forEachIndexed { index, occurrence ->
            val isLast = (index == rows.lastIndex)
            // Even rows use Row and odd rows use RowAlt. The 24dp horizontal padding is applied
            // after the background, so it insets the content, not the stripe.
            Row(
                modifier = Modifier.height(PORTRAIT_ROW_HEIGHT).fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = if (index == 0) 20.dp else 0.dp,
                        topEnd = if (index == 0) 20.dp else 0.dp,
                        bottomEnd = if (isLast) 20.dp else 0.dp,
                        bottomStart = if (isLast) 20.dp else 0.dp)
                    )
                    .background(if (index % 2 == 0) EventsColors.Row else EventsColors.RowAlt)
                    .padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(26.dp)
            ) {
                // The plaque is 84dp here, slightly larger than the 80dp used in landscape rows.
                LogoPlaque(occurrence.event.logoUrl, occurrence.event.isPrivate, Modifier.size(84
                    .dp))
                Column(modifier = Modifier.weight(1f)) {
                    EventTitle(occurrence.event, lang, portrait = true)
                    Text(
                        text = portraitMeta(occurrence, lang, now), modifier = Modifier.padding(top = 6.dp),
                        color = EventsColors.Muted, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = TextStyle(
                            fontSize = 26.sp, fontWeight = FontWeight.Medium, fontFamily =
                                lang.fontFamily(), localeList = lang.localeList(),
                        )
                    )
                }
                // This fixed 96dp column holds the arrow with a one-line note under it. The note
                // is built from the primary language only, so there is at most one line before it
                // is cut.
                Column(modifier = Modifier.width(96.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    occurrence.hall?.let { hall ->
                        ArrowBadge(hall.arrow)
                        wayNote(hall, listOf(lang))?.let { note ->
                            Text(
                                text = note, modifier = Modifier.padding(top = 6.dp), color = EventsColors.Muted,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                style = TextStyle(
                                    fontSize = 20.sp, fontWeight = FontWeight.SemiBold, fontFamily =
                                        lang.fontFamily(), localeList = lang.localeList(),
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the portrait line under the title: the hall name, a dot separator, the start time, then a
 * dash and the end time. A missing hall leaves the line starting with the separator. Only the
 * start time turns accent-colored while the occurrence is ongoing.
 */
private fun portraitMeta(occurrence: EventOccurrence, lang: EventLanguage, now: LocalDateTime) =
    buildAnnotatedString {
        withStyle(SpanStyle(color = EventsColors.Text, fontWeight = FontWeight.SemiBold)) {
            append(occurrence.hall?.name?.get(lang) ?: "")
        }
        append(" · ")
        withStyle(
            SpanStyle(
                color = if (occurrence.isOngoing(now)) EventsColors.Accent else EventsColors.Text,
                fontWeight = FontWeight.Bold
            )
        ) { append(occurrence.session.start.hhmm()) }
        append(" – ${occurrence.session.end.hhmm()}")
    }

/**
 * Landscape preview with the first eight rows, every preview language in the hall column and
 * header labels, a page label and a half-filled progress.
 */
@Preview(widthDp = 1920, heightDp = 1080)
@Composable
private fun ListLayout_preview_landscape() {
    val now = LocalDateTime.now();

    IdeskTheme {
        Box(
            Modifier
                .background(EventsColors.Bg), contentAlignment = Alignment.TopStart
        ) {
            ListLayout(
                logoUrl = "logo",
                rows = EventsSchedule
                    .listRows(EventsPreviewData.listEvents(), EventsPreviewData.halls, now)
                    .take(8),
                languages = EventsPreviewData.languages, allLanguages = EventsPreviewData.languages,
                alternateLanguages = false,
                isPortrait = false, isVisible = true, pageLabel = "1 / 2",
                progress = { 0.5f }, now = now
            )
        }
    }
}

/**
 * Portrait preview with Russian as the only language and alternation on, so the header gets all
 * three languages as indicators with Ru active.
 */
@Preview(widthDp = 1080, heightDp = 1920)
@Composable
private fun ListLayout_preview_portrait() {
    val now = LocalDateTime.now()
    IdeskTheme {
        Box(
            Modifier
                .background(EventsColors.Bg), contentAlignment = Alignment.TopStart
        ) {
            ListLayout(
                logoUrl = "logo",
                rows = EventsSchedule.listRows(EventsPreviewData.listEvents14(), EventsPreviewData.halls, now),
                languages = listOf(EventLanguage.Ru),
                isPortrait = true,
                isVisible = true,
                pageLabel = null,
                progress = { 0.8f },
                now = now, allLanguages = listOf(EventLanguage.Ru, EventLanguage.En, EventLanguage
                    .Zh), alternateLanguages = true
            )
        }
    }
}

/**
 * Same portrait setup with Zh as the active language. This shows the upright Zh style for private
 * titles and Zh fonts in the rows.
 */
@Preview(widthDp = 1080, heightDp = 1920)
@Composable
private fun ListLayout_preview_portrait_zh() {
    val now = LocalDateTime.now()
    IdeskTheme {
        Box(
            Modifier
                .background(EventsColors.Bg), contentAlignment = Alignment.TopStart
        ) {
            ListLayout(
                logoUrl = "logo",
                rows = EventsSchedule.listRows(EventsPreviewData.listEvents14(), EventsPreviewData.halls, now),
                languages = listOf(EventLanguage.Zh),
                isPortrait = true, isVisible = true, pageLabel = null,
                progress = { 0.6f },
                now = now,
                allLanguages = listOf(EventLanguage.Ru, EventLanguage.En, EventLanguage.Zh),
                alternateLanguages = true
            )
        }
    }
}
