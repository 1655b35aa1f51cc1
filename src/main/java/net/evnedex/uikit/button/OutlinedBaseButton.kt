/*
 * Draws an outlined, clickable text button whose background, border colour, border width and text
 * colour follow its hover, pressed and enabled state. The interaction source given to clickable is
 * the same one read for the hover and pressed flags, so each hover or press recomposes the button
 * with new values from the colors object. A preview shows it at a fixed width inside
 * MaterialTheme.
 */
package net.evnedex.uikit.button

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

@Composable
fun OutlineButton(
    modifier: Modifier = Modifier,
    text: String,
    textStyle: TextStyle = textStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        lineHeight = 24.sp
    ),
    shape: Shape = RoundedCornerShape(14.dp),
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication = LocalIndication.current,
    colors: OutlinedBaseButtonColors = OutlinedBaseButtonDefaults.rememberOutlinedBaseButtonColors(),
) {
    // Both flags are collected as Compose state, so any change triggers recomposition and the four
    // style lookups below run again.
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()

    // All four lookups take the flags in the same order (hovered, pressed, enabled); the colors
    // object alone decides which state wins when several are true.
    val backgroundColor = colors.getBackgroundColor(isHovered, isPressed, enabled)
    val borderColor = colors.getBorderColor(isHovered, isPressed, enabled)
    val borderWidth = colors.getBorderWidth(isHovered, isPressed, enabled)
    val textColor = colors.getTextColor(isHovered, isPressed, enabled)

    // Clip comes after border and background, which already draw in the shape, and before
    // clickable, so the press indication is cut to the shape's rounded corners.
    Box(
        modifier = modifier
            .border(borderWidth, borderColor, shape)
            .background(backgroundColor, shape)
            .clip(shape)
            .clickable(
                interactionSource = interactionSource,
                // Ripple/indication is only shown while the button is enabled
                indication = if (enabled) indication else null,
                enabled = enabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Align centres the label even though the Box aligns content to TopStart; the 24 dp and 12
        // dp padding also sets the button's minimum size around the text.
        Text(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 24.dp, vertical = 12.dp),
            text = text,
            color = textColor,
            style = textStyle
        )
    }
}

@Preview
@Composable
private fun OutlineButton_preview() {
    MaterialTheme {
        // Width is fixed at 224 dp here so the centred label and border can be checked in the
        // preview.
        OutlineButton(
            modifier = Modifier.width(224.dp),
            text = "button",
            onClick = {}
        )
    }
}
