/*
 * Draws a rounded card container that is clickable only when given a handler: a Box whose modifier
 * chain applies shadow, fill, clip, click handling and inner padding in that order, plus a themed
 * preview of an empty card.
 */
package net.evnedex.uikit.card

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.evnedex.uikit.modifier.shadow
import net.evnedex.uikit.theme.IdeskTheme

/**
 * The default interaction source is remembered per call, so pass one in to observe press state
 * from outside.
 */
@Composable
fun BaseCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    shapeRadius: Dp = 16.dp,
    contentPaddingValues: PaddingValues = PaddingValues(16.dp),
    onClick: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication = LocalIndication.current,
    content: @Composable BoxScope.() -> Unit,
) {
    // One shape feeds both the fill and the clip, so with the 16.dp default both round every
    // corner by 16dp.
    val shape = RoundedCornerShape(shapeRadius)
    // The shadow comes before the clip so the clip does not cut it off, and clickable comes after
    // the clip so the ripple stays inside the corners. Padding comes last, so the padded margin is
    // clickable too.
    Box(
        modifier = modifier
            .shadow(
                shape = shapeRadius,
            )
            .background(backgroundColor, shape)
            .clip(shape)
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
                enabled = onClick != null,
                // Without a click handler the card stays disabled and does nothing
                onClick = onClick ?: {},
            )
            .padding(contentPaddingValues),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}

/**
 * With empty content the Box would only be its 16dp padding on each side, 32×32dp, so the preview
 * fixes the size at 300×500dp.
 */
@Preview
@Composable
private fun BaseCard_preview() {
    IdeskTheme {
        BaseCard(
            modifier = Modifier
                .size(300.dp, 500.dp),
        ) {
        }
    }
}
