package net.evnedex.idesk

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * IdeskApplication installs the watchdog in this JVM: its crash handler ends the process and its
 * monitor thread outlives the test. Tests that start the real application call this afterwards.
 */
fun stopWatchdog() {
    Thread.setDefaultUncaughtExceptionHandler(null)
    Thread.getAllStackTraces().keys.filter { it.name == "idesk-watchdog" }.forEach { it.interrupt() }
}

/** Waits (real time, the main looper kept running) until [condition] holds. */
fun awaitTrue(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
