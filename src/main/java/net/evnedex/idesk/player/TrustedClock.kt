package net.evnedex.idesk.player

import java.time.OffsetDateTime
import kotlinx.datetime.Instant

/**
 * Parses an ISO-8601 timestamp; what kotlinx.datetime rejects goes through
 * [OffsetDateTime]. Null if neither can parse it.
 */
fun parseIsoToEpochMs(iso: String): Long? =
    runCatching { Instant.parse(iso).toEpochMilliseconds() }
        .recoverCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }
        .getOrNull()
