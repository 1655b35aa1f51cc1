/*
 * Drives PlayerController against the rule's server through TestPlayer. onPaired hands over the
 * token, start sends the first heartbeat, and wake sends another. The server records the request
 * bodies, and the test watches the replies take effect in the controller's flows, the trusted
 * clock and the time zone interactor. One test follows what heartbeats carry and what their
 * replies set; the other follows link state through a blocked account and a revoked token.
 */
package net.evnedex.idesk.player

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlin.math.abs
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerControllerTest {
    @get:Rule val standIn = StandIn()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun heartbeatCarriesTheDeviceStateAndItsReplySetsClockZoneAndContentVersion() {
        val server = standIn.server
        // The device's own clock is a day behind.
        val time = FakeTimeSource(system = System.currentTimeMillis() - DAY_MS)
        val player = TestPlayer(context, time)
        val token = server.createDevice()
        val deviceId = server.deviceId(token)
        server.setTimeZone(deviceId, "Asia/Vladivostok")
        player.controller.onPaired(token)
        player.controller.start()

        val first = eventually { server.reports("heartbeat").firstOrNull()?.body as? JsonObject }
        assertEquals("2.1.11", first.text("app_version"))
        assertEquals("on", first.text("screen_status"))
        // The first heartbeat goes out before any server time has been received.
        assertEquals("false", first.text("clock_synced"))
        assertTrue("hardware" in first)

        val version = server.devices().first().jsonObject.text("content_version")
        assertEquals(version, eventually { player.controller.serverContentVersion.value })
        assertTrue(player.clock.isSynced)
        // Skew is trusted time minus device time; the 60 s margin absorbs the round trip and real
        // time passing on the server between readings.
        assertTrue(abs(player.clock.skewMs() - DAY_MS) < 60_000)
        assertEquals("Asia/Vladivostok", player.timezones.getEffectiveTimezoneId())

        // wake triggers the second heartbeat checked below.
        player.controller.wake()
        val second = eventually { server.reports("heartbeat").getOrNull(1)?.body as? JsonObject }
        assertEquals("true", second.text("clock_synced"))
        assertEquals("Asia/Vladivostok", second.text("timezone"))
        // Hardware goes out only until the first heartbeat succeeds.
        assertTrue("hardware" !in second)
    }

    @Test
    fun blockedAccountBlocksAndRevokedTokenUnpairs() {
        val server = standIn.server
        val player = TestPlayer(context)
        val token = server.createDevice()
        player.controller.onPaired(token)
        player.controller.start()
        eventually { server.reports("heartbeat").firstOrNull() }

        server.setAccountBlocked(true)
        player.controller.wake()
        // A refused heartbeat moves link state to Blocked, and the next accepted one brings it
        // back to Paired without pairing again.
        eventually { player.controller.linkState.value.takeIf { it == PlayerLinkState.Blocked } }
        server.setAccountBlocked(false)
        player.controller.wake()
        eventually { player.controller.linkState.value.takeIf { it == PlayerLinkState.Paired } }

        // After revocation, the next heartbeat must unpair the player and clear its stored token.
        server.revoke(server.deviceId(token))
        player.controller.wake()
        eventually { player.controller.linkState.value.takeIf { it == PlayerLinkState.Unpaired } }
        assertNull(DeviceTokenStore.get(context))
    }

    /**
     * Unlike the JSON helpers in the other tests, this one yields null for a missing key.
     */
    private fun JsonObject.text(key: String) = get(key)?.jsonPrimitive?.content

    private companion object {
        const val DAY_MS = 24 * 3_600_000L
    }
}
