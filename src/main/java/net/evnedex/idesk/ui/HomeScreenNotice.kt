package net.evnedex.idesk.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import net.evnedex.idesk.player.Autostart
import net.evnedex.idesk.player.AutostartState
import net.evnedex.idesk.player.HomeScreen
import net.evnedex.idesk.player.HomeStatus
import net.evnedex.uikit.R
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.button.OutlineButton
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

/**
 * Hint shown while the player is not the home app ([status] is not [HomeStatus.Player]), with a
 * button asking to make it the home app. While [autostart] is [AutostartState.None] the autostart
 * hint and its button follow. Shows nothing when neither applies.
 */
@Composable
internal fun HomeScreenNotice(
    status: HomeStatus,
    onMakeHome: () -> Unit,
    autostart: AutostartState,
    onAllowAutostart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val text = when (status) {
        HomeStatus.NotChosen -> stringResource(R.string.home_notice_not_chosen)
        HomeStatus.Other -> stringResource(R.string.home_notice_other)
        HomeStatus.Player -> null
    }
    if (text == null && autostart != AutostartState.None) return

    val style = textStyle(latoFamily, FontWeight.Normal, 16.sp, 22.sp)

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (text != null) {
            Text(text = text, color = grayDark, textAlign = TextAlign.Center, style = style)
            OutlineButton(
                text = stringResource(R.string.home_make_default),
                onClick = onMakeHome,
            )
        }
        if (autostart == AutostartState.None) {
            Text(
                text = stringResource(R.string.autostart_notice_none),
                color = grayDark,
                textAlign = TextAlign.Center,
                style = style,
            )
            BaseButton(
                text = stringResource(R.string.autostart_allow),
                onClick = onAllowAutostart,
            )
        }
    }
}

/** Whether the player is the home app, read again each time the screen resumes. */
@Composable
internal fun rememberHomeStatus(): HomeStatus {
    val context = LocalContext.current
    return rememberOnResume { HomeScreen.status(context) }
}

/** Autostart tier, read again each time the screen resumes. */
@Composable
internal fun rememberAutostartState(): AutostartState {
    val context = LocalContext.current
    return rememberOnResume { Autostart.state(context) }
}

/** Asks to make the player the home app (role request, chooser or settings). */
@Composable
internal fun rememberHomeRequest(): () -> Unit {
    val activity = LocalContext.current.findActivity()
    return remember(activity) { { if (activity != null) HomeScreen.request(activity) } }
}

/** Opens the system screen that grants "Display over other apps". */
@Composable
internal fun rememberOverlayRequest(): () -> Unit {
    val activity = LocalContext.current.findActivity()
    return remember(activity) { { if (activity != null) Autostart.requestOverlay(activity) } }
}

/**
 * The user changes these settings on system screens, so the value is read when the screen
 * first shows and again whenever it resumes.
 */
@Composable
private fun <T> rememberOnResume(read: () -> T): T {
    var value by remember { mutableStateOf(read()) }
    LifecycleResumeEffect(Unit) {
        value = read()
        onPauseOrDispose {}
    }
    return value
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

@Preview(showBackground = true)
@Composable
private fun HomeScreenNotice_preview() {
    HomeScreenNotice(
        status = HomeStatus.NotChosen,
        onMakeHome = {},
        autostart = AutostartState.None,
        onAllowAutostart = {},
    )
}
