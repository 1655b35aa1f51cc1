/*
 * Shows the device service menu: the route wrapper collects ServiceMenuViewModel.uiState as
 * Compose state and passes it to a stateless screen, along with callbacks that call back into the
 * view model, open system settings or navigate. The screen draws a white card with time zone,
 * orientation and home-app controls, followed by a column of footer buttons. Leaving through back
 * or unpair clears the whole back stack before showing the next screen. Unpairing takes two taps,
 * tracked in remembered local state.
 */
package net.evnedex.idesk.ui.service

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import net.evnedex.core.domain.TimeZoneWrapper
import net.evnedex.idesk.player.AutostartState
import net.evnedex.idesk.player.HomeStatus
import net.evnedex.idesk.ui.CardTopLogo
import net.evnedex.idesk.ui.HomeScreenNotice
import net.evnedex.idesk.ui.rememberAutostartState
import net.evnedex.idesk.ui.rememberHomeRequest
import net.evnedex.idesk.ui.rememberHomeStatus
import net.evnedex.idesk.ui.rememberOverlayRequest
import net.evnedex.idesk.ui.broadcasts.list.component.OrientationSelector
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.uikit.R
import net.evnedex.uikit.button.OutlineButton
import net.evnedex.uikit.button.OutlinedBaseButtonDefaults
import net.evnedex.uikit.input.DropdownInput
import net.evnedex.uikit.modifier.shadow
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.white

import timber.log.Timber

/**
 * Route key for this destination; serviceMenu registers it, and other screens must navigate with
 * this exact string.
 */
const val serviceMenuScreenRoute = "serviceMenuScreenRoute"

/**
 * Adds the service menu destination to the graph and passes the NavController through so the
 * screen can leave itself.
 */
fun NavGraphBuilder.serviceMenu(navController: NavController) {
    composable(serviceMenuScreenRoute) {
        ServiceMenuScreenRoute(
            navController = navController
        )
    }
}

/**
 * Links the Hilt-provided view model to the stateless screen; hiltViewModel scopes the model to
 * this back stack entry.
 */
@Composable
private fun ServiceMenuScreenRoute(
    navController: NavController,
    model: ServiceMenuViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val state by model.uiState.collectAsState()
    // The target depends on the state when the lambda was built: a paired device goes to the
    // broadcasts detail screen, an unpaired one to pairing.
    val back = {
        val route = if (state.isPaired) "broadcastsDetailScreenRoute" else "pairingScreenRoute"
        navController.navigate(route) {
            // Popping up to the graph id inclusively removes every entry, the menu included, so
            // system back cannot reopen it.
            popUpTo(navController.graph.id) { inclusive = true }
        }
    }
    // The home-status, home-request, autostart and overlay values come from remember helpers, so
    // they follow their own state rather than the view model's.
    ServiceMenuScreen(
        state = state,
        onBack = back,
        onOrientationChanged = model::onOrientationChanged,
        onTimeZoneChanged = { model.onTimeZoneChanged(it) },
        onClearCache = { model.onClearCache() },
        onAndroidSettings = {
            context.openSettings(Settings.ACTION_SETTINGS)
        },
        onHomeSettings = { context.openSettings(Settings.ACTION_HOME_SETTINGS) },
        status = rememberHomeStatus(),
        onMakeHome = rememberHomeRequest(),
        autostart = rememberAutostartState(),
        onAllowAutostart = rememberOverlayRequest(),
        onUnpair = {
            model.onUnpair()
            navController.navigate("pairingScreenRoute") {
                // Navigation runs after model.onUnpair() and clears the stack, so back from
                // pairing cannot reach screens that assumed a pairing.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }
    )
}

/**
 * Launches a system settings action. FLAG_ACTIVITY_NEW_TASK lets the launch work even when this
 * Context is not an Activity.
 */
private fun Context.openSettings(action: String) {
    try {
        startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // No activity handles the requested action; fall back to the
        // generic settings screen.
        Timber.e(e, "No settings screen for $action")
        startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Stateless UI. Every parameter except state has a default, so it can be called with only a
 * UiState; all changes go out through the callbacks.
 */
@Composable
private fun ServiceMenuScreen(
    state: ServiceMenuViewModel.UiState,
    onBack: () -> Unit = {},
    onOrientationChanged: (ScreenOrientation) -> Unit = {},
    onTimeZoneChanged: (TimeZoneWrapper?) -> Unit = {},
    onClearCache: () -> Unit = {},
    onAndroidSettings: () -> Unit = {},
    onHomeSettings: () -> Unit = {},
    status: HomeStatus = HomeStatus.Player,
    onMakeHome: () -> Unit = {},
    autostart: AutostartState = AutostartState.Boot,
    onAllowAutostart: () -> Unit = {},
    onUnpair: () -> Unit = {},
) {
    // Whether the time zone list is open is kept only here, not in the view model, and resets when
    // the screen leaves composition.
    var isTimezoneExpanded by remember { mutableStateOf(false) }
    // Two-step destructive action: the first tap arms the button (label switches to a
    // confirmation prompt) instead of opening a dialog.
    var confirmUnpair by remember { mutableStateOf(false) }
    // Resolved in composable scope so itemToText can use it as the text for a null item, such as
    // when no zone is selected yet.
    val selectTimezone = stringResource(R.string.select_timezone)

    // One remembered colour set, shared by every footer button.
    val colors = OutlinedBaseButtonDefaults.rememberOutlinedWhiteOnly()

    Box(Modifier
        .background(mainBlue)
        .fillMaxSize(),
        Alignment.TopStart) {
        // A fixed 488dp column centred on the blue background. It scrolls vertically, so a card
        // and footer taller than the screen stay reachable.
        Column(modifier = Modifier
            .align(Alignment.Center)
            .width(488.dp)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The white rounded card with a shadow that holds the settings; the footer buttons sit
            // outside it in the outer column.
            Column(modifier
                = Modifier
                .shadow(elevation = 20.dp)
                .background(white, shape = RoundedCornerShape(20.dp))
                .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Logo that also provides navigation back to main content
                CardTopLogo { onBack() }

                // A time zone from the server takes priority: while serverTimeZone is non-null the
                // dropdown is hidden and the zone is shown as grey text.
                if (state.serverTimeZone != null) {
                    // Timezone is set by the dashboard
                    Text(
                        stringResource(R.string.time_zone_from_dashboard, state.serverTimeZone),
                        color = Color.Gray
                    )
                } else {
                    // No timezone from the dashboard: let the operator pick one.
                    DropdownInput(
                        label = stringResource(R.string.time_zone),
                        selected = state.selectedTimeZone,
                        items = state.timezones,
                        isExpanded = isTimezoneExpanded,
                        itemToText = { it?.name ?: selectTimezone },
                        onExpanded = { isTimezoneExpanded = !isTimezoneExpanded },
                        // The dropdown calls onExpanded after a pick, which closes the list.
                        onSelected = {
                            onTimeZoneChanged(it)
                        },
                        rotate = state.screenOrientation.degrees,
                    )
                }

                // When the server fixes the orientation, the degrees are shown as a whole number;
                // for example, 270.0 becomes 270 in the formatted string.
                if (state.isOrientationFromServer) {
                    // Orientation is set by the dashboard
                    Text(
                        stringResource(
                            R.string.screen_rotation_from_dashboard,
                            state.screenOrientation.degrees.toInt()
                        ),
                        color = Color.Gray
                    )
                } else {
                    // Only a locally chosen orientation is editable; the selection goes straight
                    // to the view model through onOrientationChanged.
                    OrientationSelector(
                        selected = state.screenOrientation,
                        onSelected = onOrientationChanged
                    )
                }

                // HomeStatus.Player means this app is already the home app, so only a note is
                // shown; any other status shows the notice that offers to make it home and to
                // allow autostart.
                if (status == HomeStatus.Player) {
                    Text(
                        stringResource(R.string.home_is_player),
                        color = Color.Gray
                    )
                } else {
                    HomeScreenNotice(
                        status = status,
                        onMakeHome = onMakeHome,
                        autostart = autostart,
                        onAllowAutostart = onAllowAutostart
                    )
                }
            }

            // The footer of this page:

            OutlineButton(Modifier.fillMaxWidth(),
                stringResource(R.string.service_back_to_player), onClick = onBack, colors = colors)
            // cacheSize is formatted into the label, so the button shows how much stored data a
            // tap will delete.
            OutlineButton(Modifier.fillMaxWidth(),
                stringResource(R.string.delete_saved_files, state.cacheSize),
                onClick = onClearCache, colors = colors)
            OutlineButton(Modifier.fillMaxWidth(),
                stringResource(R.string.service_android_settings), onClick = onAndroidSettings, colors = colors)
            OutlineButton(Modifier.fillMaxWidth(),
                stringResource(R.string.service_home_settings), onClick = onHomeSettings, colors = colors)

            // Unpair appears only when paired. Once armed, confirmUnpair stays true with no
            // timeout until the screen leaves composition, so the next tap unpairs.
            if (state.isPaired) {
                OutlineButton(
                    Modifier.fillMaxWidth(),
                    stringResource(
                        if (confirmUnpair) R.string.service_unpair_confirm
                        else R.string.service_unpair
                    ),
                    onClick = {
                        if (confirmUnpair) onUnpair() else confirmUnpair = true
                    },
                    colors = colors,
                )
            }
        }
    }
}
