/*
 * Draws a timed, dismissible hint that asks the user to allow autostart or to make the app the
 * default home, then hands each choice back to the caller through a callback. A saved expiry flag
 * and the caller's autostart state together decide whether anything is drawn. When the hint is
 * drawn, its first button takes focus.
 */
package net.evnedex.idesk.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.evnedex.idesk.player.AutostartState
import net.evnedex.uikit.R
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.button.OutlineButton
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

/**
 * Lifetime of the hint in milliseconds, measured from the first composition of AutostartNotice.
 */
const val AUTOSTART_NOTICE_MS = 60_000L

/**
 * Hint asking the user to allow autostart or to make the app the default home.
 * Shown only while [state] is [AutostartState.None]; hides itself after
 * [AUTOSTART_NOTICE_MS].
 */
@Composable
fun AutostartNotice(
    state: AutostartState,
    onAllow: () -> Unit,
    onMakeHome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept with rememberSaveable so a hint that has expired stays hidden after the UI is
    // recreated. A timer that has not yet finished starts again from the full length.
    var expired by rememberSaveable { mutableStateOf(false) }
    // This effect sits above the early return, so it stays in composition and keeps counting even
    // while state is not None.
    LaunchedEffect(Unit) {
        delay(AUTOSTART_NOTICE_MS)
        expired = true
    }

    // Either condition removes the whole hint. If state later returns to None before expiry, the
    // hint is drawn again.
    if (expired || state != AutostartState.None) return

    // Created only on the visible path, so focus requests are tied to a drawn button.
    val requester = remember { FocusRequester() }

    Column(
        modifier = modifier
            .widthIn(max = 640.dp)
            .background(Color(0xE6000000), RoundedCornerShape(12.dp))
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.autostart_notice_none),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = textStyle(latoFamily, FontWeight.Bold, 16.sp, 22.sp),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The focusRequester modifier makes this button the target of the initial focus
            // request below.
            BaseButton(
                modifier = Modifier.focusRequester(requester),
                text = stringResource(R.string.autostart_allow),
                onClick = onAllow,
            )
            OutlineButton(
                text = stringResource(R.string.home_make_default),
                onClick = onMakeHome,
            )
        }
    }

    // Declared after the Column so the requester is attached before focus is requested.
    // runCatching absorbs the exception requestFocus throws when the requester is not attached.
    LaunchedEffect(Unit) {
        runCatching { requester.requestFocus() }
    }
}

/**
 * The preview passes None so the hint is actually drawn.
 */
@Preview
@Composable
private fun AutostartNotice_preview() {
    AutostartNotice(
        state = AutostartState.None,
        onAllow = {},
        onMakeHome = {},
    )
}
