/*
 * Builds the InputColors that an input field uses for its normal, locked, hover and typing states.
 * Each state gets a background, a border color and a border width. Theme colors supply the
 * defaults, and callers can override any single parameter.
 */
package net.evnedex.uikit.input

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.evnedex.uikit.theme.grayBorder
import net.evnedex.uikit.theme.lightBackground
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.white

/**
 * Defaults: normal border 1.dp, locked 0.dp, hover and typing 2.dp in mainBlue.
 */
object InputDefaults {
    @Composable
    fun rememberInputColors(
        normalBackground: Color = white,
        lockedBackground: Color = lightBackground,
        hoverBackground: Color = white,
        typingBackground: Color = lightBackground,
        normalBorder: Color = grayBorder,
        lockedBorder: Color = Color.Unspecified,
        hoverBorder: Color = mainBlue,
        typingBorder: Color = mainBlue,
        normalBorderWidth: Dp = 1.dp,
        lockedBorderWidth: Dp = 0.dp,
        hoverBorderWidth: Dp = 2.dp,
        typingBorderWidth: Dp = 2.dp
    ): InputColors {
        // remember has no keys, so the InputColors is built on the first composition and kept.
        // Later recompositions return that same object even if the arguments change, until this
        // call leaves the composition.
        return remember {
            // Arguments go by position: four backgrounds, then four border colors, then four
            // widths, each group in normal, locked, hover, typing order.
            InputColors(
                normalBackground,
                lockedBackground,
                hoverBackground,
                typingBackground,
                normalBorder,
                lockedBorder,
                hoverBorder,
                typingBorder,
                normalBorderWidth,
                lockedBorderWidth,
                hoverBorderWidth,
                typingBorderWidth,
            )
        }
    }
}
