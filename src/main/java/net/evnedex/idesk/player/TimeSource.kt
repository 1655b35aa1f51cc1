package net.evnedex.idesk.player

/**
 * Источник времени.
 */
interface TimeSource {
    /** Монотонное время с момента загрузки (android.os.SystemClock.elapsedRealtime). */
    fun elapsedRealtimeMs(): Long

    /** Системное время (System.currentTimeMillis) — грубый wall-clock. */
    fun systemTimeMillis(): Long
}
