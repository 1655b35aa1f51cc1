/*
 * Stores four backgrounds, four border colours and four border widths for an input field and
 * returns one of each for the current state. Each getter checks the flags in one fixed order,
 * disabled, then focused, then hovered, and falls back to the normal value when none is set.
 */
package net.evnedex.uikit.input

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Fields are grouped by property, and within each group the locked, hover, typing and normal
 * values match the getters' branches.
 */
data class InputColors(
    val normalBackground: Color,
    val lockedBackground: Color,
    val hoverBackground: Color,
    val typingBackground: Color,

    val normalBorder: Color,
    val lockedBorder: Color,
    val hoverBorder: Color,
    val typingBorder: Color,

    val normalBorderWidth: Dp,
    val lockedBorderWidth: Dp,
    val hoverBorderWidth: Dp,
    val typingBorderWidth: Dp,
) {
    fun getBackgroundColor(focused: Boolean, hovered: Boolean, enabled: Boolean): Color {
        return when {
            // enabled false returns lockedBackground whatever the other flags are; with enabled
            // true, focused true and hovered true, the result is typingBackground, not
            // hoverBackground.
            !enabled -> lockedBackground
            focused -> typingBackground
            hovered -> hoverBackground
            else -> normalBackground
        }
    }

    fun getBorderColor(focused: Boolean, hovered: Boolean, enabled: Boolean): Color {
        return when {
            !enabled -> lockedBorder
            focused -> typingBorder
            hovered -> hoverBorder
            else -> normalBorder
        }
    }

    fun getBorderWidth(focused: Boolean, hovered: Boolean, enabled: Boolean): Dp {
        return when {
            !enabled -> lockedBorderWidth
            focused -> typingBorderWidth
            hovered -> hoverBorderWidth
            else -> normalBorderWidth
        }
    }
}
