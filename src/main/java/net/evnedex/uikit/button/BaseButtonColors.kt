/*
 * Holds a button's four background colors and picks one from its interaction state.
 */
package net.evnedex.uikit.button

import androidx.compose.ui.graphics.Color

data class BaseButtonColors(
    val normalBackground: Color,
    val hoverBackground: Color,
    val clickBackground: Color,
    val disableBackground: Color
) {
    fun getBackgroundColor(hovered: Boolean, pressed: Boolean, enabled: Boolean) = when {
        !enabled -> disableBackground
        // Hover is checked before press, so a button that is both hovered and pressed gets
        // hoverBackground.
        hovered -> hoverBackground
        pressed -> clickBackground
        else -> normalBackground
    }
}
