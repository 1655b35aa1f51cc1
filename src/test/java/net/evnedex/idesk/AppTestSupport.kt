package net.evnedex.idesk

import android.os.Looper
import net.evnedex.stubs.server.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * IdeskApplication installs the watchdog in this JVM: its crash handler ends the process and its
 * monitor thread outlives the test. Tests that start the real application call this afterwards.
 */
fun stopWatchdog() {
    Thread.setDefaultUncaughtExceptionHandler(null)
    // A monitor that is already ending the process runs on to its exit, so it is awaited here.
    Thread.getAllStackTraces().keys.filter { it.name == "idesk-watchdog" }.forEach { it.interrupt(); it.join(10_000) }
}

/** The stand-in server for one test (or, as a @ClassRule, one class), with the app's base URL pointed at it. */
class StandIn : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(port = 0)
        System.setProperty("idesk.host", server.baseUrl)
    }

    override fun after() {
        server.stop()
        System.clearProperty("idesk.host")
    }
}

/** Waits up to [timeoutMs] (real time, the main looper kept running) for [value] to be non-null. */
fun <T : Any> eventually(timeoutMs: Long = 20_000, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Waits until [condition] holds, as [eventually] does. */
fun awaitTrue(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    eventually(timeoutMs) { condition().takeIf { it } }
}
