/*
 * Runs the real IdeskApplication under Robolectric. The first test checks that a boot broadcast
 * starts MainActivity only once another home app exists. The second checks that a push message
 * brings the next heartbeat forward, against a stub server of its own. Each test stops the
 * application's watchdog afterwards.
 */
package net.evnedex.idesk

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import net.evnedex.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class)
class BootAndPushTest {
    private val app = ApplicationProvider.getApplicationContext<IdeskApplication>()

    /**
     * Runs after each test, since each one starts the real application.
     */
    @After fun tearDown() = stopWatchdog()

    @Test
    fun bootStartsThePlayerOnlyWhenItIsNotTheHomeApp() {
        // Here the player is the only home app: the system starts it, the receiver does not.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Runs the receiver before checking what it did.
        shadowOf(Looper.getMainLooper()).idle()
        // Null: no activity was started.
        assertNull(shadowOf(app).nextStartedActivity)

        // A second activity with the MAIN, HOME and DEFAULT filter makes the player no longer the
        // only home app.
        val launcher = ComponentName("com.example.launcher", "com.example.launcher.Home")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Both broadcasts are journaled, the first too, so the count is 2. Every journal file is
        // summed, as an event may still sit in the outbox or have moved to the log. Matching the
        // quoted name avoids hitting longer names.
        awaitTrue { app.journal.files().sumOf { f -> f.readLines().count { "\"boot.completed\"" in it } } == 2 }
    }

    @Test
    fun pushMessageWakesTheHeartbeatLoop() {
        // Started here rather than through StandIn, and cleared in finally so a failing assertion
        // does not leak the property into later tests.
        val server = StubServer.start()
        System.setProperty("idesk.host", server.baseUrl)
        try {
            fun heartbeats() = server.reports("heartbeat").size
            app.playerController.onPaired(server.createDevice())
            awaitTrue { heartbeats() > 0 }
            // Pairing and its content sync wake the loop a few times; once they are over, the
            // next heartbeat is a minute away (the server's interval) unless a push wakes it.
            var before: Int
            // Loops until 3 s pass with no new heartbeat, which takes the loop past its startup
            // wakes.
            do {
                before = heartbeats()
                Thread.sleep(3_000)
            } while (heartbeats() != before)
            // An empty message is enough; its contents are not looked at.
            Robolectric.setupService(IdeskMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle()))
            // 15 s is well under the one-minute interval, so a new heartbeat here comes from the
            // push.
            awaitTrue(timeoutMs = 15_000) { heartbeats() > before }
        } finally {
            System.clearProperty("idesk.host")
            server.stop()
        }
    }
}
