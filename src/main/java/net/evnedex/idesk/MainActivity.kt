package net.evnedex.idesk

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.evnedex.idesk.player.CommandExecutor
import net.evnedex.idesk.player.HomeScreen
import net.evnedex.idesk.player.OtaUpdater
import net.evnedex.idesk.player.PlaybackReporter
import net.evnedex.idesk.player.PlayerController
import net.evnedex.idesk.player.PlayerLinkState
import net.evnedex.idesk.ui.AutostartNotice
import net.evnedex.idesk.ui.OtaNotice
import net.evnedex.idesk.ui.SupportBanner
import net.evnedex.idesk.ui.broadcasts.detail.broadcastsDetail
import net.evnedex.idesk.ui.broadcasts.detail.broadcastsDetailScreenRoute
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.pairing.pairing
import net.evnedex.idesk.ui.pairing.pairingScreenRoute
import net.evnedex.idesk.ui.rememberAutostartState
import net.evnedex.idesk.ui.rememberHomeRequest
import net.evnedex.idesk.ui.rememberOverlayRequest
import net.evnedex.idesk.ui.service.serviceMenu
import net.evnedex.idesk.ui.service.serviceMenuScreenRoute
import net.evnedex.uikit.theme.IdeskTheme

/**
 * Единственный экран плеера: навигация пара → плеер ↔ сервисное меню, поверх неё —
 * уведомления об обновлении, поддержке и автозапуске; всё повёрнуто по ориентации экрана.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var commandExecutor: CommandExecutor
    @Inject lateinit var playerController: PlayerController
    @Inject lateinit var playbackReporter: PlaybackReporter
    @Inject lateinit var otaUpdater: OtaUpdater

    private val viewModel: MainViewModel by viewModels()

    /** Навигация для кнопки «Меню» пульта; есть, пока показан контент. */
    private var navController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The Hilt base class has injected the fields before this point.
        super.onCreate(savedInstanceState)
        // Screenshots, preview and the overlay/home settings commands need the activity.
        commandExecutor.attach(this)

        // Read once: later changes of the link are followed by the screens themselves.
        val startDestination =
            if (playerController.linkState.value == PlayerLinkState.Unpaired) pairingScreenRoute
            else broadcastsDetailScreenRoute

        setContent {
            IdeskTheme {
                val orientation by viewModel.orientationHolder.orientation.collectAsState()
                val ota by otaUpdater.state.collectAsState()
                val supportUntil by playerController.supportUntil.collectAsState()

                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        .rotateScreen(orientation)
                ) {
                    val navController = rememberNavController()
                    this@MainActivity.navController = navController
                    NavHost(navController = navController, startDestination = startDestination) {
                        pairing(navController)
                        serviceMenu(navController)
                        broadcastsDetail(navController)
                    }

                    OtaNotice(ota, Modifier.align(Alignment.Center))
                    SupportBanner(supportUntil, Modifier.align(Alignment.TopStart).padding(16.dp))
                    AutostartNotice(
                        state = rememberAutostartState(),
                        onAllow = rememberOverlayRequest(),
                        onMakeHome = rememberHomeRequest(),
                        modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp),
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        playerController.screenOn = true
        // Back on screen: the board still shown is reported again.
        playbackReporter.resumed()
    }

    override fun onStop() {
        super.onStop()
        playerController.screenOn = false
        // Nothing plays while the player is off screen.
        playbackReporter.paused()
    }

    override fun onDestroy() {
        commandExecutor.detach(this)
        navController = null
        super.onDestroy()
    }

    /** Кнопка «Меню» пульта на экране плеера открывает сервисное меню. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val nav = navController
        if (keyCode == KeyEvent.KEYCODE_MENU && nav != null &&
            nav.currentDestination?.route == broadcastsDetailScreenRoute
        ) {
            nav.navigate(serviceMenuScreenRoute)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Итог запроса роли HOME (HomeScreen запрашивает её через startActivityForResult). */
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        HomeScreen.onRequestResult(this, requestCode, resultCode)
    }
}

/**
 * Turns the content by the screen orientation about the centre. At 90° and 270° the content is
 * laid out with width and height swapped, so after the turn it fills the screen.
 */
private fun Modifier.rotateScreen(orientation: ScreenOrientation): Modifier =
    layout { measurable, constraints ->
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        val placeable = measurable.measure(
            if (orientation.isPortrait) Constraints.fixed(height, width)
            else Constraints.fixed(width, height)
        )
        layout(width, height) {
            placeable.placeWithLayer((width - placeable.width) / 2, (height - placeable.height) / 2) {
                rotationZ = orientation.degrees
            }
        }
    }
