/*
 * Renders a door sign for one hall: the current or nearest event, and any upcoming ones.
 * DoorplateLayout picks the first configured language as primary, falling back to Ru. It takes the
 * second language, if any, as secondary, and uses only the first hall. It then asks
 * EventsSchedule.doorplate for a state. An Empty state shows a placeholder with logo, hall name
 * and a clock. A Main state shows a header, a large panel for the main occurrence and, only when
 * there are upcoming occurrences, a fixed-width column listing them. The private helpers build the
 * joined bilingual strings used for the pill and the header subtitle.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDateTime
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.cells.EventsCellEntity
import net.evnedex.idesk.domain.model.cells.events.DoorplateState
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventOccurrence
import net.evnedex.idesk.domain.model.cells.events.EventsHall
import net.evnedex.idesk.domain.model.cells.events.EventsLayout
import net.evnedex.idesk.domain.model.cells.events.EventsSchedule
import net.evnedex.uikit.theme.IdeskTheme

@Composable
fun DoorplateLayout(
    cell: EventsCellEntity,
    logoUrl: String?,
    now: LocalDateTime,
    isPortrait: Boolean,
    isVisible: Boolean,
) {
    // With an empty language list the sign still renders, in Ru.
    val primary = cell.languages.firstOrNull() ?: EventLanguage.Ru
    // Null when fewer than two languages are configured; every secondary-language line below is
    // then skipped.
    val secondary = cell.languages.getOrNull(1)
    // Any halls after the first are ignored. With no halls, hall is null and a null id is passed
    // to the schedule.
    val hall = cell.halls.firstOrNull()

    // Переключение между заглушкой и основным видом
    val state = remember(cell.events, hall?.id, now) {
        // Computed once per distinct combination of event list, hall id and now, because those are
        // the remember keys. A new now value therefore recomputes the state even when the events
        // are unchanged.
        EventsSchedule.doorplate(cell.events, hall?.id, now)
    }

    // The two branches cover Empty as an object and Main as a class; the Main branch passes its
    // smart-cast state along.
    when (state) {
        DoorplateState.Empty -> DoorplateEmptyContent(
            hall = hall,
            logoUrl = logoUrl,
            primary = primary,
            secondary = secondary,
            isVisible = isVisible,
        )
        is DoorplateState.Main -> DoorplateMainContent(
            state = state,
            hall = hall,
            logoUrl = logoUrl,
            primary = primary,
            secondary = secondary,
            now = now,
            isPortrait = isPortrait,
            isVisible = isVisible,
        )
    }
}

// ── Заглушка: логотип, название зала, текущее время ─────────────────────

@Composable
fun DoorplateEmptyContent(
    hall: EventsHall?,
    logoUrl: String?,
    primary: EventLanguage,
    secondary: EventLanguage?,
    isVisible: Boolean,
) {
    // The clock here comes from rememberScreenTime, not from the now passed to DoorplateLayout.
    // The state delegate recomposes this placeholder when the screen time changes, and isVisible
    // is handed to that helper.
    val now by rememberScreenTime(isVisible)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Centred explicitly inside the Box, so the Box's TopStart alignment affects neither this
        // column nor the bottom-right clock.
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 80dp spacer belongs to the logo, so without a logo the hall name is not pushed
            // down by empty space.
            if (logoUrl != null) {
                // Логотип в подложке 380×152dp.
                LogoPlaque(
                    logoUrl,
                    false,
                    Modifier.size(width = 380.dp, height = 152.dp),
                    16.dp,
                    0.8f,
                )
                // Separates the logo plaque from the hall name only when a logo is shown.
                Spacer(Modifier.height(80.dp))
            }
            // Without a hall only the logo, if present, and the clock are drawn.
            if (hall != null) {
                // Line height is 168sp × 1.05 = 176.4sp, keeping the two allowed lines tight at
                // this size.
                Text(
                    text = hall.name[primary],
                    style = TextStyle(
                        fontSize = 168.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = primary.fontFamily(),
                        lineHeight = 168.sp * 1.05f,
                        localeList = primary.localeList(),
                    ),
                    color = EventsColors.Text,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Название зала на втором языке.
                if (secondary != null) {
                    // Smaller and muted so it reads as a translation of the title above.
                    Text(
                        text = hall.name[secondary],
                        modifier = Modifier.padding(top = 24.dp),
                        style = TextStyle(
                            fontSize = 76.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = secondary.fontFamily(),
                            localeList = secondary.localeList(),
                        ),
                        color = EventsColors.Muted,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Разделитель и локация зала.
                hall.location?.let { loc ->
                    Box(
                        modifier = Modifier
                            .padding(top = 64.dp, bottom = 40.dp)
                            .size(width = 220.dp, height = 6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(EventsColors.Accent),
                    )
                    // Локация на двух языках: primary + secondary, без дублей.
                    val locText = listOfNotNull(loc[primary], secondary?.let(loc::get))
                        .distinct().joinToString(" · ")
                    // Uses the Montserrat family rather than a per-language font, unlike the hall
                    // name. The text joins the primary and secondary location with " · ". When
                    // both languages return the same string, distinct leaves it once.
                    Text(
                        text = locText,
                        style = TextStyle(
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = eventsMontserrat,
                        ),
                        color = EventsColors.Muted,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // Текущее время в правом нижнем углу.
        Text(
            text = now.hhmm(),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 56.dp, bottom = 44.dp),
            style = TextStyle(
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = eventsMontserrat,
            ),
            color = EventsColors.Muted,
            maxLines = 1,
        )
    }
}

// ── Doorplate main: текущее/ближайшее + следующие из того же зала ──

@Composable
fun DoorplateMainContent(
    state: DoorplateState.Main,
    hall: EventsHall?,
    logoUrl: String?,
    primary: EventLanguage,
    secondary: EventLanguage?,
    now: LocalDateTime,
    isPortrait: Boolean,
    isVisible: Boolean,
) {
    // Drives most sizes below. With upcoming occurrences the main panel shrinks (logo 360dp vs
    // 440dp, title 60sp vs 92sp) to make room for the 600dp column.
    val hasNext = state.next.isNotEmpty()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 32.dp, end = 32.dp, top = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A missing hall yields an empty title. When no secondary language exists, the primary is
        // passed in its slot, so that argument is never null.
        EventsHeader(
            logoUrl,
            hall?.name?.get(primary).orEmpty(),
            primary,
            doorplateSubtitle(hall, primary, secondary),
            secondary ?: primary,
            isPortrait,
            isVisible,
            false,
        )
        // weight(1f) gives the row all height left under the header.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(top = 28.dp, bottom = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) lets the panel take whatever width the 600dp next column leaves, or the
            // full row when there is none.
            DoorplateMainPanel(
                occurrence = state.main,
                language = primary,
                secondaryLanguage = secondary,
                now = now,
                hasNext = hasNext,
                modifier = Modifier.weight(1f),
            )
            // The next column is only composed when state.next has items, matching hasNext.
            if (hasNext) {
                DoorplateNextColumn(
                    occurrence = state.next,
                    language = primary,
                    secondaryLanguage = secondary,
                )
            }
        }
    }
}

@Composable
private fun DoorplateMainPanel(
    occurrence: EventOccurrence,
    language: EventLanguage,
    secondaryLanguage: EventLanguage?,
    now: LocalDateTime,
    hasNext: Boolean,
    modifier: Modifier = Modifier,
) {
    // A private event changes four things: the logo plaque flag, a lighter title weight, italics
    // and a muted colour.
    val priv = occurrence.event.isPrivate
    // Tighter padding and spacing when sharing the row: 56dp each with next items, otherwise 80dp
    // padding and 72dp spacing.
    Row(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(28.dp))
            .background(EventsColors.Panel)
            .padding(horizontal = if (hasNext) 56.dp else 80.dp),
        horizontalArrangement = Arrangement.spacedBy(if (hasNext) 56.dp else 72.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Square logo sized by hasNext, with the isPrivate flag forwarded to the plaque.
        LogoPlaque(
            occurrence.event.logoUrl,
            priv,
            Modifier.size(if (hasNext) 360.dp else 440.dp),
            28.dp,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The pill text depends on now: it shows an ongoing label while the occurrence is
            // under way, otherwise the start time.
            EventsPill(
                // Идёт сейчас или время начала — на одном или двух языках.
                text = doorplatePillText(occurrence, now, language, secondaryLanguage),
            )
            // Line height scales with the font: 92 × 1.12 = 103.04sp alone, 60 × 1.12 = 67.2sp
            // beside the next column. Italic is never applied for Zh even when the event is
            // private.
            Text(
                text = occurrence.event.displayTitle(language),
                modifier = Modifier.padding(top = 36.dp, bottom = 40.dp),
                style = TextStyle(
                    fontSize = if (hasNext) 60.sp else 92.sp,
                    fontWeight = if (priv) FontWeight.Medium else FontWeight.SemiBold,
                    fontStyle = if (priv && language != EventLanguage.Zh) {
                        FontStyle.Italic
                    } else FontStyle.Normal,
                    fontFamily = language.fontFamily(),
                    lineHeight = (if (hasNext) 60 else 92).sp * 1.12f,
                    localeList = language.localeList(),
                ),
                color = if (priv) EventsColors.Muted else EventsColors.Text,
                maxLines = if (hasNext) 3 else 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Start and end of this session, separated by an en dash.
            Text(
                text = "${occurrence.session.start.hhmm()} – ${occurrence.session.end.hhmm()}",
                style = TextStyle(
                    fontSize = if (hasNext) 64.sp else 76.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = eventsMontserrat,
                ),
                color = EventsColors.Accent,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun DoorplateNextColumn(
    occurrence: List<EventOccurrence>,
    language: EventLanguage,
    secondaryLanguage: EventLanguage?,
) {
    // Fixed 600dp width and outlined rather than filled, so it reads as secondary to the filled
    // main panel.
    Column(
        modifier = Modifier
            .width(600.dp)
            .fillMaxHeight()
            .border(width = 3.dp, color = EventsColors.Line, shape = RoundedCornerShape(28.dp))
            .padding(start = 40.dp, end = 40.dp, top = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The primary label is uppercased except for En; the secondary label keeps its own case.
        val primaryLabel = language.next.let {
            if (language == EventLanguage.En) it else it.uppercase()
        }
        // Null when there is no secondary language, so listOfNotNull then yields just the primary
        // label.
        val secondaryLabel = secondaryLanguage?.next
        EventsPill(
            text = listOfNotNull(primaryLabel, secondaryLabel).joinToString(" · "),
            soft = true,
        )
        // One row per upcoming occurrence, in list order; the list is not capped here.
        occurrence.forEachIndexed { index, occ ->
            val priv = occ.event.isPrivate
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 40.dp),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Small 120dp logo. The private flag is passed as in the main panel.
                LogoPlaque(
                    occ.event.logoUrl,
                    priv,
                    Modifier.size(120.dp),
                    18.dp,
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Line height 48 × 1.05 = 50.4sp.
                    Text(
                        text = occ.session.start.hhmm(),
                        style = TextStyle(
                            fontSize = 48.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = eventsMontserrat,
                            lineHeight = 48.sp * 1.05f,
                        ),
                        color = EventsColors.Accent,
                        maxLines = 1,
                    )
                    // Private titles keep SemiBold here, unlike the main panel, and only change
                    // style and colour. Italic is skipped for Zh.
                    Text(
                        text = occ.event.displayTitle(language),
                        modifier = Modifier.padding(top = 12.dp),
                        style = TextStyle(
                            fontSize = 30.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontStyle = if (priv && language != EventLanguage.Zh) {
                                FontStyle.Italic
                            } else FontStyle.Normal,
                            fontFamily = language.fontFamily(),
                            lineHeight = 30.sp * 1.25f,
                            localeList = language.localeList(),
                        ),
                        color = if (priv) EventsColors.Muted else EventsColors.Text,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Dividers go between rows only. With three occurrences, indices 0 and 1 get one and
            // the last does not.
            if (index < occurrence.lastIndex) {
                // A 2dp line in the same Line colour as the column border.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(EventsColors.Line),
                )
            }
        }
    }
}

// ── Хелперы ─────────────────────────────────────────────────────────────

private fun doorplatePillText(
    occurrence: EventOccurrence,
    now: LocalDateTime,
    language: EventLanguage,
    secondaryLanguage: EventLanguage?,
): String {
    // Formatted once but only used in the not-yet-started branch.
    val time = occurrence.session.start.hhmm()
    // The two branches use different separators: " · " for the ongoing labels and " / " for the
    // start-time phrases. For Ru with En, an upcoming event becomes the Ru phrase, then " / ",
    // then the En phrase for the same time.
    return if (occurrence.isOngoing(now)) {
        // Same casing rule as the next-column label: uppercase except En.
        val primary = if (language == EventLanguage.En) language.ongoing else language.ongoing.uppercase()
        val secondary = secondaryLanguage?.ongoing
        listOfNotNull(primary, secondary).joinToString(" · ")
    } else {
        // startsAt receives the time string to embed; without a secondary language only the
        // primary phrase remains.
        listOfNotNull(
            language.startsAt(time),
            secondaryLanguage?.startsAt(time),
        ).joinToString(" / ")
    }
}

/** Строка подзаголовка Doorplate-layout'а: название зала на secondary
 *  и локация на primary и secondary без дублей. Пустая строка — null. */
private fun doorplateSubtitle(
    hall: EventsHall?,
    primary: EventLanguage,
    secondary: EventLanguage?,
): String? {
    // A null hall gives no subtitle at all, so the header gets null rather than an empty string.
    if (hall == null) return null
    val parts = mutableListOf<String>()
    // The secondary-language hall name comes first because the header title already shows the
    // primary name.
    if (secondary != null) parts.add(hall.name[secondary])
    hall.location?.let { loc ->
        val locParts = listOfNotNull(loc[primary], secondary?.let(loc::get)).distinct()
        // The location uses " / " internally while the parts are joined with " · ". For example,
        // the result is "Name · LocA / LocB".
        if (locParts.isNotEmpty()) parts.add(locParts.joinToString(" / "))
    }
    // With no secondary language and no location, parts is empty and the joined "" becomes null.
    return parts.joinToString(" · ").takeIf { it.isNotBlank() }
}

// ── Previews ────────────────────────────────────────────────────────────

@Preview(widthDp = 1920, heightDp = 1080)
@Composable
private fun DoorplateLayout_preview_empty() {
    IdeskTheme {
        // Passes empty event lists, so the preview shows whatever state the schedule gives for no
        // events.
        DoorplateLayout(
            cell = EventsCellEntity(0L, CellType.Events, EventsLayout.Doorplate, EventsPreviewData.languages, false, 10, EventsPreviewData.halls, emptyList(), emptyList()),
            logoUrl = null,
            now = LocalDateTime.now(),
            isPortrait = false,
            isVisible = true,
        )
    }
}

@Preview(widthDp = 1920, heightDp = 1080)
@Composable
private fun DoorplateLayout_preview_single() {
    val now = LocalDateTime.now()
    // The cast assumes the single-event preview data produces a Main state for hall id 1 at the
    // current time. Any other result fails the preview.
    val main = EventsSchedule.doorplate(EventsPreviewData.singleEvent(), 1L, now) as DoorplateState.Main
    // Фон для превью.
    IdeskTheme { Box(modifier = Modifier.background(EventsColors.Bg)) {
        // Calls DoorplateMainContent directly, bypassing DoorplateLayout, so the languages and
        // hall are given explicitly here.
        DoorplateMainContent(main, EventsPreviewData.hallMoscow, "logo", EventLanguage.Ru, EventLanguage.En, now, isPortrait = false, isVisible = true)
    } }
}

@Preview(widthDp = 1920, heightDp = 1080)
@Composable
private fun DoorplateLayout_preview_with_next() {
    val now = LocalDateTime.now()
    // The preview data is expected to include upcoming occurrences, so hasNext is true and the
    // compact panel sizes and next column appear.
    val main = EventsSchedule.doorplate(EventsPreviewData.mainWithNext(), 1L, now) as DoorplateState.Main
    IdeskTheme { Box(modifier = Modifier.background(EventsColors.Bg)) {
        // The explicit Bg box supplies the backdrop that the content itself does not draw.
        DoorplateMainContent(main, EventsPreviewData.hallMoscow, "logo", EventLanguage.Ru, EventLanguage.En, now, isPortrait = false, isVisible = true)
    } }
}
