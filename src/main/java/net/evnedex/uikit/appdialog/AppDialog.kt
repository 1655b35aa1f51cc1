/*
 * Shows Compose dialogs whose visibility is driven by an AppDialogState. Each variant draws a
 * platform Dialog only while state.isVisible is true, and routes dismiss requests such as back
 * presses or outside taps to state.hide. The plain variant places caller content in a full-width
 * padded box. The full-screen variant measures its first layout, then rotates the content inside a
 * box sized from that measurement. The text variant fills the plain dialog with
 * DefaultDialogContent.
 */
package net.evnedex.uikit.appdialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import net.evnedex.uikit.R
import net.evnedex.uikit.appdialog.content.DefaultDialogContent

@Composable
fun AppDialog(
    modifier: Modifier = Modifier,
    state: AppDialogState = rememberAppDialogState(),
    content: @Composable BoxScope.() -> Unit

) {
    if (state.isVisible) {
        // Turning off usePlatformDefaultWidth lets the width come from the box's fillMaxWidth and
        // 32 dp padding instead of the platform's default dialog width.
        return Dialog(
            onDismissRequest = state::hide,
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(32.dp)
            ) {
                content()
            }
        }
    }

}

@Composable
fun FullScreenAppDialog(
    modifier: Modifier = Modifier,
    rotation: Float,
    state: AppDialogState = rememberAppDialogState(),
    content: @Composable BoxScope.() -> Unit

) {
    val density = LocalDensity.current
    // The size starts Unspecified, so the first layout pass fills all available space. Once that
    // pass records a size, the box is pinned to it. remember keeps the recorded size across
    // recompositions.
    var dialogSize by remember {
        mutableStateOf(DpSize.Unspecified)
    }

    if (state.isVisible) {
        return Dialog(
            onDismissRequest = state::hide,
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            Surface(
                modifier = modifier.fillMaxWidth().wrapContentHeight(),
            )
            {
                Box(
                    modifier = Modifier
                        .then(
                            if (dialogSize == DpSize.Unspecified) Modifier.fillMaxSize()
                            else {
                                // For example, if the first pass measures 300 by 600 dp and
                                // rotation is 90f, the required size becomes 600 by 300. Drawn
                                // turned by 90 degrees, that box covers the measured 300 by 600
                                // area. Any other rotation keeps width and height in their
                                // measured order.
                                Modifier.requiredSize(
                                    if (rotation == 90f) dialogSize.height else dialogSize.width,
                                    if (rotation == 90f) dialogSize.width else dialogSize.height
                                )

                            }
                        )
                        .onSizeChanged { size ->
                            if (dialogSize == DpSize.Unspecified) {

                                // Only the first reported size is stored, converted from pixels to
                                // dp with the current density. Later size changes, including the
                                // one caused by requiredSize, pass the Unspecified check and are
                                // ignored.
                                dialogSize = DpSize(
                                    with(density) { size.width.toDp() },
                                    with(density) { size.height.toDp() }
                                )
                            }
                        }
                        .rotate(rotation)
                ) {
                    content()

                }

            }

        }
    }

}

/**
 * By default onNegative hides the dialog, while onPositive does nothing. A caller who wants the
 * positive action to close the dialog must call state.hide inside onPositive.
 */
@Composable
fun AppDialog(
    modifier: Modifier = Modifier,
    state: AppDialogState = rememberAppDialogState(),
    title: String = stringResource(R.string.default_dialog_title),
    subtitle: String,
    positive: String = stringResource(R.string.default_dialog_positive),
    negative: String = stringResource(R.string.default_dialog_negative),
    onPositive: () -> Unit = {},
    onNegative: () -> Unit = { state.hide() }
) {
    AppDialog(
        modifier = modifier,
        state = state
    ) {
        DefaultDialogContent(
            title = title,
            subtitle = subtitle,
            modifier = modifier,
            negative = negative,
            positive = positive,
            onPositive = onPositive,
            onNegative = onNegative
        )
    }
}
