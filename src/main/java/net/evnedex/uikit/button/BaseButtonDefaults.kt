/*
 * Builds a remembered BaseButtonColors for composables, with each background defaulting to a theme
 * color.
 */
package net.evnedex.uikit.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import net.evnedex.uikit.theme.blueHover
import net.evnedex.uikit.theme.blueLight
import net.evnedex.uikit.theme.grayLight
import net.evnedex.uikit.theme.mainBlue

object BaseButtonDefaults {

    /**
     * remember has no keys, so the instance made on first composition is kept, and different
     * arguments on later recompositions are ignored.
     */
    @Composable
    fun rememberBaseButtonColors(
        normalBackground: Color = mainBlue,
        hoverBackground: Color = blueHover,
        clickBackground: Color = blueLight,
        disableBackground: Color = grayLight
    ) = remember {
        BaseButtonColors(normalBackground, hoverBackground, clickBackground, disableBackground)
    }
}
