/*
 * Holds one preview lambda that renders the detail screen in its loaded state at zero orientation,
 * for a broadcast built from 1L and a test name.
 */
package net.evnedex.idesk.ui.broadcasts.detail

import androidx.compose.runtime.Composable
import net.evnedex.idesk.domain.model.BroadcastEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation

/**
 * Screen preview content showing a loaded broadcast with an empty block list.
 */
internal object ComposableSingletonsBroadcastsDetailScreen
{
    // @JvmField exposes the lambda as a plain static field instead of through a getter.
    @JvmField
    val emptyBroadcastPreview: @Composable () -> Unit = {
        BroadcastsDetailScreen(
            BroadcastsDetailViewModel.UiState.Loaded(
                ScreenOrientation.Zero,
                BroadcastEntity(
                    1L,
                    "testName",
                    emptyList(),
                ),
            ),
        )
    }
}
