/*
 * Holds one stateless composable lambda that lays out four identical BaseButton calls in a
 * full-size Column. Each button is preceded by a 16 dp spacer. Each button receives only the same
 * long label and a horizontal-padding modifier.
 */
package net.evnedex.uikit.button

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlintMultilineExpressionWrapping", "ktlintChainWrapping", "ktlintIndentSize")
internal object ComposableSingletonsBaseButtonKt {
    /**
     * Stored as a val, so one lambda instance is kept and reused. It can only be invoked from a
     * composable context.
     */
    internal val longTextButtons: @Composable () -> Unit =
        {
            Column(
                Modifier.fillMaxSize(),
            ) {
                // Spacers come before each button, never after. The column opens with 16 dp of
                // space and closes on a button. That gives 4 × 16 = 64 dp of fixed gaps.
                Spacer(
                    Modifier.height(16.dp),
                )
                // The padding is horizontal only, 16 dp per side, which leaves each button 32 dp
                // narrower than the column.
                BaseButton(
                    text = "Тестовый длинный текст",
                    modifier =
                        Modifier.padding(
                            horizontal = 16.dp,
                        ),
                )
                Spacer(
                    Modifier.height(16.dp),
                )
                BaseButton(
                    text = "Тестовый длинный текст",
                    modifier =
                        Modifier.padding(
                            horizontal = 16.dp,
                        ),
                )
                Spacer(
                    Modifier.height(16.dp),
                )
                BaseButton(
                    text = "Тестовый длинный текст",
                    modifier =
                        Modifier.padding(
                            horizontal = 16.dp,
                        ),
                )
                Spacer(
                    Modifier.height(16.dp),
                )
                // This is the last of the four buttons. Nothing follows it, so the column adds no
                // bottom spacing.
                BaseButton(
                    text = "Тестовый длинный текст",
                    modifier =
                        Modifier.padding(
                            horizontal = 16.dp,
                        ),
                )
            }
        }
}
