@file:JvmName("WatchdogKt")

package net.evnedex.idesk.player

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Parses a comma-separated list of crash timestamps and keeps those within
 * the last [windowMs] of [now].
 */
fun recentCrashes(stored: String, now: Long, windowMs: Long = 10 * 60 * 1000L): List<Long> =
    stored.split(',')
        .mapNotNull { it.toLongOrNull() }
        .filter { age -> now - age in 0 until windowMs }

/**
 * Backoff before the next restart: 3 s after the first crash in the window,
 * doubling each time, capped at 60 s.
 */
fun restartDelayMs(crashesInWindow: Int): Long =
    (3_000L shl (crashesInWindow - 1).coerceIn(0, 5)).coerceAtMost(60_000L)
