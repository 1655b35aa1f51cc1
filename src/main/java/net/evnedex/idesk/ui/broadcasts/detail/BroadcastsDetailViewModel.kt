package net.evnedex.idesk.ui.broadcasts.detail

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import net.evnedex.idesk.domain.model.BroadcastBlockEntity
import timber.log.Timber

/**
 * Returns the [BroadcastBlockEntity] that should be played right now,
 * or `null` when no block matches.
 *
 * Selection precedence (highest first):
 *  1. Blocks with a defined time window whose window contains [now].
 *  2. Blocks with a non-empty [BroadcastBlockEntity.days] list matching [now]'s [DayOfWeek].
 *  3. Default blocks.
 *
 * [BroadcastBlockEntity.days] entries carry an ISO-8601 day-of-week number (see
 * [DayOfWeek.isoDayNumber]).
 *
 * @param timeZone currently unused.
 * @param now the current date and time used to decide which block matches.
 */
fun List<BroadcastBlockEntity>.getActive(timeZone: TimeZone?, now: LocalDateTime): BroadcastBlockEntity? {
    Timber.d("getActive {today: $now, size: $size}")
    val ordinary = firstOrNull { block ->
        if (block.days.isEmpty()) return@firstOrNull false
        if (block.hasTimeWindow()) {
            block.isInTimeWindow(now)
        } else {
            block.isOnDay(now.dayOfWeek)
        }
    }

    // Unlike the ordinary pass, empty days are not rejected here, so a windowed block with empty
    // days matches on any day.
    val timedMatch = firstOrNull { block ->
        if (!block.hasTimeWindow()) return@firstOrNull false
        block.isInTimeWindow(now)
    }
    // A timed match beats an ordinary one even when the ordinary block comes earlier in the list.
    if (ordinary != null && timedMatch == null) {
        return ordinary
    }

    if (timedMatch != null) {
        return timedMatch
    }

    // The fallback picks the first default block without checking its days or window.
    return firstOrNull { block -> block.isDefault }
}

// ---------------------------------------------------------------------------
// Private helpers
// ---------------------------------------------------------------------------

/** A block has a time window when both [BroadcastBlockEntity.timeStart] and
 *  [BroadcastBlockEntity.timeEnd] are non-null. */
private fun BroadcastBlockEntity.hasTimeWindow(): Boolean =
    timeStart != null && timeEnd != null

/**
 * Evaluates whether [today] is on a day admitted by [BroadcastBlockEntity.days].
 * An empty list matches every day.
 */
private fun BroadcastBlockEntity.isOnDay(today: kotlinx.datetime.DayOfWeek): Boolean {
    if (days.isEmpty()) return true // "run every day" block
    return days.any { DayOfWeek(it) == today }
}

/**
 * Evaluates whether [today] falls within the block's time window.
 *
 * - Same-day window: `now >= timeStart && now < timeEnd`.
 * - Cross-midnight window (timeEnd <= timeStart, e.g. 23:00 → 07:00):
 *     - pre-midnight portion: `days.matches(today) && now >= timeStart`
 *     - post-midnight portion: `days.matches(yesterday) && now < timeEnd`
 */
private fun BroadcastBlockEntity.isInTimeWindow(today: LocalDateTime): Boolean {
    // A block missing either bound has no window and never matches here.
    val start = timeStart ?: return false
    val end = timeEnd ?: return false
    // `end`/`start`/`today.time` are all local time-of-day, so
    // millis-of-day ordering matches intra-day chronological ordering.
    val startMs = start.toMillisecondOfDay()
    val endMs = end.toMillisecondOfDay()
    val nowMs = today.time.toMillisecondOfDay()
    val todayDow = today.dayOfWeek

    // Equal start and end takes the cross-midnight branch and covers 24 hours from start on each
    // admitted day.
    if (startMs < endMs) {
        // Same-day window
        return isOnDay(todayDow) && nowMs >= startMs && nowMs < endMs
    } else {
        // Cross-midnight window
        val prevDow = DayOfWeek((todayDow.isoDayNumber + 5) % 7 + 1) // −1 ISO day
        val preMidnight = isOnDay(todayDow) && nowMs >= startMs
        val postMidnight = isOnDay(prevDow) && nowMs < endMs
        return preMidnight || postMidnight
    }
}
