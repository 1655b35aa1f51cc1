/*
 * Draws a button as a BaseCard whose background color is picked from the current hover, press and
 * enabled state, with an optional start icon before a text label. One interaction source is shared
 * by the card, which feeds it events, and by the two state readers, so the color follows gestures
 * on that same card. Colors come from BaseButtonColors, by default remembered through
 * BaseButtonDefaults.
 */
package net.evnedex.uikit.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.evnedex.uikit.card.BaseCard
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

/**
 * Only text is required. Passing enabled = false changes the background color and also removes the
 * click handler.
 */
@Composable
fun BaseButton(
  modifier: Modifier = Modifier,
  contentPaddingValues: PaddingValues = PaddingValues(24.dp, 12.dp),
  shapeRadius: Dp = 14.dp,
  text: String,
  textStyle: TextStyle = textStyle(
    fontFamily = latoFamily,
    fontWeight = FontWeight.Bold,
    fontSize = 18.sp,
    lineHeight = 24.sp
  ),
  textColor: Color = Color.White,
  @DrawableRes startIcon: Int? = null,
  startIconTint: Color = Color.White,
  onClick: () -> Unit = {},
  enabled: Boolean = true,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  colors: BaseButtonColors = BaseButtonDefaults.rememberBaseButtonColors(),
) {

  // Both values are Compose state, so a hover or press change recomposes the button and asks for a
  // new background color.
  val isHovered by interactionSource.collectIsHoveredAsState()
  val isPressed by interactionSource.collectIsPressedAsState()

  BaseCard(
    modifier = modifier,
    backgroundColor = colors.getBackgroundColor(isHovered, isPressed, enabled),
    shapeRadius = shapeRadius,
    contentPaddingValues = contentPaddingValues,
    // A disabled button gets no click handler
    onClick = if (enabled) onClick else null,
    interactionSource = interactionSource,
  ) {
    // The row is centered inside the card, so when the card is wider than its content the icon and
    // label stay together in the middle.
    Row(
      modifier = Modifier.align(Alignment.Center),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // With no icon the label is centered alone; otherwise the 24 dp icon plus 8 dp end padding
      // adds 32 dp before the label.
      if (startIcon != null) {
        // The null description marks the icon as decorative, so accessibility services announce
        // only the text.
        Icon(
          painter = painterResource(id = startIcon),
          contentDescription = null,
          modifier = Modifier
            .align(Alignment.CenterVertically)
            .padding(end = 8.dp)
            .size(24.dp),
          tint = startIconTint
        )
      }
      Text(
        text = text,
        modifier = Modifier.align(Alignment.CenterVertically),
        color = textColor,
        style = textStyle,
      )
    }
  }
}

@Preview
@Composable
private fun Button_preview() {
  MaterialTheme {

  }
}
