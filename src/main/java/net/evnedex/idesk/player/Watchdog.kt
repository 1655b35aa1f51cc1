/*
 * Restarts the player after an uncaught exception or a main-thread stall. install replaces the
 * default uncaught-exception handler and starts a daemon thread that posts a tick to the main
 * looper every 5 s and, after sleeping, asks FreezeDetector whether the main thread is frozen past
 * 30 s. Both paths share one sequence: recordCrash stores the timestamp in SharedPreferences and
 * counts the crashes in the recent window, scheduleRestart sets an alarm to relaunch MainActivity
 * after a backoff based on that count, and then the process kills itself, exiting with 10 for
 * crashes or 11 for freezes.
 */
package net.evnedex.idesk.player

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import kotlin.system.exitProcess
import net.evnedex.idesk.MainActivity
import timber.log.Timber

object Watchdog {

    fun install(context: Context) {
        val app = context.applicationContext
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Timber.e(throwable, "Crash in %s, restarting player", thread.name)
            // The alarm must be set before killProcess, since nothing in this process runs after
            // it.
            val crashes = recordCrash(app)
            scheduleRestart(app, restartDelayMs(crashes))
            Process.killProcess(Process.myPid())
            exitProcess(10)
        }
        startFreezeMonitor(app)
    }

    private fun startFreezeMonitor(app: Context) {
        val mainHandler = Handler(Looper.getMainLooper())
        val state = FreezeDetector(FREEZE_TIMEOUT_MS, SystemClock.uptimeMillis())
        val monitor = Thread({
            while (true) {
                // Each tick runs on the main thread, so a blocked main looper stops updating the
                // detector.
                mainHandler.post { state.onTick(SystemClock.uptimeMillis()) }
                try {
                    Thread.sleep(CHECK_INTERVAL_MS)
                } catch (ex: InterruptedException) {
                    return@Thread
                }
                if (state.isFrozen(SystemClock.uptimeMillis())) {
                    Timber.e("Main thread frozen for %d ms, restarting player", FREEZE_TIMEOUT_MS)
                    val crashes = recordCrash(app)
                    scheduleRestart(app, restartDelayMs(crashes))
                    Process.killProcess(Process.myPid())
                    exitProcess(11)
                }
            }
        }, "idesk-watchdog")
        monitor.isDaemon = true
        monitor.start()
    }

    /** Append this crash to the persisted window and return how many fall in it. */
    private fun recordCrash(app: Context): Int {
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val recent = recentCrashes(prefs.getString(KEY_CRASHES, "").orEmpty(), now) + now
        // commit() writes synchronously, unlike apply(), so the list is on disk before the process
        // is killed moments later.
        prefs.edit().putString(KEY_CRASHES, recent.joinToString(",")).commit()
        return recent.size
    }

    private fun scheduleRestart(app: Context, delayMs: Long) {
        val launch = Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pending = PendingIntent.getActivity(
            app,
            0,
            launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT,
        )
        val alarm = app.getSystemService(AlarmManager::class.java) ?: return
        // ELAPSED_REALTIME keeps counting through sleep but does not wake the device; with 3
        // crashes in the window, the delay is 3000 shl 2 = 12 s.
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMs, pending)
    }

    private const val PREFS = "watchdog"
    private const val KEY_CRASHES = "crashes"
    private const val CHECK_INTERVAL_MS = 5_000L
    private const val FREEZE_TIMEOUT_MS = 30_000L
}
