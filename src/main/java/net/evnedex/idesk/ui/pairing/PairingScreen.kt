/*
 * Shows a device-pairing screen: a white card centred on a blue background that holds a pairing
 * code, an offline message or a spinner, depending on the pairing view model's state. The
 * nav-graph extension registers the route. The route composable starts the view model and collects
 * its state. The stateless screen only draws the values it is given. When the state becomes
 * Paired, the route moves to the broadcasts screen and removes itself from the back stack.
 */
package net.evnedex.idesk.ui.pairing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import net.evnedex.idesk.player.AutostartState
import net.evnedex.idesk.player.HomeStatus
import net.evnedex.idesk.ui.CardTopLogo
import net.evnedex.idesk.ui.HomeScreenNotice
import net.evnedex.idesk.ui.rememberAutostartState
import net.evnedex.idesk.ui.rememberHomeRequest
import net.evnedex.idesk.ui.rememberHomeStatus
import net.evnedex.idesk.ui.rememberOverlayRequest
import net.evnedex.uikit.LoadingComponent
import net.evnedex.uikit.R
import net.evnedex.uikit.modifier.shadow
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white

/**
 * Used both to register the destination and as the popUpTo target, so the two always name the same
 * back-stack entry.
 */
const val pairingScreenRoute = "pairingScreenRoute"

/**
 * Adds the pairing destination to a nav graph, passing the controller down so the screen can
 * navigate onward by itself.
 */
fun NavGraphBuilder.pairing(navController: NavController) {
    composable(pairingScreenRoute) {
        PairingScreenRoute(navController)
    }
}

/**
 * Connects the view model and the platform helpers to the stateless screen, and holds all the
 * navigation side effects.
 */
@Composable
private fun PairingScreenRoute(
    navController: NavController,
    model: PairingViewModel = hiltViewModel(),
) {
    // Each new emission recomposes the screen and restarts the state-keyed effect below.
    val state by model.uiState.collectAsState()

    // Start the flow once, tying it to this screen.
    LaunchedEffect(Unit) { model.start() }

    // Transition away as soon as the device is paired.
    LaunchedEffect(state) {
        // Every other state leaves the effect idle, so the screen stays put until pairing
        // completes.
        if (state is PairingViewModel.UiState.Paired) {
            navController.navigate("broadcastsDetailScreenRoute") {
                // Inclusive removes the pairing entry itself, so pressing back from the broadcasts
                // screen cannot return to a finished pairing flow.
                popUpTo(pairingScreenRoute) { inclusive = true }
            }
        }
    }

    // The home-status, home-request, autostart and overlay values come from remember helpers,
    // which keeps the screen itself free of platform calls.
    PairingScreen(
        state = state,
        status = rememberHomeStatus(),
        onServiceMenu = { navController.navigate("serviceMenuScreenRoute") },
        onMakeHome = rememberHomeRequest(),
        autostart = rememberAutostartState(),
        onAllowAutostart = rememberOverlayRequest(),
    )
}

/**
 * Takes plain values and lambdas with defaults, so the previews can render it with only a state.
 */
@Composable
private fun PairingScreen(
    state: PairingViewModel.UiState,
    status: HomeStatus = HomeStatus.Player,
    onServiceMenu: () -> Unit = {},
    onMakeHome: () -> Unit = {},
    autostart: AutostartState = AutostartState.Boot,
    onAllowAutostart: () -> Unit = {},
) {
    // The full-screen blue box is the backdrop, and the card inside it is centred on its own
    // through align.
    Box(
        modifier =
            Modifier
                .background(mainBlue)
                .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The order of the modifiers sets the size: the background is drawn before the 32dp
        // padding and the 560dp width applies inside it, so the card is 560 + 2×32 = 624dp wide.
        // The shadow comes first so that it sits under the rounded background.
        Column(
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .shadow(elevation = 20.dp)
                    .background(white, RoundedCornerShape(20.dp))
                    .padding(32.dp)
                    .width(560.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The logo's logout action opens the service menu.
            CardTopLogo(onLogout = onServiceMenu)
            // Only Code and Offline get their own content, and every other state falls through to
            // the spinner.
            when (state) {
                is PairingViewModel.UiState.Code -> {
                    Text(
                        text = stringResource(R.string.pairing_title),
                        color = grayDark,
                        textAlign = TextAlign.Center,
                        style =
                            textStyle(
                                fontFamily = latoFamily,
                                fontWeight = FontWeight.Bold,
                                fontSize = 22.sp,
                                lineHeight = 28.sp,
                            ),
                    )
                    // The code is split into groups of three joined by spaces. "FQJ7NX" becomes
                    // "FQJ 7NX", and a seven-character "ABCDEFG" would become "ABC DEF G".
                    Text(
                        text = state.code.chunked(3).joinToString(" "),
                        color = mainBlue,
                        letterSpacing = 8.sp,
                        style =
                            textStyle(
                                fontFamily = latoFamily,
                                fontWeight = FontWeight.Bold,
                                fontSize = 96.sp,
                                lineHeight = 112.sp,
                            ),
                    )
                    // The hint string takes the host returned by cabinetHost as its format
                    // argument.
                    Text(
                        text = stringResource(R.string.pairing_hint, cabinetHost()),
                        color = grayDark,
                        textAlign = TextAlign.Center,
                        style =
                            textStyle(
                                fontFamily = latoFamily,
                                fontWeight = FontWeight.Normal,
                                fontSize = 18.sp,
                                lineHeight = 26.sp,
                            ),
                    )
                    // The serial appears at 60% opacity so it reads as secondary to the code.
                    Text(
                        text = stringResource(R.string.pairing_serial, state.serial),
                        color = grayDark.copy(alpha = 0.6f),
                        style =
                            textStyle(
                                fontFamily = latoFamily,
                                fontWeight = FontWeight.Normal,
                                fontSize = 14.sp,
                                lineHeight = 20.sp,
                            ),
                    )
                }
                // Offline is matched as an object, with no is-check, so it carries no data to
                // show.
                PairingViewModel.UiState.Offline -> {
                    Text(
                        text = stringResource(R.string.pairing_offline),
                        color = grayDark,
                        textAlign = TextAlign.Center,
                        style =
                            textStyle(
                                fontFamily = latoFamily,
                                fontWeight = FontWeight.Normal,
                                fontSize = 18.sp,
                                lineHeight = 26.sp,
                            ),
                    )
                }
                else -> {
                    // Any other state: spinner.
                    LoadingComponent()
                }
            }
            // Sits outside the when, so the notice shows under every state, including the spinner.
            HomeScreenNotice(status, onMakeHome, autostart = autostart, onAllowAutostart = onAllowAutostart)
        }
    }
}

/**
 * Returns a fixed host string, and this is the only value the hint gets.
 */
private fun cabinetHost(): String = "cabinet.example"

@Composable
@Preview(device = "id:tv_1080p", showBackground = true)
private fun PairingScreen_preview() {
    // Uses the default Player status, so the preview shows the card in its normal form.
    PairingScreen(PairingViewModel.UiState.Code(code = "FQJ7NX", serial = "X96MAX0012345"))
}

@Composable
@Preview(device = "id:tv_1080p", showBackground = true)
private fun PairingScreen_notHome_preview() {
    // NotChosen is passed so the preview can show the home-screen notice in the state where the
    // device is not yet the home app.
    PairingScreen(
        PairingViewModel.UiState.Code(code = "FQJ7NX", serial = "X96MAX0012345"),
        status = HomeStatus.NotChosen,
    )
}
