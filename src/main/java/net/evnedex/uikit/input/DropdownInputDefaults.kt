/*
 * Builds a DropdownInputColors whose twelve values come from theme defaults unless the caller
 * passes its own, and holds the result in composition so recompositions reuse one instance.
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

object DropdownInputDefaults {
    /**
     * With the defaults, hover and typing share a mainBlue border at 2.dp and differ only in
     * background, white versus lightBackground, while a locked field has lightBackground,
     * Color.Unspecified as its border colour and a 0.dp width.
     */
    @Composable
    fun rememberDropdownInputColors(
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
        typingBorderWidth: Dp = 2.dp,
    ): DropdownInputColors = remember {
        // remember is called without keys, so this object is built on first composition only;
        // different arguments passed on a later recomposition are not applied until the call
        // leaves composition and is composed again.
        DropdownInputColors(
            normalBackground = normalBackground,
            lockedBackground = lockedBackground,
            hoverBackground = hoverBackground,
            typingBackground = typingBackground,
            normalBorder = normalBorder,
            lockedBorder = lockedBorder,
            hoverBorder = hoverBorder,
            typingBorder = typingBorder,
            normalBorderWidth = normalBorderWidth,
            lockedBorderWidth = lockedBorderWidth,
            hoverBorderWidth = hoverBorderWidth,
            typingBorderWidth = typingBorderWidth
        )
    }
}
