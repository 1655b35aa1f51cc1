package net.evnedex.idesk.player

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.datetime.FixedOffsetTimeZone
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toKotlinUtcOffset
import kotlinx.datetime.toLocalDateTime

/**
 * Holds the most recently known canonical screen timezone and answers
 * "what time is it on this screen?" queries.
 *
 * Sources, in priority order:
 *  1. The ServerTimeZone confirmed by the last heartbeat.
 *  2. The ServerTimeZone loaded from [ServerTimeZoneStore] on first access.
 *  3. The caller-supplied fallback zone id (or the device zone if that id
 *     cannot be resolved).
 */
@Singleton
class ScreenTimeZoneProvider @Inject constructor(
    private val store: ServerTimeZoneStore,
) {
    @Volatile private var cached: ServerTimeZone? = null
    /**
     * A separate flag is needed because null is a valid load result; without it a missing entry
     * would trigger a reload on every call.
     */
    @Volatile private var loaded: Boolean = false

    /** Loads the store once on first access and primes [cached]. */
    fun getServer(): ServerTimeZone? {
        if (!loaded) {
            // Load failures become null, and loaded is set anyway, so a failing store is tried
            // only once and the fallback zone is used from then on.
            cached = runCatching { store.load() }.getOrNull()
            loaded = true
        }
        return cached
    }

    /**
     * Called from the heartbeat ACK path. Overwrites the canonical tz, the
     * offset, the upcoming transition and the post-transition offset.
     *
     * Persists to the store only if something actually changed.
     */
    fun onHeartbeat(
        timezone: String?,
        utcOffsetSec: Int?,
        nextTransitionAt: String?,
        nextUtcOffsetSec: Int?,
    ) {
        // A heartbeat without a zone or offset leaves the previous state in place.
        if (timezone.isNullOrBlank() || utcOffsetSec == null) return
        val newState = ServerTimeZone(
            timezone = timezone,
            utcOffsetSec = utcOffsetSec,
            nextTransitionAtMs = nextTransitionAt?.let(::parseIsoToEpochMs),
            nextUtcOffsetSec = nextUtcOffsetSec,
        )
        // Going through getServer() loads the store first, so a heartbeat matching the persisted
        // state does not save again.
        if (newState != getServer()) {
            cached = newState
            store.save(newState)
        }
    }

    /**
     * IANA zone id of the screen; falls back to [fallbackZoneId] when no
     * server tz is known.
     */
    fun zoneId(fallbackZoneId: String): String =
        getServer()?.timezone ?: fallbackZoneId

    /**
     * Resolves the active UTC offset for [epochMs] using the canonical zone +
     * transition info via [ServerTimeZone.offsetSecAt]. Without a server tz,
     * uses [fallbackZoneId], or the system default zone if it is invalid.
     */
    fun offsetSec(epochMs: Long, fallbackZoneId: String): Int =
        getServer()?.offsetSecAt(epochMs)
            ?: runCatching { ZoneId.of(fallbackZoneId) }.getOrDefault(ZoneId.systemDefault()).rules
                .getOffset(Instant.ofEpochMilli(epochMs))
                .totalSeconds

    /**
     * kotlinx-datetime TimeZone backed by the fixed offset active at [epochMs].
     */
    fun timeZone(epochMs: Long, fallbackZoneId: String): TimeZone {
        val offsetSec = offsetSec(epochMs, fallbackZoneId)
        // Throws outside ±64800 seconds; for example, 19800 gives +05:30.
        val zoneOffset = ZoneOffset.ofTotalSeconds(offsetSec)
        // The offset is fixed at epochMs, so times across a later transition are not adjusted.
        return FixedOffsetTimeZone(zoneOffset.toKotlinUtcOffset())
    }

    /**
     * Convenience: LocalDateTime for [epochMs] in the active screen zone.
     */
    fun localDateTime(epochMs: Long, fallbackZoneId: String): LocalDateTime =
        kotlinx.datetime.Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(timeZone(epochMs, fallbackZoneId))
}
