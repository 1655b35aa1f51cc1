/*
 * Holds one internal composable lambda that renders a single OutlineButton, passing only its text
 * label.
 */
package net.evnedex.uikit.button

import androidx.compose.runtime.Composable

@Suppress("ktlintMultilineExpressionWrapping", "ktlintChainWrapping")
internal object ComposableSingletonsOutlinedBaseButtonKt {
    internal val detailsButton: @Composable () -> Unit =
        {
            OutlineButton(
                text = "Подробнее",
            )
        }
}
