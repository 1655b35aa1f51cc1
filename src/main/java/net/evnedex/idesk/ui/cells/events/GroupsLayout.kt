/*
 * Renders an events screen in which halls are grouped into cards, each with a coloured header band
 * and a list of its halls. GroupsLayout draws a shared header and then places one GroupCard per
 * group, stacked in portrait or side by side in landscape. Each GroupCard asks
 * EventsSchedule.nextInHall for one occurrence per hall, keyed on events, hall id and now. It
 * hands that occurrence to PortraitHallItem or LandscapeHallItem, and the landscape item reuses
 * HallName for its name line. Every composable takes languages.first() as the primary language and
 * languages.getOrNull(1) as an optional second one, so the list must not be empty.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDateTime
import net.evnedex.idesk.domain.model.cells.events.EventItem
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventOccurrence
import net.evnedex.idesk.domain.model.cells.events.EventsGroup
import net.evnedex.idesk.domain.model.cells.events.EventsHall
import net.evnedex.idesk.domain.model.cells.events.EventsSchedule
import net.evnedex.uikit.theme.IdeskTheme

/**
 * Fills its parent with the header, a spacer and a body that takes the remaining height. The
 * languages list decides which texts appear: the first entry gives every main title, and the
 * second, if present, gives subtitles and secondary names. The now value is passed unchanged into
 * every card's schedule lookup.
 */
@Composable
fun GroupsLayout(
    logoUrl: String?,
    groups: List<EventsGroup>,
    events: List<EventItem>,
    languages: List<EventLanguage>,
    allLanguages: List<EventLanguage>,
    alternateLanguages: Boolean,
    isPortrait: Boolean,
    isVisible: Boolean,
    pageLabel: String?,
    progress: (() -> Float)?,
    now: LocalDateTime,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(start = 32.dp, end = 32.dp, top = 28.dp, bottom = 32.dp),
    ) {
        // first() throws NoSuchElementException on an empty list, so callers must pass at least
        // one language; the same precondition holds in GroupCard, both hall items and HallName.
        val primary = languages.first()
        // Indicators appear only in portrait with alternation on. In the portrait preview this
        // yields three indicators with Ru active; in the landscape preview it yields an empty
        // list.
        val indicatorLanguages =
            if (isPortrait && alternateLanguages) allLanguages else emptyList()
        // The subtitle is the second language's today text. With a single language, both subtitle
        // and subtitleLanguage are null, so the header receives only the primary title.
        EventsHeader(
            logoUrl = logoUrl,
            title = primary.todayTitle(),
            titleLanguage = primary,
            subtitle = languages.getOrNull(1)?.let { it.today },
            subtitleLanguage = languages.getOrNull(1),
            isPortrait = isPortrait,
            isVisible = isVisible,
            pageLabel = pageLabel,
            progress = progress,
            indicatorLanguages = indicatorLanguages,
            activeLanguage = primary,
        )
        // The gap between header and body is 32dp in portrait and 28dp in landscape.
        Spacer(Modifier.height(if (isPortrait) 32.dp else 28.dp))
        // weight(1f) on either branch gives the body all height left after the header and spacer.
        if (isPortrait) {
            // Portrait: groups stack vertically, each full-width.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(28.dp),
            ) {
                // Portrait cards carry no weight, so each takes its own content height and they
                // stack in list order with 28dp gaps.
                groups.forEach { group ->
                    GroupCard(group, events, languages, now, portrait = true)
                }
            }
        } else {
            // Landscape: groups side by side, sharing the width equally.
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(28.dp)) {
                // Each card gets weight(1f), so n groups split the width evenly after the gaps.
                // For example, 1920dp minus 64dp of side padding is 1856dp; minus one 28dp gap
                // leaves 1828dp, so each of two cards gets 914dp.
                groups.forEach { group ->
                    GroupCard(group, events, languages, now, portrait = false, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Builds one card: an accent header with the arrow, titles and optional note, then one row per
 * hall separated by thin lines.
 */
@Composable
private fun GroupCard(
    group: EventsGroup,
    events: List<EventItem>,
    languages: List<EventLanguage>,
    now: LocalDateTime,
    portrait: Boolean,
    modifier: Modifier = Modifier,
) {
    val primary = languages.first()
    // Clipping comes before the background, so the panel colour and the hall rows follow the 28dp
    // rounded corners.
    Column(modifier = modifier.clip(RoundedCornerShape(28.dp)).background(EventsColors.Panel)) {
        // The header band is 116dp tall in portrait and 168dp in landscape. Padding is applied
        // after the background, so the accent colour fills the full width.
        Row(
            modifier = Modifier.fillMaxWidth().height(if (portrait) 116.dp else 168.dp)
                .background(EventsColors.Accent)
                .padding(horizontal = 36.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(32.dp),
        ) {
            // The glyph is drawn in white at 96dp in portrait or 120dp in landscape.
            ArrowGlyph(
                arrow = group.arrow,
                color = Color.White,
                modifier = Modifier.size(if (portrait) 96.dp else 120.dp),
            )
            Column {
                // Bottom alignment lines the smaller inline secondary title up with the baseline
                // area of the larger primary one.
                Row(verticalAlignment = Alignment.Bottom) {
                    // weight(1f) lets the primary title take whatever width the inline secondary
                    // title leaves. Landscape allows two lines because the secondary title sits
                    // below instead.
                    Text(
                        text = group.title.get(primary),
                        color = Color.White,
                        style = TextStyle(
                            fontSize = 46.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = primary.fontFamily(),
                            lineHeight = 46.sp * 1.1f,
                            localeList = primary.localeList(),
                        ),
                        maxLines = if (portrait) 1 else 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // In portrait the secondary title sits inline, bottom-aligned with the primary.
                    if (portrait) languages.getOrNull(1)?.let { second ->
                        Text(
                            text = group.title.get(second),
                            color = Color.White.copy(alpha = 0.85f),
                            style = TextStyle(
                                fontSize = 26.sp, fontWeight = FontWeight.Medium,
                                fontFamily = second.fontFamily(),
                                localeList = second.localeList(),
                            ),
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(start = 16.dp, bottom = 4.dp),
                        )
                    }
                }
                // In landscape the secondary title gets its own line under the primary, at 28sp
                // instead of the 26sp used inline in portrait.
                if (!portrait) languages.getOrNull(1)?.let { second ->
                    Text(
                        text = group.title.get(second),
                        color = Color.White.copy(alpha = 0.85f),
                        style = TextStyle(
                            fontSize = 28.sp, fontWeight = FontWeight.Medium,
                            fontFamily = second.fontFamily(),
                            localeList = second.localeList(),
                        ),
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                // The note is optional; when group.note is null, nothing is drawn under the
                // titles.
                group.note?.let { note ->
                    // The note in every language, duplicates dropped, joined inline.
                    val text = languages.map { note.get(it) }.distinct().joinToString(" · ")
                    // The joined note uses the primary font and locale even for parts taken from
                    // the second language.
                    Text(
                        text = text,
                        color = Color.White.copy(alpha = 0.85f),
                        style = TextStyle(
                            fontSize = 24.sp, fontWeight = FontWeight.Medium,
                            fontFamily = primary.fontFamily(),
                            localeList = primary.localeList(),
                        ),
                        maxLines = if (portrait) 1 else 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
        // remember recomputes the occurrence only when events, the hall id or now changes, so each
        // new now value triggers a fresh lookup per hall.
        group.halls.forEachIndexed { index, hall ->
            val occ = remember(events, hall.id, now) { EventsSchedule.nextInHall(events, hall.id, now) }
            // A null occurrence is still passed on; the hall items then show only a muted hall
            // name.
            if (portrait) PortraitHallItem(hall, occ, languages)
            else LandscapeHallItem(hall, occ, languages)
            // Separators appear only between halls. With three halls, lastIndex is 2, so lines
            // follow indexes 0 and 1 only.
            if (index < group.halls.lastIndex) {
                Box(Modifier.fillMaxWidth().height(2.dp).background(EventsColors.Line))
            }
        }
    }
}

/**
 * Each landscape hall row has a fixed 166dp height: the name line, up to two lines of event title,
 * and a time range, with the logo on the right.
 */
@Composable
private fun LandscapeHallItem(
    hall: EventsHall,
    occ: EventOccurrence?,
    languages: List<EventLanguage>,
) {
    val primary = languages.first()
    Row(
        modifier = Modifier.fillMaxWidth().height(166.dp).padding(horizontal = 32.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Column(Modifier.weight(1f)) {
            // The name is muted exactly when the hall has no occurrence.
            HallName(hall, occ == null, languages)
            // When there is no occurrence, the title and time rows are skipped entirely.
            occ?.let { o ->
                val priv = o.event.isPrivate
                // Private events get the muted colour. They are also italic unless the primary
                // language is Zh, which keeps its normal style.
                val titleColor = if (priv) EventsColors.Muted else EventsColors.Text
                Text(
                    o.event.displayTitle(primary), color = titleColor,
                    style = TextStyle(
                        fontSize = 26.sp, fontWeight = FontWeight.Medium,
                        fontStyle = if (priv && primary != EventLanguage.Zh) FontStyle.Italic else FontStyle.Normal,
                        fontFamily = primary.fontFamily(),
                        lineHeight = 26.sp * 1.25f,
                        localeList = primary.localeList(),
                    ),
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 6.dp),
                )
                // Start and end times share a bottom-aligned row. The start is larger and in
                // accent colour; the end is prefixed with a dash and muted.
                Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Bottom) {
                    Text(
                        o.session.start.hhmm(), color = EventsColors.Accent,
                        style = TextStyle(
                            fontSize = 28.sp, fontWeight = FontWeight.Bold,
                            fontFamily = eventsMontserrat
                        ),
                        maxLines = 1
                    )
                    Text(
                        " – ${o.session.end.hhmm()}", color = EventsColors.Muted,
                        style = TextStyle(
                            fontSize = 22.sp, fontWeight = FontWeight.Medium,
                            fontFamily = eventsMontserrat
                        ),
                        maxLines = 1
                    )
                }
            }
        }
        // The logo plaque is drawn only for an occurrence and receives the event's private flag
        // along with a 96dp size and 16dp value.
        if (occ != null) LogoPlaque(occ.event.logoUrl, occ.event.isPrivate, Modifier.size(96.dp), 16.dp)
    }
}

/**
 * The portrait hall row has no fixed height and uses 16dp vertical padding. Hall names and the
 * time range share one line, and the event title sits below. Unlike the landscape row, it builds
 * its own name texts instead of calling HallName.
 */
@Composable
private fun PortraitHallItem(
    hall: EventsHall,
    occ: EventOccurrence?,
    languages: List<EventLanguage>,
) {
    val primary = languages.first()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) on the primary name pushes the secondary name and the times to the
                // right edge of the line.
                Text(
                    hall.name.get(primary), color = if (occ == null) EventsColors.Muted else EventsColors.Text,
                    style = TextStyle(
                        fontSize = 34.sp, fontWeight = FontWeight.Bold,
                        fontFamily = primary.fontFamily(), lineHeight = 34.sp * 1.15f,
                    localeList = primary.localeList(),
                    ),
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                languages.getOrNull(1)?.let { second ->
                    Text(
                        text = hall.name.get(second), color = EventsColors.Muted,
                        style = TextStyle(
                            fontSize = 22.sp, fontWeight = FontWeight.Medium,
                            fontFamily = second.fontFamily(),
                            localeList = second.localeList(),
                        ),
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 10.dp),
                    )
                }
                // Times are drawn only when there is an occurrence, after a 16dp gap from the
                // names.
                if (occ != null) {
                    Spacer(Modifier.width(16.dp))
                    // Start and end time of the nearest session in this hall.
                    Text(
                        occ.session.start.hhmm(), color = EventsColors.Accent,
                        style = TextStyle(
                            fontSize = 28.sp, fontWeight = FontWeight.Bold,
                            fontFamily = eventsMontserrat
                        ),
                        maxLines = 1
                    )
                    Text(
                        " – ${occ.session.end.hhmm()}", color = EventsColors.Muted,
                        style = TextStyle(
                            fontSize = 22.sp, fontWeight = FontWeight.Medium,
                            fontFamily = eventsMontserrat
                        ),
                        maxLines = 1
                    )
                }
            }
            // The event title uses the same colour and italic rules as the landscape row.
            occ?.let { o ->
                val priv = o.event.isPrivate
                val titleColor = if (priv) EventsColors.Muted else EventsColors.Text
                Text(
                    o.event.displayTitle(primary), color = titleColor,
                    style = TextStyle(
                        fontSize = 26.sp, fontWeight = FontWeight.Medium,
                        fontStyle = if (priv && primary != EventLanguage.Zh) FontStyle.Italic else FontStyle.Normal,
                        fontFamily = primary.fontFamily(), lineHeight = 26.sp * 1.25f,
                        localeList = primary.localeList(),
                    ),
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
        // The same conditional logo plaque as in landscape closes the row.
        if (occ != null) LogoPlaque(occ.event.logoUrl, occ.event.isPrivate, Modifier.size(96.dp), 16.dp)
    }
}

/**
 * Draws the primary hall name, muted on request, and the second-language name in muted colour
 * after a 10dp gap.
 */
@Composable
private fun HallName(hall: EventsHall, muted: Boolean, languages: List<EventLanguage>) {
    val primary = languages.first()
    Row(verticalAlignment = Alignment.Bottom) {
        Text(
            hall.name.get(primary), color = if (muted) EventsColors.Muted else EventsColors.Text,
            style = TextStyle(
                fontSize = 34.sp, fontWeight = FontWeight.Bold,
                fontFamily = primary.fontFamily(), lineHeight = 34.sp * 1.15f, localeList = primary.localeList(),
            ),
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The secondary name is left out entirely when only one language is given.
        languages.getOrNull(1)?.let { second ->
            Text(
                text = hall.name.get(second), color = EventsColors.Muted,
                style = TextStyle(
                    fontSize = 22.sp, fontWeight = FontWeight.Medium,
                    fontFamily = second.fontFamily(), localeList = second.localeList(),
                ),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 10.dp),
            )
        }
    }
}

// -------- Previews (via EventsPreviewData) --------

@Preview(name = "Events · Groups · landscape (fullscreen, 2-col)", widthDp = 1920, heightDp = 1080)
@Composable
private fun GroupsLayout_preview_landscape() {
    // The preview uses the current clock, so which occurrences appear depends on when it renders
    // relative to the preview events.
    val now = LocalDateTime.now()
    IdeskTheme {
        Box(Modifier.background(EventsColors.Bg), contentAlignment = Alignment.TopStart) {
            GroupsLayout(
                logoUrl = "logo",
                groups = EventsPreviewData.groups,
                events = EventsPreviewData.groupEvents(),
                languages = EventsPreviewData.languages,
                allLanguages = EventsPreviewData.languages,
                alternateLanguages = false,
                isPortrait = false,
                isVisible = true,
                pageLabel = null,
                progress = null,
                now = now,
            )
        }
    }
}

/**
 * A single display language with three languages to alternate: the header gets three indicators,
 * while every secondary title, name and subtitle is left out.
 */
@Preview(name = "Events · Groups · portrait-poster (single language)", widthDp = 1080, heightDp = 1920)
@Composable
private fun GroupsLayout_preview_portrait() {
    val now = LocalDateTime.now()
    IdeskTheme {
        Box(Modifier.background(EventsColors.Bg), contentAlignment = Alignment.TopStart) {
            GroupsLayout(
                logoUrl = "logo",
                groups = EventsPreviewData.groups,
                events = EventsPreviewData.groupEvents(),
                languages = listOf(EventLanguage.Ru),
                allLanguages = listOf(EventLanguage.Ru, EventLanguage.En, EventLanguage.Zh),
                alternateLanguages = true,
                isPortrait = true,
                isVisible = true,
                pageLabel = null,
                progress = null,
                now = now,
            )
        }
    }
}
