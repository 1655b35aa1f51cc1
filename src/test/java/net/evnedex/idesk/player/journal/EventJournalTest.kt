/*
 * Checks that EventJournal keeps logged events on disk until the server accepts them. 501 events
 * are logged under a saved device token. A flush while the account is blocked returns false and
 * sends nothing. A new journal over the same context, as after a restart, then sends all of them
 * once the server accepts.
 */
package net.evnedex.idesk.player.journal

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.di.getKtorHttpClient
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.TrustedClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventJournalTest {
    @get:Rule val standIn = StandIn()

    @Test
    fun eventsReachTheServerInChunksAndStayOnDiskWhileItRefuses() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val server = standIn.server
        DeviceTokenStore.save(context, server.createDevice())
        val http = getKtorHttpClient(context, TrustedClock(AndroidTimeSource()))
        val journal = EventJournal(context, http)
        // Each event carries its index as n, so order and completeness can be checked against the
        // strings "0" to "500".
        repeat(501) { journal.log("test.event", data = mapOf("n" to it)) }

        server.setAccountBlocked(true)
        assertFalse(journal.flush())
        assertTrue(server.reports("event").isEmpty())

        // After a restart the unsent events are still there, and go out once the server accepts.
        server.setAccountBlocked(false)
        // This second instance has only what the first one wrote to the app's storage.
        val restarted = EventJournal(context, http)
        // Two flushes, each returning true, together deliver all 501 events; the server records
        // one report per event, in the order they were logged.
        assertTrue(restarted.flush())
        assertTrue(restarted.flush())
        val sent = server.reports("event").map { it.body.jsonObject }
        assertEquals((0..500).map { it.toString() }, sent.map { it.getValue("data").jsonObject.getValue("n").jsonPrimitive.content })
        assertEquals("test.event", sent.first().getValue("type").jsonPrimitive.content)
    }
}
