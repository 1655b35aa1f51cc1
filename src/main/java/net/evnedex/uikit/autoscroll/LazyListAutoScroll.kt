/*
 * Animates a linear scroll of a fixed 24 pixels over the given duration, holding the scroll lock
 * so user gestures cannot interrupt it.
 */
package net.evnedex.uikit.autoscroll

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollableState

public suspend fun ScrollableState.autoScroll(
    durationMillis: Int = 1000,
    delayMillis: Int = 0
) {
    var previousValue = 0f
    scroll(MutatePriority.PreventUserInput) {
        // Each frame scrolls by the change since the last frame, and previousValue grows only by
        // what scrollBy actually consumed.
        animate(0f, SCROLL_DX, 0f, tween(durationMillis, delayMillis, LinearEasing)) { currentValue, _ ->
            previousValue += scrollBy(currentValue - previousValue)
        }
    }
}

private const val SCROLL_DX: Float = 24f
