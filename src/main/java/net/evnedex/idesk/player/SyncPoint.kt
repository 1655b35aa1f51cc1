package net.evnedex.idesk.player

/**
 * Калибровочный сэмпл, связывающий [epochMs] (источник [source]) с [elapsedRealtimeMs]
 * в момент его захвата.
 */
internal class SyncPoint(
    val epochMs: Long,
    val elapsedRealtimeMs: Long,
    val source: SyncSource,
)
