/*
 * Draws the event screen's header: a rounded, accent-bordered box whose main row holds an optional
 * logo plaque, a title and optional subtitle in the remaining width, and a right-aligned date,
 * clock and optional page label. Two extra elements are drawn inside the same Box after the row: a
 * progress strip on the bottom border and a language indicator on the top border. isPortrait
 * switches the box height and most text sizes and gaps between two fixed values. The clock text
 * comes from rememberScreenTime, which is given isVisible.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.evnedex.idesk.domain.model.cells.events.EventLanguage

/** Header bar with logo, title, subtitle, date/time and optional progress and language indicators. */
@Composable
fun EventsHeader(
    logoUrl: String?,
    title: String,
    titleLanguage: EventLanguage,
    subtitle: String?,
    subtitleLanguage: EventLanguage?,
    isPortrait: Boolean,
    isVisible: Boolean,
    centerTitle: Boolean = true,
    pageLabel: String? = null,
    progress: (() -> Float)? = null,
    indicatorLanguages: List<EventLanguage> = emptyList(),
    activeLanguage: EventLanguage? = null,
) {
    // The value is read through a property delegate, so the header recomposes whenever the state
    // returned by rememberScreenTime changes.
    val time by rememberScreenTime(isVisible)
    // A Box is used so that the progress strip and the language indicator can be aligned over the
    // row and the border. The border is 3dp wide, which the progress strip's offset matches.
    Box(
        Modifier
            .fillMaxWidth()
            .height(if (isPortrait) 190.dp else 150.dp)
            .border(3.dp, EventsColors.Accent, RoundedCornerShape(28.dp)),
    ) {
        // The end padding is larger than the start padding, and it grows in landscape (40dp
        // against 32dp), leaving room beside the right-aligned clock column.
        Row(
            Modifier
                .fillMaxSize()
                .padding(start = 22.dp, end = if (isPortrait) 32.dp else 40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no logo, its following spacer is skipped as well, so the title starts right
            // after the 22dp start padding.
            if (logoUrl != null) {
                LogoPlaque(
                    logoUrl,
                    isPrivate = false,
                    Modifier.size(width = 260.dp, height = 104.dp),
                    radius = 16.dp,
                    logoFraction = 0.8f,
                )
                Spacer(Modifier.width(if (isPortrait) 28.dp else 40.dp))
            }

            // Title takes the remaining width.
            Column(
                Modifier.weight(1f),
                horizontalAlignment = if (centerTitle) Alignment.CenterHorizontally else Alignment.Start,
            ) {
                // The line height is 1.1 times the size: 46sp gives 50.6sp in portrait, and 56sp
                // gives 61.6sp in landscape. This keeps the two allowed lines tight.
                val titleSize = (if (isPortrait) 46 else 56).sp
                // Zh titles get 4sp letter spacing instead of 0.5sp. Text that does not fit on two
                // lines is cut off with an ellipsis.
                Text(
                    title,
                    color = EventsColors.Text,
                    textAlign = if (centerTitle) TextAlign.Center else TextAlign.Start,
                    letterSpacing = if (titleLanguage == EventLanguage.Zh) 4.sp else 0.5.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(
                        fontSize = titleSize,
                        fontWeight = FontWeight.Bold,
                        fontFamily = titleLanguage.fontFamily(),
                        localeList = titleLanguage.localeList(),
                        lineHeight = titleSize * 1.1f,
                    ),
                )
                // The subtitle needs both text and a language. A subtitle whose language is null
                // is not drawn, because its font and locale come from that language.
                if (subtitle != null && subtitleLanguage != null) {
                    // The line height is 1.25 times the size, giving 35sp in portrait (28sp) and
                    // 40sp in landscape (32sp).
                    val subtitleSize = (if (isPortrait) 28 else 32).sp
                    Text(
                        subtitle,
                        color = EventsColors.Muted,
                        textAlign = if (centerTitle) TextAlign.Center else TextAlign.Start,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(
                            fontSize = subtitleSize,
                            fontWeight = FontWeight.Medium,
                            fontFamily = subtitleLanguage.fontFamily(),
                            localeList = subtitleLanguage.localeList(),
                            lineHeight = subtitleSize * 1.25f,
                        ),
                    )
                }
            }

            // This spacer is always present, even without a logo, so the weighted title column
            // never touches the clock column.
            Spacer(Modifier.width(if (isPortrait) 28.dp else 40.dp))
            // End alignment right-aligns the date, the time and the page label against each other,
            // whatever their widths.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    time.dateDdMmYyyy(),
                    color = EventsColors.Muted,
                    maxLines = 1,
                    style = TextStyle(
                        fontSize = (if (isPortrait) 26 else 30).sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = eventsMontserrat,
                    ),
                )
                // The clock size is 50sp in portrait with a 55sp line height, and 56sp in
                // landscape with a 61.6sp line height.
                val timeSize = (if (isPortrait) 50 else 56).sp
                Text(
                    time.hhmm(),
                    color = EventsColors.Text,
                    maxLines = 1,
                    style = TextStyle(
                        fontSize = timeSize,
                        fontWeight = FontWeight.Bold,
                        fontFamily = eventsMontserrat,
                        lineHeight = timeSize * 1.1f,
                    ),
                )
                // Optional page counter under the clock.
                if (pageLabel != null) {
                    // The page label is the only accent-coloured text in the clock column, which
                    // sets it apart from the muted date.
                    Text(
                        pageLabel,
                        color = EventsColors.Accent,
                        modifier = Modifier.padding(top = 2.dp),
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = 26.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = eventsMontserrat,
                        ),
                    )
                }
            }
        }

        // Progress strip along the bottom border, inset 24dp on each side.
        if (progress != null) {
            // The strip is offset 3dp down, the border width, from the box's bottom edge. The
            // padding comes after the offset, so the strip's width is the box width minus 48dp.
            // progress is passed on as a function, not as a Float.
            FrameProgressStrip(
                progress,
                Modifier.align(Alignment.BottomCenter)
                    .offset(y = 3.dp)
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth(),
            )
        }

        // Language indicator at the top-right corner: the active language in
        // accent, the rest muted, separated by "·". Only shown when more than
        // one language is present.
        if (indicatorLanguages.size > 1 && activeLanguage != null) {
            // With three languages and the second active, the text reads first · second · third,
            // and only the second code is in accent. The negative y offset lifts the label onto
            // the top border. Its Bg background then hides the border line behind the text, and
            // the 12dp horizontal padding leaves a gap on each side.
            Text(
                buildAnnotatedString {
                    indicatorLanguages.forEachIndexed { i, language ->
                        if (i > 0) append(" · ")
                        // Each language is compared with activeLanguage by equality. If
                        // activeLanguage is not in the list, every entry is drawn muted.
                        withStyle(SpanStyle(color = if (language == activeLanguage) EventsColors.Accent else EventsColors.Muted)) {
                            append(language.code.uppercase())
                        }
                    }
                },
                modifier = Modifier.align(Alignment.TopEnd).offset(x = (-24).dp, y = (-20).dp)
                    .background(EventsColors.Bg)
                    .padding(horizontal = 12.dp),
                letterSpacing = 2.sp,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = eventsMontserrat,
                ),
            )
        }
    }
}
