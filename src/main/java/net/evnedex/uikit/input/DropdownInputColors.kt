/*
 * Maps an input's state flags to a background colour, border colour and border width drawn from
 * twelve stored values, four per property, one for each state. All three getters take the same
 * flags and apply the same precedence, so for any one state the returned colour and width always
 * come from the same group.
 */
package net.evnedex.uikit.input

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Each property has a locked, typing, hover and normal value, picked by the disabled, focused and
 * hovered flags.
 */
data class DropdownInputColors(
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
            // Disabled is checked first, so a disabled field that is also focused and hovered
            // still returns lockedBackground; focus is checked before hover, so typing beats
            // hover.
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
