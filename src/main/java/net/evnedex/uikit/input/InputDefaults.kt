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
 * Defaults: unfocused border 1.dp with no indicator, focused border and indicator both 2.dp.
 */
object InputDefaults {
    @Composable
    fun rememberInputColors(
        textColor: Color = white,
        backgroundColor: Color = lightBackground,
        labelColor: Color = white,
        labelBackgroundColor: Color = lightBackground,
        borderColor: Color = grayBorder,
        placeholderColor: Color = Color.Unspecified,
        focusedBorderColor: Color = mainBlue,
        cursorColor: Color = mainBlue,
        borderWidth: Dp = 1.dp,
        indicatorWidth: Dp = 0.dp,
        focusedBorderWidth: Dp = 2.dp,
        focusedIndicatorWidth: Dp = 2.dp
    ): InputColors {
        // remember has no keys, so the colors and widths are captured on first composition only;
        // later calls with different arguments keep returning the first InputColors until this
        // call leaves composition.
        return remember {
            InputColors(
                textColor,
                backgroundColor,
                labelColor,
                labelBackgroundColor,
                borderColor,
                placeholderColor,
                focusedBorderColor,
                cursorColor,
                borderWidth,
                indicatorWidth,
                focusedBorderWidth,
                focusedIndicatorWidth,
            )
        }
    }
}
