package net.evnedex.uikit.modifier

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.draw.shadow as elevationShadow

/**
 * Drop shadow of a rounded card: [shape] is the card's corner radius, not a Shape. The content is
 * not clipped, so the caller's own background and clip decide the card's look.
 */
fun Modifier.shadow(
    elevation: Dp = 4.dp,
    shape: Dp = 20.dp,
): Modifier = elevationShadow(
    elevation = elevation,
    shape = RoundedCornerShape(shape),
    clip = false,
)
