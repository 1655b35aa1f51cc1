/*
 * Gray retry label; as a RowScope extension, it can only be called inside a Row.
 */
package net.evnedex.uikit.media3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.RetryText() {
    Text(
        text = "Повторить попытку",
        color = Color.Gray
    )
}
