/*
 * Backs TimeSource with SystemClock's elapsed realtime, counted since boot, and wall-clock system
 * time.
 */
package net.evnedex.idesk.player

import android.os.SystemClock

/** The production [TimeSource]. */
class AndroidTimeSource : TimeSource {
    override fun elapsedRealtimeMs(): Long = SystemClock.elapsedRealtime()
    override fun systemTimeMillis(): Long = System.currentTimeMillis()
}
