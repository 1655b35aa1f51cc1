/*
 * Holds a background color, border color, border width and text color for each of four button
 * states, and picks one of them from the hover, press and enabled flags. All four getters use the
 * same priority: disabled first, then hovered, then pressed, and otherwise normal.
 */
package net.evnedex.uikit.button

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class OutlinedBaseButtonColors(
    val normalBackground: Color,
    val hoverBackground: Color,
    val clickBackground: Color,
    val disableBackground: Color,

    val normalBorder: Color,
    val hoverBorder: Color,
    val clickBorder: Color,
    val disableBorder: Color,

    val normalBorderWidth: Dp,
    val hoverBorderWidth: Dp,
    val clickBorderWidth: Dp,
    val disableBorderWidth: Dp,

    val normalText: Color,
    val hoverText: Color,
    val clickText: Color,
    val disableText: Color
) {
    /**
     * Hover is checked before press, so hovered=true, pressed=true, enabled=true returns
     * hoverBackground, not clickBackground. Any call with enabled=false returns disableBackground,
     * whatever the other two flags are.
     */
    fun getBackgroundColor(hovered: Boolean, pressed: Boolean, enabled: Boolean): Color = when {
        !enabled -> disableBackground
        hovered -> hoverBackground
        pressed -> clickBackground
        else -> normalBackground
    }

    fun getBorderColor(hovered: Boolean, pressed: Boolean, enabled: Boolean): Color = when {
        !enabled -> disableBorder
        hovered -> hoverBorder
        pressed -> clickBorder
        else -> normalBorder
    }

    fun getBorderWidth(hovered: Boolean, pressed: Boolean, enabled: Boolean): Dp = when {
        !enabled -> disableBorderWidth
        hovered -> hoverBorderWidth
        pressed -> clickBorderWidth
        else -> normalBorderWidth
    }

    fun getTextColor(hovered: Boolean, pressed: Boolean, enabled: Boolean): Color = when {
        !enabled -> disableText
        hovered -> hoverText
        pressed -> clickText
        else -> normalText
    }
}
