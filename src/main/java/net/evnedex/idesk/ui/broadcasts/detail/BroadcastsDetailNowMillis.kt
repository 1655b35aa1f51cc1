package net.evnedex.idesk.ui.broadcasts.detail

/**
 * Supplies the current time in milliseconds from the device wall clock.
 */
internal object BroadcastsDetailNowMillis : () -> Long {
    /**
     * Wall-clock time, so it jumps whenever the device clock is changed.
     */
    override fun invoke(): Long =
        System.currentTimeMillis()
}
