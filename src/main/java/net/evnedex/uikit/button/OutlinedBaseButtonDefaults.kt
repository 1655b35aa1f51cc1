/*
 * Builds OutlinedBaseButtonColors for composables, filling any state left unspecified with theme
 * colors and a 2.dp border. rememberOutlinedBaseButtonColors is the one place that constructs and
 * remembers the instance. rememberOutlinedWhiteOnly only passes a preset set of arguments to it,
 * so both follow the same remember behaviour.
 */
package net.evnedex.uikit.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.evnedex.uikit.theme.blueHover
import net.evnedex.uikit.theme.blueLight
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.lightBackground
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.white

object OutlinedBaseButtonDefaults {
    /**
     * remember is called without keys, so the instance is created on the first composition at this
     * call site and reused after that. Arguments passed on later recompositions do not change the
     * returned colors. It must be called from a composable.
     */
    @Composable
    fun rememberOutlinedBaseButtonColors(
        normalBackground: Color = white,
        hoverBackground: Color = lightBackground,
        clickBackground: Color = blueLight,
        disableBackground: Color = white,

        normalBorder: Color = mainBlue,
        hoverBorder: Color = mainBlue,
        clickBorder: Color = blueHover,
        disableBorder: Color = grayDark,

        normalBorderWidth: Dp = 2.dp,
        hoverBorderWidth: Dp = 2.dp,
        clickBorderWidth: Dp = 2.dp,
        disableBorderWidth: Dp = 2.dp,

        normalText: Color = mainBlue,
        hoverText: Color = mainBlue,
        clickText: Color = blueHover,
        disableText: Color = grayDark

    ): OutlinedBaseButtonColors = remember {
        OutlinedBaseButtonColors(
            normalBackground = normalBackground,
            hoverBackground = hoverBackground,
            clickBackground = clickBackground,
            disableBackground = disableBackground,
            normalBorder = normalBorder,
            hoverBorder = hoverBorder,
            clickBorder = clickBorder,
            disableBorder = disableBorder,
            normalBorderWidth = normalBorderWidth,
            hoverBorderWidth = hoverBorderWidth,
            clickBorderWidth = clickBorderWidth,
            disableBorderWidth = disableBorderWidth,
            normalText = normalText,
            hoverText = hoverText,
            clickText = clickText,
            disableText = disableText
        )
    }

    /**
     * Every state gets a transparent background with white border and text, so hovered, pressed
     * and disabled all look the same. The border widths are not passed here and keep the 2.dp
     * defaults.
     */
    @Composable
    fun rememberOutlinedWhiteOnly(): OutlinedBaseButtonColors = rememberOutlinedBaseButtonColors(
        normalBackground = Color.Transparent, hoverBackground = Color.Transparent,
        clickBackground = Color.Transparent, disableBackground = Color.Transparent,
        normalBorder = white, hoverBorder = white, clickBorder = white, disableBorder = white,
        normalText = white, hoverText = white, clickText = white, disableText = white
    )
}
