/*
 * Drives the client built by getKtorHttpClient against the StandIn server and checks how server
 * replies map to PlayerResult. One client is reused throughout while the server's state changes
 * between calls. The states covered are: no saved token, a saved token, a content etag, a blocked
 * account and an expired pairing.
 */
package net.evnedex.idesk.di

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.data.player.FailureKind
import net.evnedex.idesk.data.player.HeartbeatRequest
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.content
import net.evnedex.idesk.data.player.heartbeat
import net.evnedex.idesk.data.player.pairingStart
import net.evnedex.idesk.data.player.pairingStatus
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.TrustedClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KtorHttpClientTest {
    @get:Rule val standIn = StandIn()

    @Test
    fun clientSendsBaseUrlAndTokenAndMapsTheServersRefusals() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val server = standIn.server
        val http = getKtorHttpClient(context, TrustedClock(AndroidTimeSource()))
        val beat = HeartbeatRequest(appVersion = "2.1.11")

        // No token has been saved yet, so the server refuses the heartbeat and the client reports
        // DeviceRevoked.
        assertEquals(FailureKind.DeviceRevoked, (http.heartbeat(beat) as PlayerResult.Failure).kind)
        // The token is read per request: saved after the client was built, it goes out at once.
        DeviceTokenStore.save(context, server.createDevice())
        assertTrue(http.heartbeat(beat) is PlayerResult.Success)

        // The first content request sends no etag and gets the content with one.
        val etag = (http.content(null) as PlayerResult.Success).data?.etag
        assertNotNull(etag)
        // Sending that etag back yields NotModified instead of a body.
        assertEquals(PlayerResult.NotModified, http.content(etag))

        server.setAccountBlocked(true)
        assertEquals(FailureKind.AccountBlocked, (http.heartbeat(beat) as PlayerResult.Failure).kind)

        // A pairing lifetime of 0 seconds, plus the short sleep below, makes sure the pairing has
        // lapsed before its status is polled.
        server.pairingLifetimeSec = 0
        val pairing = (http.pairingStart("SN-1", fcmToken = null) as PlayerResult.Success).data!!
        Thread.sleep(10)
        val status = http.pairingStatus(pairing.pairingId, pairing.pairingSecret)
        assertEquals(FailureKind.PairingExpired, (status as PlayerResult.Failure).kind)
    }
}
