/*
 * Drives MainActivity on a 1920×1080 landscape screen. A fresh device shows pairing and journals
 * player.start. A paired device with support set shows the not-assigned and support banners, and
 * its Menu key opens the service menu. One StandIn server is shared by the class.
 */
package net.evnedex.idesk

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import net.evnedex.idesk.player.PlayerLinkState
import net.evnedex.uikit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class, qualifiers = "w1920dp-h1080dp-land")
class StartTest {
    /**
     * Empty rule: ActivityScenario launches the activity, and the rule finds its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<IdeskApplication>()

    @After fun tearDown() = stopWatchdog()

    @Test
    fun freshDeviceStartsOnPairingAndJournalsTheStart() {
        // Precondition: no stored token at the start.
        assertEquals(PlayerLinkState.Unpaired, app.playerController.linkState.value)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(app.getString(R.string.pairing_title)).assertExists()
        }
        awaitTrue { app.journal.files().any { "\"player.start\"" in it.readText() } }
    }

    @Test
    fun storedTokenStartsOnPlayerWhoseMenuKeyOpensServiceMenu() {
        val token = server.createDevice()
        server.setSupport(server.deviceId(token), 600)
        app.playerController.onPaired(token)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(20_000) { nodeShown(R.string.not_assigned) && nodeShown(R.string.support_banner) }
            scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)) }
            compose.onNodeWithText(app.getString(R.string.service_back_to_player)).assertExists()
        }
    }

    /**
     * True when a node with that string exists.
     */
    private fun nodeShown(text: Int) =
        runCatching { compose.onNodeWithText(app.getString(text)).assertExists() }.isSuccess

    companion object {
        @get:ClassRule @JvmStatic val standIn = StandIn()
        private val server get() = standIn.server
    }
}
