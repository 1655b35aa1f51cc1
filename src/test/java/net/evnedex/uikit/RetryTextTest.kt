/*
 * Checks that RetryText, composed in a Row, shows its retry label.
 */
package net.evnedex.uikit

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import net.evnedex.uikit.media3.RetryText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetryTextTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun retryTextRendersItsLabel() {
        compose.setContent { Row { RetryText() } }
        compose.onNodeWithText("Повторить попытку").assertExists()
    }
}
