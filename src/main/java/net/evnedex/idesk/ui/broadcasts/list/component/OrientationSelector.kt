/*
 * Renders a caption above a row of equal-width buttons, one per ScreenOrientation entry, and
 * passes the tapped entry to onSelected. It holds no state: the caller owns the selection and
 * passes it back as selected, so the highlight moves only when the caller updates it. The two
 * private helpers compare each button's entry with selected to pick its text and background
 * colours.
 */
package net.evnedex.idesk.ui.broadcasts.list.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.evnedex.uikit.R
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.button.BaseButtonColors
import net.evnedex.uikit.theme.blueLight
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white

/**
 * Segmented control to select screen orientation: 0°, 90°, 180°, 270°.
 */
@Composable
fun OrientationSelector(
    modifier: Modifier = Modifier,
    selected: ScreenOrientation,
    onSelected: (ScreenOrientation) -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.screen_orientation),
            color = grayDark,
            style = textStyle(
                fontFamily = latoFamily,
                fontWeight = FontWeight.Normal,
                fontSize = 14.sp,
                lineHeight = 24.sp
            )
        )
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Entries are iterated in declaration order, so the buttons read 0°, 90°, 180°, 270°
            // from left to right.
            for (type in ScreenOrientation.entries) {
                // weight(1f) splits the row width, minus the 10dp gaps, evenly among the buttons.
                // The label truncates degrees to Int, so 90f shows as 90°. Tapping the button that
                // is already selected still calls onSelected.
                BaseButton(
                    modifier = Modifier
                        .height(70.dp)
                        .weight(1f),
                    text = "${type.degrees.toInt()}°",
                    textStyle = textStyle(
                        fontFamily = latoFamily,
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp,
                        lineHeight = 24.sp
                    ),
                    textColor = getTextColor(type, selected),
                    colors = getBackgroundColors(type, selected),
                    onClick = { onSelected(type) }
                )
            }
        }
    }
}

/**
 * The selected button gets white text to sit on its mainBlue background; the other buttons use
 * grayDark on blueLight.
 */
private fun getTextColor(type: ScreenOrientation, selected: ScreenOrientation) =
    if (selected == type) white else grayDark

/**
 * All four states get the same colour, so a button keeps its selected or unselected look while
 * hovered, pressed or disabled.
 */
private fun getBackgroundColors(type: ScreenOrientation, selected: ScreenOrientation) =
    BaseButtonColors(
        normalBackground = if (selected == type) mainBlue else blueLight,
        hoverBackground = if (selected == type) mainBlue else blueLight,
        clickBackground = if (selected == type) mainBlue else blueLight,
        disableBackground = if (selected == type) mainBlue else blueLight
    )
