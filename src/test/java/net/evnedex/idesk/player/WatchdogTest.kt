/*
 * Starts IdeskApplication under Robolectric and checks its watchdog. A crash through the default
 * uncaught exception handler and a main thread frozen past the limit both schedule an alarm that
 * relaunches MainActivity, then exit the process. A security manager installed before each test
 * records exit statuses and throws instead of letting the JVM end. tearDown stops the watchdog and
 * removes that manager.
 */
package net.evnedex.idesk.player

import android.app.AlarmManager
import android.os.Process
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import java.security.Permission
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.MainActivity
import net.evnedex.idesk.stopWatchdog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSystemClock

/** The watchdog of the started application; the process exit it ends with is trapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class)
class WatchdogTest {
    private val app = ApplicationProvider.getApplicationContext<IdeskApplication>()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val exits = CopyOnWriteArrayList<Int>()

    @Before fun trapExit() {
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            // Permits everything else; only exit is intercepted.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                // Throwing keeps System.exit from ending the test JVM; the status is already
                // recorded.
                throw SecurityException("exit $status")
            }
        })
    }

    @After fun tearDown() {
        stopWatchdog()
        @Suppress("DEPRECATION")
        System.setSecurityManager(null)
    }

    @Test
    fun crashesRelaunchThePlayerWithBackoff() {
        // The started application must have installed a default handler; the non-null assertion
        // fails otherwise.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        // Each crash doubles the relaunch delay, giving 3 000, then 6 000, then 12 000 ms, so the
        // watchdog keeps count across crashes.
        for (expectedDelay in listOf(3_000L, 6_000L, 12_000L)) {
            // runCatching absorbs the SecurityException raised when the handler tries to exit.
            runCatching { handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }
            val alarm = alarms.nextScheduledAlarm!!
            assertEquals(expectedDelay, alarm.triggerAtMs - SystemClock.elapsedRealtime())
            assertEquals(MainActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        }
        // Every crash exits with status 10; a freeze uses 11, checked in the next test.
        assertEquals(listOf(10, 10, 10), exits)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun frozenMainThreadRelaunchesThePlayer() {
        // The main looper is not run from here on, so the watchdog's ticks stay unanswered while
        // its clock passes the 30 s limit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
        val end = System.currentTimeMillis() + 15_000
        // Polls real time for up to 15 s for the exit with status 11.
        while (11 !in exits && System.currentTimeMillis() < end) Thread.sleep(100)
        assertTrue("exits: $exits", 11 in exits)
        assertEquals(MainActivity::class.java.name, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent.component?.className)
    }
}
