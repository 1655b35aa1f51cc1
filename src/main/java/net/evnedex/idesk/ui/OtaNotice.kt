package net.evnedex.idesk.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.evnedex.idesk.player.OtaState
import net.evnedex.idesk.player.SystemSettings
import net.evnedex.uikit.R
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

/**
 * Shows the current OTA state as a centered notice; renders nothing for
 * states without a message.
 */
@Composable
fun OtaNotice(state: OtaState, modifier: Modifier = Modifier) {
    // Returning here emits nothing at all, so callers can always place this composable and let the
    // state decide whether it shows.
    val text = when (state) {
        is OtaState.NeedsPermission ->
            stringResource(R.string.ota_permission, state.versionName)

        is OtaState.Countdown ->
            stringResource(R.string.ota_countdown, state.versionName, state.secondsLeft)

        is OtaState.Installing ->
            stringResource(R.string.ota_installing, state.versionName)

        else -> return
    }

    // Read during composition because the onClick lambda runs outside it, where a CompositionLocal
    // cannot be read.
    val context = LocalContext.current
    val style = textStyle(latoFamily, FontWeight.Bold, 16.sp, 22.sp)

    // The background is black with alpha 0xE6 (230 of 255, about 90% opaque).
    Column(
        modifier
            // Cap the width so long messages wrap rather than spread edge-to-edge.
            .widthIn(max = 560.dp)
            .background(
                Color(0xE6000000),
                RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        // Center the text block and the action button under it (default is Start).
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = style,
        )
        if (state is OtaState.NeedsPermission) {
            // Remembered so recomposition keeps the requester attached to the button; it lives
            // only inside this branch, so re-entering NeedsPermission creates a new one and the
            // effect below requests focus again.
            val permissionFocus = remember { FocusRequester() }
            // Opens the system screen where installing unknown apps can be allowed.
            BaseButton(
                text = stringResource(R.string.ota_permission_button),
                modifier = Modifier.focusRequester(permissionFocus),
                onClick = { SystemSettings.openInstallPermission(context) },
            )
            // Move focus to the button once shown; a failed request is ignored.
            LaunchedEffect(Unit) { runCatching { permissionFocus.requestFocus() } }
        }
    }
}

/**
 * Uses NeedsPermission because it is the only state that also shows the button.
 */
@androidx.compose.ui.tooling.preview.Preview
@Composable private fun OtaNotice_preview() = OtaNotice(OtaState.NeedsPermission("2.1.1"))
