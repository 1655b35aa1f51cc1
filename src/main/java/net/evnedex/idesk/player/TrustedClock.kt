package net.evnedex.idesk.player

import java.time.OffsetDateTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import timber.log.Timber

/**
 * Время, которому можно верить при неверных системных часах: последняя калибровка
 * (SNTP или время сервера из heartbeat) плюс монотонное время, прошедшее с неё.
 * До первой калибровки — системное время. Читается из любых потоков, в том числе TLS.
 */
@Singleton
class TrustedClock @Inject constructor(
    private val timeSource: TimeSource,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loop: Job? = null

    /** The latest calibration; replaced whole, so readers never see half of one. */
    @Volatile private var syncPoint: SyncPoint? = null

    /** True once SNTP or the server has given the time. */
    val isSynced: Boolean
        get() = syncPoint != null

    /** Starts the SNTP sync loop once: every [RESYNC_MS] after a success, every [RETRY_MS] until then. */
    @Synchronized
    fun start() {
        if (loop?.isActive == true) return
        loop = scope.launch {
            while (true) {
                delay(if (syncSntp()) RESYNC_MS else RETRY_MS)
            }
        }
    }

    /** Trusted epoch milliseconds. */
    fun now(): Long {
        val point = syncPoint ?: return timeSource.systemTimeMillis()
        return point.epochMs + (timeSource.elapsedRealtimeMs() - point.elapsedRealtimeMs)
    }

    /** How far the trusted time is ahead of the system clock, in milliseconds. */
    fun skewMs(): Long = now() - timeSource.systemTimeMillis()

    /**
     * The server time of a heartbeat answer; half the request's round trip is added, as SNTP
     * does. A missing or unreadable time changes nothing.
     */
    fun onServerTime(serverTime: String?, rttMs: Long) {
        val epochMs = serverTime?.let(::parseIsoToEpochMs) ?: return
        calibrate(epochMs + rttMs / 2, SyncSource.Server)
    }

    /** Asks the SNTP servers in order; the first answer calibrates the clock. */
    private fun syncSntp(): Boolean {
        for (server in SntpClient.SERVERS) {
            val epochMs = SntpClient.query(server, timeSource) ?: continue
            calibrate(epochMs, SyncSource.Sntp)
            return true
        }
        return false
    }

    private fun calibrate(epochMs: Long, source: SyncSource) {
        syncPoint = SyncPoint(epochMs, timeSource.elapsedRealtimeMs(), source)
        Timber.d("TrustedClock: %s, skew %d ms", source, skewMs())
    }

    private companion object {
        const val RESYNC_MS = 6 * 60 * 60_000L
        const val RETRY_MS = 60_000L
    }
}

/**
 * Parses an ISO-8601 timestamp; what kotlinx.datetime rejects goes through
 * [OffsetDateTime]. Null if neither can parse it.
 */
fun parseIsoToEpochMs(iso: String): Long? =
    runCatching { Instant.parse(iso).toEpochMilliseconds() }
        .recoverCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }
        .getOrNull()
