/*
 * Launches the app unpaired against the stub server and checks the pairing screen. It must show
 * the pending code in groups of three and the serial, open the player once the code is bound, and
 * show the offline text when nothing listens at the server address.
 */
package net.evnedex.idesk.ui.pairing

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.net.ServerSocket
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.ui.await
import net.evnedex.idesk.ui.awaitText
import net.evnedex.idesk.ui.launchApp
import net.evnedex.idesk.ui.text
import net.evnedex.stubs.server.StubServer
import net.evnedex.uikit.R
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.stopWatchdog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class, qualifiers = "w1920dp-h1080dp-land")
class PairingTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val server = StubServer.start().apply { pairingPollIntervalSec = 2 }

    @After fun stop() {
        server.stop()
        stopWatchdog()
        System.clearProperty("idesk.host")
    }

    @Test
    fun showsCodeAndSerialThenOpensThePlayerWhenTheCodeIsBound() {
        launchApp(server.baseUrl).use { scenario ->
            val pairing = await { server.pendingPairings().firstOrNull() }
            // A code such as 123456 is shown as "123 456": chunked(3) splits it and the pieces are
            // joined with spaces.
            compose.awaitText(pairing.code.chunked(3).joinToString(" "))
            compose.awaitText(text(R.string.pairing_serial, pairing.serialNumber!!))

            // bind returns the token the server issued for the code; the app must end up storing
            // this same one.
            val token = server.bind(pairing.code)

            // The player opens; nothing is assigned to the new device yet.
            compose.awaitText(text(R.string.not_assigned))
            scenario.onActivity { assertEquals(token, DeviceTokenStore.get(it)) }
        }
    }

    @Test
    fun showsOfflineWhenTheServerCannotBeReached() {
        // Opening a ServerSocket on port 0 and closing it gives a port that was just free and now
        // has no listener, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        launchApp("http://127.0.0.1:$closedPort").use {
            compose.awaitText(text(R.string.pairing_offline))
        }
    }
}
