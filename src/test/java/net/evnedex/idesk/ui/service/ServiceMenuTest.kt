/*
 * Exercises the app's service menu against the stub server. Two tests open it from the pairing
 * screen's power icon. One checks that a time zone and a screen orientation picked there are
 * persisted. The other checks that deleting saved files empties the media cache and updates the
 * size on the button. The third test pairs the device, lets the server push a time zone and a
 * rotation, and opens the menu with the menu key. It then checks that the server's choices are
 * shown, and that unpairing takes two presses and clears the stored token.
 */
package net.evnedex.idesk.ui.service

import android.content.Context
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.ui.await
import net.evnedex.idesk.ui.awaitText
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.launchApp
import net.evnedex.idesk.ui.launchPaired
import net.evnedex.idesk.ui.text
import net.evnedex.stubs.server.StubServer
import net.evnedex.uikit.R
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.stopWatchdog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class, qualifiers = "w1920dp-h1080dp-land")
class ServiceMenuTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The heartbeat count in the third test expects heartbeats at about this pace.
     */
    private val server = StubServer.start().apply {
        pairingPollIntervalSec = 2
        heartbeatIntervalSec = 1
    }

    @After fun stop() {
        server.stop()
        stopWatchdog()
        System.clearProperty("idesk.host")
    }

    /** The pairing screen's power icon opens the menu. */
    private fun openFromPairing() {
        compose.awaitText(text(R.string.pairing_title))
        // The power icon is found by its content description, the exit string.
        compose.onNodeWithContentDescription(text(R.string.exit)).performClick()
        // The Android settings item showing means the menu is open.
        compose.awaitText(text(R.string.service_android_settings))
    }

    @Test
    fun ownTimeZoneAndOrientationArePersisted() {
        launchApp(server.baseUrl).use {
            openFromPairing()

            compose.onNodeWithText(text(R.string.select_timezone)).performClick()
            // The first node whose first text starts with GMT, whichever zone the list puts first.
            val zone = compose.onAllNodes(SemanticsMatcher("a GMT zone") { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text?.startsWith("GMT") == true
            }).onFirst()
            // Its text is kept to compare with what gets saved.
            val zoneName = zone.fetchSemanticsNode().config[SemanticsProperties.Text].first().text
            zone.performClick()
            // Polls until the saved zone's display name matches the picked text.
            await { TimezonesRepository(context).getSelectedTimezone()?.takeIf { it.displayName == zoneName } }

            // A newly built OrientationHolder reading Ninety shows the choice was persisted, not
            // just held in memory.
            compose.onNodeWithText("90°").performClick()
            await { OrientationHolder(context).currentOrientation.takeIf { it == ScreenOrientation.Ninety } }
        }
    }

    @Test
    fun deleteSavedFilesEmptiesTheCacheAndShowsItsSize() {
        // A 1500-byte file under filesDir/media_cache is written before launch, so the button
        // starts with formatSize(1_500).
        val cached = File(context.filesDir, "media_cache/slide.jpg").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(1_500))
        }
        launchApp(server.baseUrl).use {
            openFromPairing()
            compose.awaitText(text(R.string.delete_saved_files, formatSize(1_500)))

            compose.onNodeWithText(text(R.string.delete_saved_files, formatSize(1_500))).performClick()

            // The label drops to formatSize(0) once the file is gone.
            compose.awaitText(text(R.string.delete_saved_files, formatSize(0)))
            assertFalse(cached.exists())
        }
    }

    @Test
    fun showsTheServersChoicesAndUnpairsOnTheSecondPress() {
        // launchPaired returns the scenario together with the device id the server knows it by.
        val (scenario, deviceId) = launchPaired(server)
        scenario.use {
            server.setTimeZone(deviceId, "Asia/Yekaterinburg")
            // Rotation 180 is pushed with no content, only the setting.
            server.assignContent(deviceId, null, buildJsonObject { put("screen_rotation", 180) })
            // Two more heartbeats: the first brings both, the settings are applied before the second.
            val seen = server.reports("heartbeat").count { it.deviceId == deviceId }
            await { (server.reports("heartbeat").count { it.deviceId == deviceId } >= seen + 2).takeIf { it } }

            // The menu key opens the service menu from the player screen.
            scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)) }
            compose.awaitText(text(R.string.time_zone_from_dashboard, "Asia/Yekaterinburg"))
            compose.awaitText(text(R.string.screen_rotation_from_dashboard, 180))

            compose.onNodeWithText(text(R.string.service_unpair)).performClick()
            compose.awaitText(text(R.string.service_unpair_confirm))
            // The first press only asks for confirmation; the token is still stored.
            assertNotNull(DeviceTokenStore.get(context))

            compose.onNodeWithText(text(R.string.service_unpair_confirm)).performClick()
            compose.awaitText(text(R.string.pairing_title))
            // After the second press the token is gone and the pairing screen is back.
            assertEquals(null, DeviceTokenStore.get(context))
        }
    }
}
