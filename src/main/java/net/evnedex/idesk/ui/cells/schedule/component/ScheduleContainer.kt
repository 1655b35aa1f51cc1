/*
 * Draws a panel with a rounded 20dp blue outline. Its top strip shows a title in capitals, and the
 * caller's content sits below it. The title text comes from eventTitle, using the given event and
 * transport types. If the type is null, or is neither arrival nor departure, the title is an empty
 * string, but the strip still takes up space with its background and 16dp vertical padding. Both
 * previews wrap an empty theme block.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.montserratFamily
import net.evnedex.uikit.theme.white

@Composable
fun ScheduleContainer(
    modifier: Modifier = Modifier,
    type: EventType?,
    transportType: TransportType? = null,
    textStyle: TextStyle = TextStyle(
        fontFamily = montserratFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 24.sp,
        lineHeight = 32.sp
    ),
    content: @Composable ColumnScope.() -> Unit = {}
) {
    // The border and the clip use the same 20dp shape, so children drawn inside, such as the title
    // background, stay within the rounded outline.
    Column(
        modifier = modifier
            .fillMaxSize()
            .border(2.dp, mainBlue, RoundedCornerShape(20.dp))
            .clip(RoundedCornerShape(20.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the top corners of the background are rounded, to match the container, so the strip
        // meets the content below with a flat edge. Padding comes after background and
        // fillMaxWidth in the chain, so the blue fill also covers the padded area.
        Text(
            text = eventTitle(type, transportType).uppercase(),
            modifier = Modifier
                .background(
                    mainBlue,
                    RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 20.dp
                    )
                )
                .fillMaxWidth()
                .padding(vertical = 16.dp, horizontal = 0.dp),
            color = white,
            textAlign = TextAlign.Center,
            style = textStyle
        )
        // Content runs in the Column's scope after the Text, so anything it emits stacks under the
        // title strip. By default it emits nothing.
        content()
    }
}

/**
 * One preview uses night mode on a dark backdrop, and the other uses a light backdrop, at the same
 * device size.
 */
@Preview(
    device = "spec:width=448.8832467914438dp,height=272.07889355742295dp,dpi=120",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    showBackground = true,
    backgroundColor = 0xFF050B2E
)
@Preview(
    device = "spec:width=448.8832467914438dp,height=272.07889355742295dp,dpi=120",
    showBackground = true,
    backgroundColor = 0xFFFCFCFC
)
@Composable
fun ScheduleContainer_preview() {
    // The theme block is empty, so these previews render only the background.
    IdeskTheme {

    }
}
