package net.evnedex.idesk.player

/**
 * Reports a freeze when no tick has been recorded within [timeoutMs]
 * of the given time.
 */
class FreezeDetector(private val timeoutMs: Long, start: Long) {
    @Volatile private var lastTick: Long = start

    fun onTick(now: Long) {
        lastTick = now
    }

    /**
     * A gap of exactly timeoutMs counts: tick 1000, timeout 500, frozen at 1500.
     */
    fun isFrozen(now: Long): Boolean = now - lastTick >= timeoutMs
}
